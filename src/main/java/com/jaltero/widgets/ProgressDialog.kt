package com.jaltero.widgets

/** The app's wait spinner, as the older screens call it (ProgressDialog.Companion in Java). */
class ProgressDialog {
    companion object {
        fun show(context: android.content.Context?) = com.jaltero.ncui.dialog.ProgressDialog.show(context)

        fun dismiss() = com.jaltero.ncui.dialog.ProgressDialog.dismiss()
    }
}

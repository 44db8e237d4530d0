package com.jaltero.widgets

import android.content.Context

/**
 * The app's wait spinner as the older screens use it: an instance is the app's LoadingDialog (a
 * spinner, no message unless one is given); show and dismiss (ProgressDialog.Companion in Java)
 * drive the shared one of ncui.
 */
class ProgressDialog(context: Context) : LoadingDialog(context) {
    companion object {
        fun show(context: Context?) = com.jaltero.ncui.dialog.ProgressDialog.show(context)

        fun dismiss() = com.jaltero.ncui.dialog.ProgressDialog.dismiss()
    }
}

package com.jaltero.modules.inventory

import android.content.DialogInterface

/** Keeps the sales-out task: the confirm dialog just closes. */
object DeleteCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}

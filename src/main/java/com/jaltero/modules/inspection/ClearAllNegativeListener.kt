package com.jaltero.modules.inspection

import android.content.DialogInterface

/** The cancel button of the clear-all dialog: closes it and clears nothing. */
internal object ClearAllNegativeListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}

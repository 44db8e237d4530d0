package com.jaltero.modules.inspection

import android.content.DialogInterface

/** The confirm button of the clear-all dialog: empties the check item inputs of the consumer's fragment. */
internal class ClearAllPositiveListener(private val consumer: ClearAllConfirmConsumer) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        consumer.fragment.clearAllData()
    }
}

package com.jaltero.modules.inspection

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.widget.RadioButton
import com.jaltero.newcorepro.R

/**
 * The OK button of the failed-items dialog: hands the disposition checked (1 repair, 2 stock-in,
 * 3 go on, 0 none) to the dialog's callback.
 */
class UnavailableDlgOkListener(private val dlg: ProcedureQcUpdateFragment.UnavailableDlg) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val alert = dialog as AlertDialog
        val type = when {
            alert.findViewById<RadioButton>(R.id.repair_radio)?.isChecked == true -> 1
            alert.findViewById<RadioButton>(R.id.stock_in_radio)?.isChecked == true -> 2
            alert.findViewById<RadioButton>(R.id.go_on_radio)?.isChecked == true -> 3
            else -> 0
        }
        dlg.callback?.invoke(type)
    }
}

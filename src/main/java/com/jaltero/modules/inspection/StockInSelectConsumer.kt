/*
 * Selects the stock-in option in the unavailable view whenever any event is emitted, ignoring the
 * emitted value.
 */
package com.jaltero.modules.inspection

import android.widget.RadioButton
import com.jaltero.newcorepro.R
import io.reactivex.functions.Consumer

/**
 * 选择"入库"选项
 */

internal class StockInSelectConsumer(private val unavailableView: ProcedureQcUpdateFragment.UnavailableDlg.UnavailableView) : Consumer<Any> {

    override fun accept(t: Any?) {
        // Only stock-in stays checked, because repair and go-on are cleared here by hand.
        unavailableView.findViewById<RadioButton>(R.id.repair_radio).isChecked = false
        unavailableView.findViewById<RadioButton>(R.id.stock_in_radio).isChecked = true
        unavailableView.findViewById<RadioButton>(R.id.go_on_radio).isChecked = false
    }
}

package com.jaltero.modules.inspection

import android.bluetooth.BluetoothAdapter
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.jaltero.util.BtDeviceUtils

/**
 * Watches the measured-value inputs of a QC report: while a Bluetooth keyboard is connected, the
 * "clear all" strip shows exactly when something has been entered.
 */
class EtTextWatcher(private val fragment: ProcedureQcUpdateFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (fragment.view != null && BtDeviceUtils.checkBlueIsConnect(BluetoothAdapter.getDefaultAdapter())) {
            fragment.clearAllDataLayoutVisibility(if (fragment.canShowClearAll()) View.VISIBLE else View.GONE)
        }
    }
}

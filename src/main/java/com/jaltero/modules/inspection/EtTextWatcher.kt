package com.jaltero.modules.inspection

import android.bluetooth.BluetoothAdapter
import android.text.Editable
import android.view.View
import com.jaltero.ncui.adapters.TextWatcherAdapter
import com.jaltero.util.BtDeviceUtils

/**
 * Watches the measured-value inputs of a QC report: while a Bluetooth keyboard is connected, the
 * "clear all" strip shows exactly when something has been entered.
 */
class EtTextWatcher(private val fragment: ProcedureQcUpdateFragment) : TextWatcherAdapter() {
    override fun afterTextChanged(s: Editable?) {
        if (fragment.view != null && BtDeviceUtils.checkBlueIsConnect(BluetoothAdapter.getDefaultAdapter())) {
            fragment.clearAllDataLayoutVisibility(if (fragment.canShowClearAll()) View.VISIBLE else View.GONE)
        }
    }
}

package com.jaltero.modules.inspection

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jaltero.util.ToastUtil

/**
 * The connection help screen's watch on the keyboard: once a device connects while the screen
 * still helps to connect, it closes with RESULT_OK (the guide page, shown when already connected,
 * stays); a disconnection is told.
 */
class BluetoothReceiver(private val activity: BluetoothStatusActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            BluetoothDevice.ACTION_ACL_CONNECTED -> if (activity.showPage != BluetoothStatusActivity.CODE_OPERATION_PAGE) {
                ToastUtil.show(activity, "蓝牙设备已连接")
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> ToastUtil.show(activity, "蓝牙设备已断开")
        }
    }
}

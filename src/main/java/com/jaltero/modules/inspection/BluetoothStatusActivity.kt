/*
 * Activity that shows one of three panels (Bluetooth not connected, connection help, operation
 * guide), picked by the int extra "showPage". Moving between panels sets showPage and calls
 * initView again in the same activity. The help panel opens the system Bluetooth settings with
 * request code 1. When that screen returns, onActivityResult checks the adapter and the connection
 * and then shows an alert, shows the operation panel, or closes. The caller gets -100 when the
 * user backs out, and 100 or RESULT_OK when the user is done. A receiver for ACL connect and
 * disconnect broadcasts is registered in onCreate and unregistered in onDestroy.
 */
package com.jaltero.modules.inspection

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.BaseActivity
import com.jaltero.newcorepro.R
import com.jaltero.preferences.BtPreferences
import com.jaltero.util.BtDeviceUtils
import com.jaltero.util.ToastUtil

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_bluetooth_status.*

class BluetoothStatusActivity : BaseActivity() {
    // Selects the panel that initView shows; finish also reads it to choose the exit animation.
    var showPage = CODE_SHOW_NOTCONNET_PAGE

    private val bluetoothReceiver: BroadcastReceiver by lazy { BluetoothReceiver(this) }

    companion object {
        /**
         * show should be one of the CODE_ constants below, because any other value matches no
         * branch of initView and leaves the title and layout visibility unchanged.
         */
        fun newInstance(context: Context, show: Int): Intent {
            val intent = Intent(context, BluetoothStatusActivity::class.java)
            intent.putExtra("showPage", show)
            return intent
        }

        const val CODE_SHOW_NOTCONNET_PAGE = 0
        const val CODE_SHOW_HELP_PAGE = 1
        const val CODE_OPERATION_PAGE = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bluetooth_status)
        getParam()
        initView()
        // Registered after initView, and unregistered in onDestroy.
        registerReceiver(bluetoothReceiver, makeFilters())
    }

    private fun getParam() {
        // A missing extra falls back to the not-connected panel.
        showPage = intent.getIntExtra("showPage", CODE_SHOW_NOTCONNET_PAGE)
    }

    // Each call sets the visibility of all three layouts, so exactly one panel is visible after
    // any of the three codes.
    private fun initView() {
        toolbar?.setNavigationIcon(com.jaltero.procedure.R.mipmap.ic_close_white_24dp)
        when (showPage) {
            CODE_SHOW_NOTCONNET_PAGE -> {
                toolbar?.title = "连接蓝牙设备"
                notConnectLayout.visibility = View.VISIBLE
                connectHelpLayout.visibility = View.GONE
                operateHelpLayout.visibility = View.GONE
                initNotConnectPage()
            }
            CODE_SHOW_HELP_PAGE -> {
                toolbar?.title = "连接帮助"
                // Only the help panel replaces the close icon set above with a back arrow.
                toolbar?.setNavigationIcon(com.jaltero.ncui.R.mipmap.ic_arrow_back_white_24dp)
                notConnectLayout.visibility = View.GONE
                connectHelpLayout.visibility = View.VISIBLE
                operateHelpLayout.visibility = View.GONE
                initHelPage()
            }
            CODE_OPERATION_PAGE -> {
                toolbar?.title = "设备操作指导"
                notConnectLayout.visibility = View.GONE
                connectHelpLayout.visibility = View.GONE
                operateHelpLayout.visibility = View.VISIBLE
                initOperateHelpPage()
            }
        }
        setSupportActionBar(toolbar)
        // On every panel, navigation returns -100 to the caller and closes.
        toolbar?.setNavigationOnClickListener() {
            setResult(-100)
            finish()
        }
    }

    private fun initOperateHelpPage() {
        operateGuideView.setImageRes(intArrayOf(R.mipmap.operate_help_step_1, R.mipmap.icon_connect_help_1, R.mipmap.icon_connect_help_2), true, false)
        val ss = arrayOf(getString(R.string.operate_help_step1), getString(R.string.operate_help_step2), getString(R.string.operate_help_step3))
        operateGuideView.setImageTitle(ss)
        btOperateOk.setOnClickListener {
            setResult(100)
            finish()
        }

        // throttleFirst drops repeated taps within 2 seconds. Saving false makes onActivityResult
        // finish directly next time instead of showing this panel.
        RxView.clicks(btNotTipAgain).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    BtPreferences.saveShowOperateGuildStatus(this, false)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
    }

    private fun initHelPage() {
        guideView.setImageRes(intArrayOf(R.mipmap.icon_connect_help_1, R.mipmap.icon_connect_help_2, R.mipmap.icon_connect_help_3), true, true)
        val ss = arrayOf(getString(R.string.connect_help_step1), getString(R.string.connect_help_step2), getString(R.string.connect_help_step3))
        guideView.setImageTitle(ss)

        // Request code 1 is the only code that onActivityResult handles.
        RxView.clicks(btConnect).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    val intent = Intent()
                    intent.action = Settings.ACTION_BLUETOOTH_SETTINGS
                    startActivityForResult(intent, 1)
                }
    }

    private fun initNotConnectPage() {
        RxView.clicks(btStartConnect).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // Switches to the help panel in place rather than starting a new activity.
                    showPage = CODE_SHOW_HELP_PAGE
                    initView()
                }
        RxView.clicks(btPrint).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    setResult(-100)
                    finish()
                }
    }

    override fun finish() {
        super.finish()
        // The help panel closes with the default transition; the other panels slide out toward the
        // bottom.
        if (showPage != CODE_SHOW_HELP_PAGE) {
            overridePendingTransition(0, com.yalantis.ucrop.R.anim.abc_slide_out_bottom)
        }
    }

    private fun makeFilters(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        return filter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is ignored, and the Bluetooth state is read from the adapter itself.
        if (requestCode == 1) {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
                val isConnect = BtDeviceUtils.checkBlueIsConnect(BluetoothAdapter.getDefaultAdapter())
                if (!isConnect) {
                    showNotConnectAlert()
                } else {
                    // Example: adapter on, device connected, guide flag true leads to the
                    // operation panel; with the flag false, RESULT_OK is returned and the activity
                    // closes.
                    val status = BtPreferences.getShowOperateGuildStatus(this)
                    if(status) {
                        showPage = CODE_OPERATION_PAGE
                        initView()
                    } else {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            } else {
                // When Bluetooth is off, only a toast is shown and the help panel stays.
                ToastUtil.show(this, "蓝牙未开启")
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showNotConnectAlert() {
        // Any exception from building or showing the dialog is caught and ignored. "Try again"
        // only dismisses the dialog, which leaves the user on the help panel.
        try {
            AlertDialog.Builder(this).setTitle(getString(R.string.cannot_connect_tip)).setMessage(getString(R.string.not_connect_tip))
                    .setPositiveButton(R.string.try_again) { dialog, _ -> dialog.dismiss() }
                    .setNegativeButton(R.string.manual_input) { di, i ->
                        di.dismiss()
                        di.cancel()
                        // Choosing manual input returns -100, the same result as backing out.
                        setResult(-100)
                        finish()
                    }.show()
        } catch (e: Exception) { }
    }

    override fun onDestroy() {
        // The three calls share one try block, so if unregistering throws, neither guide loop is
        // stopped.
        try  {
            unregisterReceiver(bluetoothReceiver)
            guideView.stopLoop()
            operateGuideView.stopLoop()
        } catch (e: Exception) {}
        super.onDestroy()
    }
}

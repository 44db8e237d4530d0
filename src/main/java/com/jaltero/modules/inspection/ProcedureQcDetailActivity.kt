/*
 * Shows one inspection record for a processing id in a tabbed pager and lets the user submit
 * inspection results, with optional entry through a paired Bluetooth device. onCreate binds a
 * ProcedureQcDetailWorker to detailCallback and starts a load. The callback fills the progress,
 * update and optional machine fragments, and it builds the pager on the first load. When page 1 is
 * selected and the record has editable items, and the Bluetooth preference is on, a receiver for
 * link changes is registered. That step also starts a chain of enable, settings, auto-connect and
 * guide screens, whose outcomes come back through onActivityResult request codes. resultValue
 * carries RESULT_OK to the caller once a submission or history change succeeds, and onBackPressed
 * sets it just before each finish().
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
import android.os.Handler
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.jaltero.BaseActivity
import com.jaltero.bean.ProcedureQcDetail
import com.jaltero.modules.comm.entities.ImageParam
import com.jaltero.modules.inspection.adapters.QcDetailPagerAdapter
import com.jaltero.modules.inspection.entities.QcExecutionParams
import com.jaltero.modules.inspection.entities.QcSnCodeParam
import com.jaltero.modules.inspection.workers.ProcedureQcDetailWorker
import com.jaltero.modules.procedure.TaskMachineFragment
import com.jaltero.preferences.BtPreferences
import com.jaltero.util.BtDeviceUtils
import com.jaltero.util.ToastUtil
import com.jaltero.ncui.dialog.ProgressDialog

import kotlinx.android.synthetic.main.activity_procedure_qc_detail.*

import java.math.BigDecimal

/**
 * Implements OnUpdateTaskListener so ProcedureQcUpdateFragment can hand its submitted form to
 * onUpdateTask.
 */
class ProcedureQcDetailActivity : BaseActivity(), ProcedureQcUpdateFragment.OnUpdateTaskListener {

    companion object {
        const val TAG = "QcDetailActivity"

        const val GOTO_BLUETOOTHSETTING = 0
        const val GOTO_BLUETOOTH_SETTING_TO_CONNECT = 1
        /**
         * OPEN_BLUETOOTH_REQUEST, OPEN_BLUETOOTH_STATUS and CODE_OPEN_BLUETOOTH_FROM_SETTING are
         * the Bluetooth request codes that onActivityResult switches on, and each one leads to a
         * different follow-up.
         */
        const val OPEN_BLUETOOTH_REQUEST = 2

        const val CODE_OPEN_BLUETOOTH_FROM_SETTING = 4
        const val OPEN_BLUETOOTH_STATUS = 3

        /**
         * When the update callback reports this code, onUpdateTask shows the message and reloads
         * instead of dismissing the progress dialog.
         */
        const val CODE_QCSTANDARD_CHANGED = 409

        /**
         * processingId may be null here; onCreate reads it back with getLongExtra and a default of
         * 0, so a missing or null id arrives as 0.
         */
        fun newIntent(context: Context, processingId: Long?, qcMethod: String?): Intent {
            return Intent(context, ProcedureQcDetailActivity::class.java).apply {
                putExtra("processingId", processingId)
                putExtra("qcMethod", qcMethod)
            }
        }
    }

    /**
     * Assigned in onCreate, so it must not be read before onCreate runs.
     */
    private lateinit var context: Context
    private var processingId: Long? = null
    /**
     * Index of the last page selected in the pager; onKeyDown offers the clear-all prompt only
     * when this is 1, which is the update page.
     */
    private var mCurrentPage: Int = 0
    private var bluetoothMenuItem: MenuItem? = null
    /**
     * Cached from updateFragment after each successful load; onPageSelected uses it to decide
     * whether the Bluetooth flow starts.
     */
    private var isHaveEditQcItem = false
    /**
     * Stays null until the first successful load, so the history menu item does nothing before
     * then.
     */
    private var qcDetail: ProcedureQcDetail? = null
    private var qcMethod : String? = null
    /**
     * Starts at 0, which is RESULT_CANCELED; it becomes RESULT_OK after a successful submission or
     * after the history screen returns OK.
     */
    private var resultValue = 0
    private var worker: ProcedureQcDetailWorker? = null

    /**
     * Each fragment is created once and reused, so every reload in detailCallback updates the same
     * instances the pager already holds.
     */
    private val processFragment: ProcedureQcProcessFragment by lazy { ProcedureQcProcessFragment() }
    private val updateFragment: ProcedureQcUpdateFragment by lazy { ProcedureQcUpdateFragment() }
    private val machineFragment: TaskMachineFragment by lazy { TaskMachineFragment() }
    private val adapter: QcDetailPagerAdapter by lazy {
        QcDetailPagerAdapter(supportFragmentManager)
    }
    /**
     * Request code for the history screen; an OK result from it triggers a reload.
     */
    private val REFRESH_REQUEST = 1

    private val bluetoothAdapter: BluetoothAdapter by lazy {
        BluetoothAdapter.getDefaultAdapter()
    }
    /**
     * Mirrors link changes onto the update page. On connect it hides the connection help, shows
     * clear-all only when allowed and switches the icon to open; on disconnect it does the
     * reverse. It is registered only from onPageSelected.
     */
    private val bluetoothReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    BluetoothDevice.ACTION_ACL_CONNECTED -> {
                        updateFragment.connectHelpLayoutVisibility(View.GONE)
                        if (updateFragment.canShowClearAll()) {
                            updateFragment.clearAllDataLayoutVisibility(View.VISIBLE)
                        }
                        bluetoothMenuItem?.setIcon(com.jaltero.newcorepro.R.mipmap.icon_bluetooth_open)
                    }
                    BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                        updateFragment.connectHelpLayoutVisibility(View.VISIBLE)
                        updateFragment.clearAllDataLayoutVisibility(View.GONE)
                        bluetoothMenuItem?.setIcon(com.jaltero.newcorepro.R.mipmap.icon_bluetooth_notopen)
                    }
                }
            }
        }
    }

    /**
     * Order matters: the worker is bound to detailCallback before loadData, so the first result
     * reaches this activity. The pager adapter is attached later, inside that callback.
     */
    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        Log.e(TAG, "onCreate")
        setContentView(com.jaltero.newcorepro.R.layout.activity_procedure_qc_detail)
        context = this
        setSupportActionBar(toolbar3)
        supportActionBar!!.title = "检验详情"

        // Leaves through the clear-all confirmation only when the form has edits, clear-all is
        // allowed and a device is linked. Otherwise it sets the result and finishes directly;
        // finish() is needed because onBackPressed here only sets the result.
        toolbar3.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (updateFragment.isHaveEditQcItem() && updateFragment.canShowClearAll() && BtDeviceUtils.checkBlueIsConnect(bluetoothAdapter)) {
                    clearAllData(false)
                    updateFragment.hideSoftBoard()
                } else {
                    onBackPressed()
                    finish()
                }
            }

        })

        processingId = intent.getLongExtra("processingId", 0)
        qcMethod = intent.getStringExtra("qcMethod")
        worker = ProcedureQcDetailWorker(context)
        worker?.bind(processingId, qcMethod, detailCallback)
        worker?.loadData()

        viewpager.addOnPageChangeListener(onPageChangeListener)
    }

    /**
     * Keeps the Bluetooth menu item so later code can swap its icon and visibility; it is null
     * until the menu exists, hence the safe calls elsewhere.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(com.jaltero.newcorepro.R.menu.menu_procedure_qc_detail, menu)

        bluetoothMenuItem = menu?.findItem(com.jaltero.newcorepro.R.id.blueToolSwitch)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Opens history only after a detail has loaded and forwards its hasSN flag; the outcome
        // returns under REFRESH_REQUEST.
        if (item!!.itemId == com.jaltero.procedure.R.id.history && qcDetail != null) {
            startActivityForResult(
                    ProcedureQcHistoryActivity.newIntent(this, processingId, qcMethod, qcDetail!!.hasSN!!),
                    REFRESH_REQUEST)
        } else if (item.itemId == com.jaltero.newcorepro.R.id.blueToolSwitch) {
            onBluetoothIconClick()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * 检验报工
     */
    override fun onUpdateTask(staffId: Long?, type: Int?, quantity: BigDecimal?, comments: String?,
                              imageList: List<ImageParam>?,
                              qcItems: List<QcExecutionParams>?,
                              snCodes: List<QcSnCodeParam>?) {
        // On success or on CODE_QCSTANDARD_CHANGED the dialog stays up until detailCallback from
        // the reload dismisses it; only the other failures dismiss it here.
        ProgressDialog.show(this)

        // The worker takes quantity before type, which is the reverse of this method's parameter
        // order.
        worker!!.updateQcTask(staffId, quantity, type, comments, imageList, qcMethod, qcItems, snCodes) { success, message, code ->
            if (success) {
                ToastUtil.show(this, "检验报工成功")
                // Marks the caller's result as changed and empties the form before reloading, so
                // the reloaded detail starts from a blank entry.
                resultValue = Activity.RESULT_OK
                updateFragment.clearAllData()
                worker!!.loadData()
            } else {
                // Reloads the detail so the form can be rebuilt, leaving the progress dialog for
                // detailCallback to close.
                if (code == CODE_QCSTANDARD_CHANGED) {
                    ToastUtil.show(this, message)
                    worker?.loadData()
                } else {
                    ProgressDialog.dismiss()
                    ToastUtil.show(this, message)
                }
            }
        }
    }

    /**
     * Deliberately skips super, so this never finishes the activity by itself; every caller in
     * this class follows it with finish().
     */
    override fun onBackPressed() {
        // 调用方随后自行 finish()
        setResult(resultValue)
    }

    /**
     * Acts as a toggle. If a device is linked, it turns Bluetooth off. If the adapter is on but
     * nothing is linked, it shows the connecting indicator and checks again after a delay. If the
     * adapter is off, it asks the user to enable it.
     */
    private fun onBluetoothIconClick() {
        if (BtDeviceUtils.checkBlueIsConnect(bluetoothAdapter)) {
            // disable() switches off the whole Bluetooth adapter, not only the link to one device.
            bluetoothAdapter!!.disable()
            bluetoothMenuItem?.setIcon(com.jaltero.newcorepro.R.mipmap.icon_bluetooth_notopen)
            ToastUtil.show(this, "蓝牙设备已停用")
            updateFragment.connectHelpLayoutVisibility(View.GONE)
            updateFragment.clearAllDataLayoutVisibility(View.GONE)

        } else {
            if (bluetoothAdapter!!.isEnabled) {
                loading_view.visibility = View.VISIBLE
                tvConnectStatus.visibility = View.VISIBLE
                tvConnectStatus.text = getString(com.jaltero.newcorepro.R.string.tap_do_connecting)
                subThreadToConnect()
            } else {
                AlertDialog.Builder(this).setMessage(com.jaltero.newcorepro.R.string.open_bt_message)
                        .setPositiveButton(com.jaltero.newcorepro.R.string.setting) { dialog, _ ->
                            dialog.dismiss()
                            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                            // The system enable dialog reports back under OPEN_BLUETOOTH_REQUEST,
                            // where a refusal leads to the settings prompt.
                            startActivityForResult(enableIntent, OPEN_BLUETOOTH_REQUEST)
                        }
                        .setNegativeButton(com.jaltero.ncui.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                        .show()
            }
        }
    }


    /**
     * Sends the user to the system Bluetooth settings, and requestCode decides what
     * onActivityResult does on return. Any exception while building or showing the dialog is
     * swallowed, leaving the screen unchanged.
     */
    private fun showOpenAlert(messageId: Int = com.jaltero.newcorepro.R.string.goto_bluetootch_setting_message, requestCode: Int) {
        try {
            AlertDialog.Builder(this)
                    .setMessage(messageId)
                    .setPositiveButton(com.jaltero.newcorepro.R.string.setting) { dialog, _ ->
                        dialog.dismiss()
                        dialog.cancel()
                        val intent = Intent()
                        intent.action = Settings.ACTION_BLUETOOTH_SETTINGS
                        startActivityForResult(intent, requestCode)
                    }
                    .setNegativeButton(com.jaltero.ncui.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .show()
        } catch (ex: Exception) {

        }
    }

    /**
     * Runs after returning from settings with the adapter on. If nothing is linked,
     * tryConnectDevice re-checks and scans bonded devices. If a device is linked, the panels
     * switch to the connected state and the guide page may open.
     */
    private fun checkConnectStatus() {
        if (!BtDeviceUtils.checkBlueIsConnect(bluetoothAdapter!!)) {
            tryConnectDevice()
        } else {
            bluetoothMenuItem?.setIcon(com.jaltero.newcorepro.R.mipmap.icon_bluetooth_open)
            updateFragment.connectHelpLayoutVisibility(View.GONE)
            if (updateFragment.canShowClearAll()) {
                updateFragment.clearAllDataLayoutVisibility(View.VISIBLE)
            }
            // The guide page opens only while the stored preference asks for it, and its result is
            // handled under OPEN_BLUETOOTH_STATUS.
            if (BtPreferences.getShowOperateGuildStatus(context)) {
                startActivityForResult(BluetoothStatusActivity.newInstance(context, BluetoothStatusActivity.CODE_OPERATION_PAGE), OPEN_BLUETOOTH_STATUS)
                overridePendingTransition(com.yalantis.ucrop.R.anim.abc_slide_in_bottom, 0)
            }
        }
    }

    /**
     * Entry point from onPageSelected. It has three outcomes: a toast when the device has no
     * adapter, the connected or not-connected path when the adapter is on, or a settings prompt
     * when it is off.
     */
    private fun checkBluetoothStatus() {
        if (bluetoothAdapter == null) {
            ToastUtil.show(this, getString(com.jaltero.newcorepro.R.string.tip_not_supportbluetooth))
        } else {
            if (bluetoothAdapter.isEnabled) {
                if (BtDeviceUtils.checkBlueIsConnect(bluetoothAdapter)) {
                    onConnectedDevice()
                } else {
                    onNotConnectDevice()
                }
            } else {
                bluetoothMenuItem?.setIcon(com.jaltero.newcorepro.R.mipmap.icon_bluetooth_notopen)
                updateFragment.connectHelpLayoutVisibility(View.GONE)
                updateFragment.clearAllDataLayoutVisibility(View.GONE)
                // Uses CODE_OPEN_BLUETOOTH_FROM_SETTING so that returning from settings re-enters
                // checkConnectStatus.
                showOpenAlert(com.jaltero.newcorepro.R.string.goto_bluetootch_setting_tab, CODE_OPEN_BLUETOOTH_FROM_SETTING)
            }
        }
    }

    /**
     * Both branches end with the first input field focused and the on-screen keyboard hidden. The
     * guide page is opened only while the preference asks for it.
     */
    private fun onConnectedDevice() {
        bluetoothMenuItem?.setIcon(com.jaltero.newcorepro.R.mipmap.icon_bluetooth_open)
        ToastUtil.show(context, "蓝牙设备已启用，请开始录入数据")
        updateFragment.connectHelpLayoutVisibility(View.GONE)
        if (updateFragment.canShowClearAll()) {
            updateFragment.clearAllDataLayoutVisibility(View.VISIBLE)
        }
        updateFragment.setFirstEtFocused()
        updateFragment.hideSoftBoard()
        if (BtPreferences.getShowOperateGuildStatus(context)) {
            startActivityForResult(BluetoothStatusActivity.newInstance(context, BluetoothStatusActivity.CODE_OPERATION_PAGE), OPEN_BLUETOOTH_STATUS)
            overridePendingTransition(com.yalantis.ucrop.R.anim.abc_slide_in_bottom, 0)
            updateFragment.hideSoftBoard()
        } else {
            updateFragment.setFirstEtFocused()
            updateFragment.hideSoftBoard()
        }
    }

    /**
     * Walks the bonded devices and stops at the first whose name contains "Bluetooth Keyboard",
     * then waits to see whether a link appears. If there is no bonded set or no name matches, it
     * shows the connection help and hides clear-all.
     */
    private fun onNotConnectDevice() {
        val devices: Set<BluetoothDevice>? = bluetoothAdapter?.bondedDevices
        val iterator: Iterator<BluetoothDevice>? = devices?.iterator()
        if (iterator != null) {
            while (iterator.hasNext()) {
                val device = iterator.next()
                // Bonded devices can report a null name; those are skipped rather than matched.
                if (device.name != null) {
                    //连接符合要求的设备
                    if (device.name!!.contains("Bluetooth Keyboard")) {
                        loading_view.visibility = View.VISIBLE
                        tvConnectStatus.visibility = View.VISIBLE
                        tvConnectStatus.text = getString(com.jaltero.newcorepro.R.string.tap_do_connecting)
                        subThreadToConnect()
                        return
                    }
                }
            }
        }
        bluetoothMenuItem?.setIcon(com.jaltero.newcorepro.R.mipmap.icon_bluetooth_notopen)
        updateFragment.connectHelpLayoutVisibility(View.VISIBLE)
        updateFragment.clearAllDataLayoutVisibility(View.GONE)
    }

    /**
     * Re-reads the link state before choosing, because the user may have connected while another
     * screen was open.
     */
    private fun tryConnectDevice() {
        if (BtDeviceUtils.checkBlueIsConnect(bluetoothAdapter)) {
            onConnectedDevice()
        } else {
            onNotConnectDevice()
        }
    }

    /**
     * Posts to the current thread's looper and runs 5000 ms later. It does not open a link itself;
     * it only checks whether one exists by then. On success it hides the indicator; on failure it
     * shows the not-connected page under OPEN_BLUETOOTH_STATUS.
     */
    private fun subThreadToConnect() {
        Handler().postDelayed(Runnable {
            if (BtDeviceUtils.checkBlueIsConnect(bluetoothAdapter)) {
                bluetoothMenuItem?.setIcon(com.jaltero.newcorepro.R.mipmap.icon_bluetooth_open)
                ToastUtil.show(this, "自动连接设备成功")
                loading_view.visibility = View.GONE
                tvConnectStatus.visibility = View.GONE
                updateFragment.connectHelpLayoutVisibility(View.GONE)
                if (updateFragment.canShowClearAll()) {
                    updateFragment.clearAllDataLayoutVisibility(View.VISIBLE)
                }
            } else {
                bluetoothMenuItem?.setIcon(com.jaltero.newcorepro.R.mipmap.icon_bluetooth_notopen)
                loading_view.visibility = View.GONE
                tvConnectStatus.visibility = View.GONE
                updateFragment.connectHelpLayoutVisibility(View.VISIBLE)
                updateFragment.clearAllDataLayoutVisibility(View.GONE)
                startActivityForResult(BluetoothStatusActivity.newInstance(this, BluetoothStatusActivity.CODE_SHOW_NOTCONNET_PAGE), OPEN_BLUETOOTH_STATUS)
                overridePendingTransition(com.yalantis.ucrop.R.anim.abc_slide_in_bottom,  com.yalantis.ucrop.R.anim.abc_slide_out_top)
            }
        }, 5000)
    }

    /**
     * Asks for confirmation, then empties the form and leaves the screen; cancelling keeps
     * everything as it was.
     */
    private fun clearAllData(isKeyBack: Boolean) {
        AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(com.jaltero.newcorepro.R.string.clear_all_info)
                .setPositiveButton(com.jaltero.procedure.R.string.ensure) { dialog, _ ->
                    dialog.dismiss()
                    dialog.cancel()
                    updateFragment.clearAllData()
                    // The toolbar and back-key paths pass false so the result is set before
                    // finishing.
                    if (!isKeyBack) {
                        onBackPressed()
                    }
                    finish()
                }
                .setNegativeButton(com.jaltero.ncui.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()

    }

    /**
     * Limits the receiver to the two link events it handles.
     */
    private fun makeFilters(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        return intentFilter
    }

    //监听viewpager，判断是在检验报工界面
    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }

        // Page 1 is updateFragment because detailCallback always adds processFragment first and
        // updateFragment second. Selecting page 1 with editable items and the preference on
        // registers the receiver and checks Bluetooth; any other page hides the menu item and the
        // soft keyboard.
        override fun onPageSelected(position: Int) {
            mCurrentPage = position
            if (mCurrentPage == 1 && isHaveEditQcItem) {
                //需要检验报工
                if (BtPreferences.getBlueToolOpenStatus(this@ProcedureQcDetailActivity)) {
                    registerReceiver(bluetoothReceiver,
                            makeFilters())
                    bluetoothMenuItem?.isVisible = true
                    checkBluetoothStatus()
                } else {
                    bluetoothMenuItem?.isVisible = false
                }
            } else {
                //非检验报工界面
                bluetoothMenuItem?.isVisible = false
                updateFragment.hideSoftBoard()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Reads the default adapter afresh because the user may have changed Bluetooth in
            // settings.
            CODE_OPEN_BLUETOOTH_FROM_SETTING -> {
                val blueadapter = BluetoothAdapter.getDefaultAdapter()
                if (blueadapter.isEnabled) {
                    checkConnectStatus()
                } else {
                    bluetoothMenuItem?.setIcon(com.jaltero.newcorepro.R.mipmap.icon_bluetooth_notopen)
                    ToastUtil.show(this, "蓝牙未开启")
                }
            }
            // Result of the system enable dialog; a refusal is followed by the settings prompt.
            OPEN_BLUETOOTH_REQUEST -> {
                val blueadapter = BluetoothAdapter.getDefaultAdapter()
                if (blueadapter.isEnabled) {
                    tryConnectDevice()
                } else {
                    bluetoothMenuItem?.setIcon(com.jaltero.newcorepro.R.mipmap.icon_bluetooth_notopen)
                    showOpenAlert(com.jaltero.newcorepro.R.string.goto_bluetootch_setting_tab, CODE_OPEN_BLUETOOTH_FROM_SETTING)
                }
            }
            // Result of the status or guide screen. RESULT_OK restores the connected layout,
            // result code 100 hides both panels, and any other code lets the current link state
            // decide.
            OPEN_BLUETOOTH_STATUS -> {
                if (resultCode == Activity.RESULT_OK) {
                    updateFragment.connectHelpLayoutVisibility(View.GONE)
                    if (updateFragment.canShowClearAll()) {
                        updateFragment.clearAllDataLayoutVisibility(View.VISIBLE)
                    }
                    updateFragment.setFirstEtFocused()
                    updateFragment.hideSoftBoard()
                } else if (resultCode == 100) {
                    updateFragment.connectHelpLayoutVisibility(View.GONE)
                    updateFragment.clearAllDataLayoutVisibility(View.GONE)
                } else {
                    if (!BtDeviceUtils.checkBlueIsConnect(bluetoothAdapter)) {
                        updateFragment.connectHelpLayoutVisibility(View.VISIBLE)
                        updateFragment.clearAllDataLayoutVisibility(View.GONE)
                        updateFragment.setFirstEtFocused()
                    } else {
                        updateFragment.connectHelpLayoutVisibility(View.GONE)
                        if (updateFragment.canShowClearAll()) {
                            updateFragment.clearAllDataLayoutVisibility(View.VISIBLE)
                        }
                        updateFragment.setFirstEtFocused()
                        updateFragment.hideSoftBoard()
                    }
                }
            }
            // A change made in the history screen is passed on to this screen's caller and reloads
            // the detail.
            REFRESH_REQUEST -> {
                if (resultCode == Activity.RESULT_OK) {
                    resultValue = Activity.RESULT_OK
                    worker?.loadData()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Unregistering is wrapped because the receiver is registered only if page 1 was reached with
     * Bluetooth enabled, and Android throws IllegalArgumentException for a receiver that was never
     * registered.
     */
    override fun onDestroy() {
        worker!!.unBind()
        try {
            unregisterReceiver(bluetoothReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Always consumes the back key. Unlike the toolbar path, it needs the update page to be
     * current but does not need a Bluetooth link before offering clear-all.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (updateFragment.isHaveEditQcItem() && mCurrentPage == 1 && updateFragment.canShowClearAll()) {
                clearAllData(false)
                updateFragment.hideSoftBoard()
            } else {
                onBackPressed()
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Called by the worker after each load. It dismisses the progress dialog left open by
     * onUpdateTask, then on success stores the detail, passes it to every fragment and recomputes
     * isHaveEditQcItem.
     */
    private val detailCallback = { success: Boolean, message: String?, detail: ProcedureQcDetail? ->
        ProgressDialog.dismiss()
        if (success) {
            if (loading_view.visibility == View.VISIBLE) {
                loading_view.visibility = View.GONE
            }

            qcDetail = detail
            processFragment.setDetail(detail!!)
            updateFragment.setDetail(detail, qcMethod)
            isHaveEditQcItem = updateFragment.isHaveEditQcItem()
            machineFragment.setData(detail.procedureSectionId, detail.productsPSectionId)

            // Being on page 0 is treated as a first load, and the adapter is built with two tabs,
            // or with three when monitorMachine is 1. For example, needQCQuantity 3 then jumps to
            // page 1, which fires onPageSelected and the Bluetooth flow, while 0 or null stays on
            // page 0.
            if (viewpager.currentItem == 0) {
                if (detail.monitorMachine != 1) {
                    adapter.setFragments(processFragment, updateFragment)
                    adapter.setTitles("进度", "报工")
                } else {
                    adapter.setFragments(processFragment, updateFragment, machineFragment)
                    adapter.setTitles("进度", "报工", "设备")
                }
                viewpager.adapter = adapter
                viewpagertab.setViewPager(viewpager)
                // 待检数量大于0时直接转到报工页面
                if (qcDetail!!.needQCQuantity != null && qcDetail!!.needQCQuantity!!.toDouble() > 0.0) {

                    viewpager.currentItem = 1
                }
            }else{
                // On later loads while away from page 0 the pager is kept, and only the first
                // input field is refocused.
                if (isHaveEditQcItem) {
                    updateFragment.setFirstEtFocused()
                }
            }
        } else {
            // A failure changes the screen only while the loading view is still visible; there it
            // shows the message with a retry that calls loadData again.
            if (loading_view.visibility == View.VISIBLE) {
                loading_view.fail(message!!) { worker?.loadData() }
            }
        }
    }

}

/*
 * Lets the user switch automatic processing on or off for one machine and choose how often it
 * runs. newIntent packs the extras, and getParam reads them back into fields. initView uses those
 * fields to build a DeviceDetailWorker. Tapping the switch sends the switch's new state and the
 * chosen frequency code to the worker's enableAutoProcess. If that fails, the switch is flipped
 * back. If it succeeds, hasEdit is set, and enabling closes the screen at once with RESULT_OK and
 * the autoAssign extra. While the feature is on, the frequency picker stays disabled.
 */
package com.jaltero.procedure.module

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.module.entities.MachineTaskEntity
import com.jaltero.procedure.module.entities.ProcedureMachineItem
import com.jaltero.procedure.module.worker.DeviceDetailWorker
import kotlinx.android.synthetic.main.pd_activity_set_auto_assign_work.*

class SetAutoAssignWorkActivity : BaseActivity() {

    // Frequency code sent to enableAutoProcess (0 = 30 min, 1 = 1 h, 2 = 2 h). It starts from the
    // passed frequency type when that is a known code, and showWorkDialog changes it.
    private var mFrequency = 2
    private var mAutoAssign: Boolean = false
    private var mMachineStatus = 0
    // Becomes true after any successful request; back and toolbar navigation then return RESULT_OK
    // instead of finishing with no result.
    private var hasEdit = false
    private var mFrequencyType = 2

    var mModuleId: String? = null
    var mConnectStatus: Int = 0
    var mCurrentTaskInfo: MachineTaskEntity? = null
    var mMachineDetail: ProcedureMachineItem? = null
    private lateinit var mWorker: DeviceDetailWorker

    companion object {

        fun newIntent(
            context: Context,
            moduleId: String?,
            connectStatus: Int,
            currentTaskInfo: MachineTaskEntity?,
            machineDetail: ProcedureMachineItem?,
            autoAssign: Boolean,
            frequencyType: Int
        ): Intent {
            val intent = Intent(context, SetAutoAssignWorkActivity::class.java)
            // These keys must match the ones read in getParam.
            intent.putExtra("moduleId", moduleId)
            intent.putExtra("connectStatus", connectStatus)
            intent.putExtra("currentTaskInfo", currentTaskInfo)
            intent.putExtra("machineDetail", machineDetail)
            intent.putExtra("autoAssign", autoAssign)
            intent.putExtra("frequencyType", frequencyType)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_set_auto_assign_work)
        // Order matters: getParam fills the fields initView reads, and initView creates mWorker
        // before initEvent wires the switch that uses it.
        getParam()
        initView()
        initEvent()
    }

    private fun getParam() {
        mModuleId = intent.getStringExtra("moduleId")
        mConnectStatus = intent.getIntExtra("connectStatus", 0)
        mCurrentTaskInfo = intent.getParcelableExtra("currentTaskInfo")
        mMachineStatus = intent.getIntExtra("machineStatus", 0)
        mMachineDetail = intent.getParcelableExtra("machineDetail")
        mAutoAssign = intent.getBooleanExtra("autoAssign", false)
        mFrequencyType = intent.getIntExtra("frequencyType", 2)
        // Codes outside 0..2 leave mFrequency at 2. For example, a frequencyType of 5 sends 2 to
        // the worker.
        if (mFrequencyType in 0..2) mFrequency = mFrequencyType

    }

    private fun initEvent() {
        DelayClick(llAssignFrequency).onClick {
            showWorkDialog()
        }
        // The request is tied to clicks, not to checked changes. Code in autoProcess can therefore
        // set isChecked to revert or sync the switch without sending a second request.
        switchAutoAssign.setOnClickListener {
            autoProcess()
        }
        // This runs before the change listener is attached, so the initial state does not go
        // through it.
        switchAutoAssign.isChecked = mAutoAssign
        switchAutoAssign.setSwitchTextAppearance(this, R.style.s_false)
        // Keeps mAutoAssign equal to the switch for every change, including changes made by code
        // in autoProcess and autoProcessStatus.
        switchAutoAssign.setOnCheckedChangeListener { _, isChecked ->
            mAutoAssign = isChecked
        }
    }

    // A true value locks the frequency row and hides its arrow, so the frequency can only change
    // while the feature is off. The switch is also set to match.
    private fun autoProcessStatus(start: Boolean) {
        tvFrequencyTitle.isEnabled = !start
        tvAssignFrequency.isEnabled = !start
        ivSelectFrequency.visibility = if (start) View.INVISIBLE else View.VISIBLE
        llAssignFrequency.isEnabled = !start
        switchAutoAssign.isChecked = start
    }


    /**
     *自动报工
     */
    internal fun autoProcess() {
        ProgressDialog.show(this)
        // The click has already toggled the switch, so isChecked is the state being requested, not
        // the previous one.
        mWorker.enableAutoProcess(switchAutoAssign.isChecked, mFrequency) { enableAutoProcess, msg ->
            ProgressDialog.dismiss()
            if (!enableAutoProcess) {
                showToast(msg)
                // Flipping the switch back by code does not fire the click listener, so no new
                // request starts. The change listener restores mAutoAssign.
                switchAutoAssign.isChecked = !switchAutoAssign.isChecked
            } else {
                // Set only when the request succeeds, so leaving the screen then returns RESULT_OK.
                hasEdit = true
                if (switchAutoAssign.isChecked) {
                    mAutoAssign = true
                    showToast("开启自动报工成功")
                    successFinish()
                } else {
                    mAutoAssign = false
                    showToast("关闭自动报工成功")
                }
                autoProcessStatus(mAutoAssign)
            }
        }
    }

    private fun successFinish() {
        // The result is written onto the launching intent, which is then returned to the caller.
        intent.putExtra("autoAssign", mAutoAssign)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun back() {
        if (hasEdit) {
            successFinish()
        } else {
            finish()
        }
    }

    // With hasEdit, the result is set before the default back handling runs. Otherwise the screen
    // closes with no result set, which gives RESULT_CANCELED by default.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasEdit) {
                successFinish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            back()
        }
        autoProcessStatus(mAutoAssign)
        // An unknown type sets no text, so the label keeps its value from the layout.
        when (mFrequencyType) {
            0 -> tvAssignFrequency.text = "30分钟"
            1 -> tvAssignFrequency.text = "1小时"
            2 -> tvAssignFrequency.text = "2小时"
        }
        mWorker = DeviceDetailWorker(this)
        // The machine id is null when no machineDetail extra was passed.
        mWorker.initParam(mMachineDetail?.machineId, mModuleId, mCurrentTaskInfo)

    }

    private fun showWorkDialog() {

        val view = LayoutInflater.from(this).inflate(R.layout.pd_dialog_work_frequency, null)
        val dialog = Dialog(this)
        view.findViewById<TextView>(R.id.tv_half_hour).setOnClickListener {
            tvAssignFrequency.text = "30分钟"
            // The code is only stored here. It takes effect on the next enableAutoProcess call,
            // when the switch is turned on.
            mFrequency = 0
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_an_hour).setOnClickListener {
            tvAssignFrequency.text = "1小时"
            mFrequency = 1
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_two_hour).setOnClickListener {
            tvAssignFrequency.text = "2小时"
            mFrequency = 2
            dialog.dismiss()
        }
        val window = dialog.window
        window.setGravity(Gravity.BOTTOM)
        window.setContentView(view)
        // The attributes are changed and then assigned back, so the full width and wrapped height
        // take effect on the dialog window.
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        dialog.show()
    }


}

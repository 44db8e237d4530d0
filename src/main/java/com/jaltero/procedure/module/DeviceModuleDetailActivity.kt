/*
 * Shows one machine's live detail screen: the current task, the machine and module connection
 * state, a running-state timer, quantity counters, and line charts of three series over hour, day,
 * week and month periods. initParams gives a DeviceDetailWorker the ids, the task and five
 * callbacks, and those callbacks are the only place the statistic lists and the device header get
 * updated. loadData asks the worker for every fetch. A Handler reruns loadData once a minute and
 * ticks the state timer once a second until onDestroy removes both runnables. The selected tab
 * (mStatisticType) and period (chartLabel) decide which cached series updateChartView plots. Task
 * switching filters mTaskList against the worker's current task, whether it starts from the bottom
 * dialog or from another screen's result.
 */
package com.jaltero.procedure.module

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.dp2Px
import com.jaltero.ncui.popup.NCPopupMenu
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.formatAttributesNew
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.formatRelativeTime
import com.jaltero.procedure.formatTime
import com.jaltero.procedure.getRelativeTimeTextColor
import com.jaltero.procedure.module.entities.AutoProduceSpeedBean
import com.jaltero.procedure.module.entities.MachineOrderInfo
import com.jaltero.procedure.module.entities.MachineTaskEntity
import com.jaltero.procedure.module.entities.ModuleMachineDetailBean
import com.jaltero.procedure.module.entities.ProcedureMachineItem
import com.jaltero.procedure.module.view.SwitchProductionBottomDialog
import com.jaltero.procedure.module.view.WaveHelper
import com.jaltero.procedure.module.view.WaveView
import com.jaltero.modules.procedure.widgets.ProcedureMachineStatusDialog
import com.jaltero.procedure.module.worker.DeviceDetailWorker
import com.minovia.nccomponents.image.setImage
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_device_module_detail.*
import kotlinx.android.synthetic.main.pd_activity_device_detail.*
import lecho.lib.hellocharts.gesture.ZoomType
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.AxisValue
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.model.ValueShape
import lecho.lib.hellocharts.model.Viewport
import lecho.lib.hellocharts.view.LineChartView

class DeviceModuleDetailActivity : BaseActivity() {

    /**
     * onActivityResult dispatches on the request codes here. Within this class, only
     * HISTORY_REQUEST and CODE_AUTOASSIGN_REQUEST are passed to startActivityForResult.
     */
    companion object {
        const val REFRESH_REQUEST = 1
        const val SWITCH_TASK_REQUEST = 2
        const val HISTORY_REQUEST = 3
        const val CODE_AUTOASSIGN_REQUEST = 4
        const val MODULE_STATUS_LAYOUT_OPEN = 0
        const val MODULE_STATUS_LAYOUT_CLOSE = 1

        // 当前选中的统计图表tab
        // 0 生产速度
        // 1 合格率
        // 2 利用率
        // 3 状态损失
        // 4 故障统计
        // 5 设备综合
        private const val CHART_TYPE_PRODUCTION_SPEED = 0
        private const val CHART_TYPE_QUALIFIED_RATE = 1
        private const val CHART_TYPE_USED_RATE = 2
        /**
         * The last three tab types have no series in this class. Their tab handlers hide the chart
         * and time selector and show the ll_defective_rate panel. If updateChartView runs while
         * one of them is selected, its lists stay empty and no points are plotted.
         */
        private const val CHART_TYPE_STATE_RATE_ANALYSIS = 3
        private const val CHART_TYPE_STATE_BUG_STATISTICS = 4
        private const val CHART_TYPE_OEE_STATISTICS = 5

        /**
         * Packs the extras that initParams reads back, so the keys must match there. The machine
         * id travels under "mMachineId". initParams reads both ids with a default of 0L, and it
         * gets a null task when currentTaskInfo was not added.
         */
        fun newIntent(context: Context, moduleId: String?, machineId: Long?, machineName: String?, procedureId: Long?, currentTaskInfo: MachineTaskEntity?, taskCount: Int = 0): Intent {
            val intent = Intent(context, DeviceModuleDetailActivity::class.java)
            intent.putExtra("moduleId", moduleId)
            intent.putExtra("mMachineId", machineId)
            intent.putExtra("machineName", machineName)
            intent.putExtra("procedureId", procedureId)
            if (currentTaskInfo != null) {
                intent.putExtra("currentTask", currentTaskInfo)
            }
            intent.putExtra("taskCount", taskCount)

            return intent
        }
    }

    /**
     * Filled by initParams from the intent extras. loadTasks still passes 0 in place of a null id.
     */
    private var mProcedureId: Long? = null
    private var mMachineId: Long? = null
    private var mModuleId: String? = null


    /**
     * Created on first use. The rest of the class reads the current task, machine detail and
     * module detail from it, and every load and status change goes through it.
     */
    private val mWorker by lazy { DeviceDetailWorker(this) }
    /**
     * Null until onCreateOptionsMenu runs. processFrequencyStatus uses a safe call, so a call made
     * before the menu exists changes nothing.
     */
    private var mSettingItem: MenuItem? = null
    /**
     * updateMachineStatus reuses this dialog for every status change, passing the message and the
     * action to run on confirmation.
     */
    private val commitConfirmDlg by lazy {
        ProcedureMachineStatusDialog(this)
    }
    /**
     * Seconds spent in the current machine state. initDeviceStatus reseeds it from the machine
     * detail on every device or module callback, and refreshStateTimeRunnable adds one each
     * second. While it is null, plus keeps it null and the timer shows 00:00.
     */
    private var mContinueTime: Long? = null
    /**
     * Assigned in initWave, started in onResume, cancelled in onDestroy.
     */
    private var mWaveHelper: WaveHelper? = null

    /**
     * Production series for the four periods. mProcessStatisticCb replaces their contents;
     * isChartEmpty and updateChartView read them.
     */
    private val processHour = mutableListOf<BigDecimal>()
    private val processDay = mutableListOf<BigDecimal>()
    private val processWeek = mutableListOf<BigDecimal>()
    private val processMonth = mutableListOf<BigDecimal>()

    /**
     * Qualified-rate series. mQualifiedStatisticCb replaces their contents, and updateChartView
     * reads them when mStatisticType is CHART_TYPE_QUALIFIED_RATE.
     */
    private val qualifiedHour = mutableListOf<BigDecimal>()
    private val qualifiedDay = mutableListOf<BigDecimal>()
    private val qualifiedWeek = mutableListOf<BigDecimal>()
    private val qualifiedMonth = mutableListOf<BigDecimal>()

    /**
     * Utilization series. mUsedStatisticCb replaces their contents, and updateChartView reads them
     * when mStatisticType is CHART_TYPE_USED_RATE.
     */
    private val usedHour = mutableListOf<BigDecimal>()
    private val usedDay = mutableListOf<BigDecimal>()
    private val usedWeek = mutableListOf<BigDecimal>()
    private val usedMonth = mutableListOf<BigDecimal>()

    /**
     * Period key that the time tabs in initChartView set and updateChartView matches in its when.
     * Any other value leaves both the x labels and the points empty. It starts on the hour key,
     * which matches the hour tab that initUI highlights.
     */
    private var chartLabel = "时"
    /**
     * Selected statistic tab. It starts on production, matching the underline and highlight that
     * initUI sets.
     */
    private var mStatisticType = CHART_TYPE_PRODUCTION_SPEED
    private var mResultType = 0
    private var mFrequency = 2

    /**
     * Runs both polling runnables. endRefresh removes them from this same handler, so they must
     * not be posted anywhere else.
     */
    private val mRefreshHandler = Handler()
    /**
     * Connection state from the previous initModuleStatus call. The failure dialog shows only when
     * this was true and the new state is not connected. It starts false, so a first load that
     * fails shows no dialog.
     */
    private var mConnectStatus = false


    /**
     * Built in initMorePop once the options menu exists, and shown from the actionLog menu item.
     */
    private var mPopupMenu: NCPopupMenu? = null
    /**
     * True when the module reports hasAutoJbk == 1, or when the auto-assign screen returns
     * autoAssign. While true, autoProcessStatus and checkMachineStatus hide the operate buttons
     * and disable the work and fault buttons.
     */
    private var mAutoWork = false
    /**
     * Waiting orders gathered by loadTasks. Every switch list is this list minus the order whose
     * workOrderId equals the current task's worOrderId.
     */
    private val mTaskList: MutableList<MachineOrderInfo> = mutableListOf()

    /**
     * Bottom sheet listing switchable orders. Its dismiss listener, set in initEvent, receives the
     * chosen task.
     */
    private val mSwitchProductionBottomDialog: SwitchProductionBottomDialog by lazy { SwitchProductionBottomDialog() }

    //获取模组数据的回调
    private val mModuleDetailCb: (success: Boolean, errMsg: String, bean: ModuleMachineDetailBean?) -> Unit = { success, errMsg, bean ->
        srlRefresh.isRefreshing = false
        if (success) {
            // The order matters. initDeviceStatus resets the timer and header from the machine
            // detail, initModuleStatus redraws the connection badge from this bean, and
            // refreshModuleData reads the worker's module detail for the quantity labels.
            initDeviceStatus()
            initModuleStatus(bean)
            refreshModuleData()
        } else {
            showToast(this@DeviceModuleDetailActivity, errMsg)
        }
    }

    /**
     * Receives the machine detail. On success it redraws the header and buttons; on failure it
     * shows the error message. The module callback also calls initDeviceStatus, so the header
     * redraws whichever of the two arrives.
     */
    private val mMachineDetailCb: (success: Boolean, errMsg: String, detail: ProcedureMachineItem?) -> Unit = { success, errMsg, detail ->
        srlRefresh.isRefreshing = false
        if (success) {
            initDeviceStatus()

            // Sets the button labels and the operate-row visibility from the machine status that
            // initDeviceStatus just applied.
            checkMachineStatus()

        } else {
            showToast(this@DeviceModuleDetailActivity, errMsg)
        }
    }

    // Each series from the bean replaces what the list held; a null bean or null series leaves
    // the list empty.
    private val mProcessStatisticCb: (success: Boolean, errMsg: String, autoProduceSpeedBean: AutoProduceSpeedBean?) -> Unit =
            { success, errMsg, autoProduceSpeedBean ->
                if (success) {
                    processHour.clear()
                    processDay.clear()
                    processWeek.clear()
                    processMonth.clear()
                    processHour.addAll(autoProduceSpeedBean?.hour ?: listOf<BigDecimal>())
                    processDay.addAll(autoProduceSpeedBean?.day ?: listOf<BigDecimal>())
                    processWeek.addAll(autoProduceSpeedBean?.week ?: listOf<BigDecimal>())
                    processMonth.addAll(autoProduceSpeedBean?.month ?: listOf<BigDecimal>())
                    // Only the production tab switches between the empty panel and the chart here.
                    // On any other tab the chart is redrawn from that tab's lists, so a production
                    // result also refreshes a qualified or utilization chart with whatever those
                    // lists already hold.
                    if (mStatisticType == CHART_TYPE_PRODUCTION_SPEED) {
                        // A series counts as empty when no value in any period is above zero, so a
                        // series of all zeros also shows the empty panel.
                        if (this.isChartEmpty(processHour, processDay, processWeek, processMonth)) {
                            ll_defective_rate.visibility = View.VISIBLE
                            ll_time_choose.visibility = View.GONE
                            lcv_chart.visibility = View.GONE
                            ll_legend.visibility = View.GONE
                        } else {
                            ll_defective_rate.visibility = View.GONE
                            ll_time_choose.visibility = View.VISIBLE
                            lcv_chart.visibility = View.VISIBLE
                            ll_legend.visibility = View.VISIBLE
                            updateChartView()
                        }
                    } else {
                        updateChartView()
                    }
                } else {
                    showToast(this@DeviceModuleDetailActivity, errMsg)
                }

            }

    /**
     * Refills the qualified lists without redrawing. The chart shows the new values the next time
     * updateChartView runs: after a tab or period tap, or after a production result arrives while
     * this tab is selected.
     */
    private val mQualifiedStatisticCb: (success: Boolean, errMsg: String, autoProduceSpeedBean: AutoProduceSpeedBean?) -> Unit =
            { success, errMsg, autoProduceSpeedBean ->
                if (success) {
                    qualifiedHour.clear()
                    qualifiedDay.clear()
                    qualifiedWeek.clear()
                    qualifiedMonth.clear()
                    qualifiedHour.addAll(autoProduceSpeedBean?.hour ?: listOf<BigDecimal>())
                    qualifiedDay.addAll(autoProduceSpeedBean?.day ?: listOf<BigDecimal>())
                    qualifiedWeek.addAll(autoProduceSpeedBean?.week ?: listOf<BigDecimal>())
                    qualifiedMonth.addAll(autoProduceSpeedBean?.month ?: listOf<BigDecimal>())

                } else {
                    showToast(this@DeviceModuleDetailActivity, errMsg)
                }

            }

    /**
     * Refills the utilization lists without redrawing. The chart shows them only when
     * updateChartView next runs with CHART_TYPE_USED_RATE selected.
     */
    private val mUsedStatisticCb: (success: Boolean, errMsg: String, autoProduceSpeedBean: AutoProduceSpeedBean?) -> Unit =
            { success, errMsg, autoProduceSpeedBean ->
                if (success) {
                    usedHour.clear()
                    usedDay.clear()
                    usedWeek.clear()
                    usedMonth.clear()
                    usedHour.addAll(autoProduceSpeedBean?.hour ?: listOf<BigDecimal>())
                    usedDay.addAll(autoProduceSpeedBean?.day ?: listOf<BigDecimal>())
                    usedWeek.addAll(autoProduceSpeedBean?.week ?: listOf<BigDecimal>())
                    usedMonth.addAll(autoProduceSpeedBean?.month ?: listOf<BigDecimal>())

                } else {
                    showToast(this@DeviceModuleDetailActivity, errMsg)
                }

            }


    //显示状态的持续时间
    private val refreshStateTimeRunnable = Runnable {
        //计时的时间加一秒
        mContinueTime = mContinueTime?.plus(1)
        // Formats the counter as m:s, or h:m:s once at least an hour has passed. The runnable then
        // re-posts itself, so a single start in onCreate keeps one tick per second going.
        tv_state_time.text = getStateTime(mContinueTime)
        startRefreshTime()
    }

    /*
    * 刷新数据轮询任务
    * */
    private val refreshTimerRunnable = Runnable {
        // Reloads every series and detail, then schedules the next run 60 seconds later. Only
        // endRefresh stops the loop.
        loadData()
        startRefresh()
    }

    /**
     * Lays out the screen, then runs the setup steps in dependency order. The worker needs its
     * ids, task and callbacks before any view reads the task or any load starts. Both polling
     * loops start here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_device_detail)
        setSupportActionBar(deviceDetailToolbar)
        supportActionBar!!.title = intent.getStringExtra("machineName")
        deviceDetailToolbar?.setNavigationOnClickListener { finish() }
        // initParams must come first because it hands the worker its ids, task and callbacks.
        // initTaskState, initUI and loadData all read the worker's current task.
        initParams()
        initTaskState()
        initUI()
        initChartView()
        loadData()
        startRefresh()
        // Starts the one-second timer chain. Calling this again would start a second chain and
        // double the tick rate.
        startRefreshTime()
        initEvent()
        initWave()
        // Runs last. Its result updates the switch card and the current task's drawings when it
        // arrives.
        loadTasks()
    }


    /**
     * Fetches the waiting orders for this machine and procedure, ignoring the success flag and
     * message, and appends them to mTaskList. It copies images and comments from the order whose
     * workOrderId matches the current task into that task, then redraws the drawings. For example,
     * if three orders return and one is the current task, the card shows the first of the other
     * two and the count reads 共2条.
     */
    private fun loadTasks() {
        mWorker.getDeviceWaitProduceList(mMachineId ?: 0, mProcedureId ?: 0) { _, _, taskInfo ->
            mTaskList.addAll(taskInfo ?: emptyList())
            // The merge needs both a current task and a non-empty result. Otherwise the task keeps
            // the images and comments it arrived with.
            if (mWorker.currentTaskInfo != null && taskInfo != null && taskInfo.isNotEmpty()) {
                taskInfo.asSequence()
                    .filter { it.workOrderId == mWorker.currentTaskInfo?.worOrderId }
                    .forEach {
                        // A missing image list becomes an empty list, so setImage then hides all
                        // three thumbnails and disables the drawing row.
                        mWorker.currentTaskInfo?.imageList = it.images ?: arrayListOf()
                        mWorker.currentTaskInfo?.comments = it.comments
                        setImage()
                    }
            }
            // Compares workOrderId to worOrderId, as every other switch filter here does. A null
            // current task excludes only orders whose workOrderId is also null.
            val list = mTaskList.filter {
                it.workOrderId != mWorker.currentTaskInfo?.worOrderId
            }
            // With no other order the switch card is hidden. Otherwise it shows the first
            // remaining order.
            if (list.isNotEmpty()) {
                ll_switch_num.visibility = View.VISIBLE
                val machineOrderInfo = list[0]
                setCanChangeTask(machineOrderInfo)
            }else {
                ll_switch_num.visibility = View.GONE
            }
            tvTasksCount.text = "共${list.size}条"
        }
    }

    /**
     * Uses the same colour for both wave layers and a square shape. initDeviceStatus decides
     * whether the wave is visible.
     */
    private fun initWave() {
        wave.setWaveColor(Color.parseColor("#FF006FFF"), Color.parseColor("#FF006FFF"))
        wave.setShowWave(true)
        wave.setShapeType(WaveView.ShapeType.SQUARE)
        mWaveHelper = WaveHelper(wave)
    }

    /**
     * Draws the connection badge. connectStatus 1 gives a 90dp badge with a -56dp right margin and
     * tag 1. Status 2 gives a 125dp badge, and any other value, including a null bean, gives a
     * 140dp badge; both of these have margin 0 and tag 0. The tag records whether the negative
     * margin is applied, so the click handler knows which way to toggle.
     */
    private fun initModuleStatus(data: ModuleMachineDetailBean?) {
        llModuleStatusLayout.visibility = View.VISIBLE
        var canLoadImage = false
        when {
            data?.connectStatus == 1 -> {    // 连接成功
                (llModuleStatusLayout.layoutParams as RelativeLayout.LayoutParams).rightMargin = -56.dp2Px(this)
                llModuleStatusLayout.layoutParams.width = 90.dp2Px(this)
                llModuleStatusLayout.tag = 1
                tvModuleStatus.text = "连接成功"
                tvModuleStatus.setTextColor(Color.parseColor("#52C41A"))
                ivModuleStatus.setImageDrawable(getDrawable(R.drawable.device_detail_module_status_circle_connected))
                canLoadImage = true
            }
            data?.connectStatus == 2 -> {    // 无信号
                (llModuleStatusLayout.layoutParams as RelativeLayout.LayoutParams).rightMargin =0
                llModuleStatusLayout.layoutParams.width = 125.dp2Px(this)
                llModuleStatusLayout.tag = 0
                tvModuleStatus.text = "无信号查看帮助"
                tvModuleStatus.setTextColor(Color.parseColor("#F5222D"))
                ivModuleStatus.setImageDrawable(getDrawable(R.drawable.device_detail_module_status_circle_unconnected))
            }
            else -> {
                (llModuleStatusLayout.layoutParams as RelativeLayout.LayoutParams).rightMargin=0
                llModuleStatusLayout.tag = 0
                llModuleStatusLayout.layoutParams.width = 140.dp2Px(this)
                tvModuleStatus.text = "连接失败查看帮助"
                tvModuleStatus.setTextColor(Color.parseColor("#F5222D"))
                ivModuleStatus.setImageDrawable(getDrawable(R.drawable.device_detail_module_status_circle_unconnected))
            }
        }
        // Example: a previous call left mConnectStatus true and this call gets status 2.
        // canLoadImage is false and differs from the stored true, so the dialog shows. A second
        // failure in a row does not show it again, because mConnectStatus is already false.
        if (!canLoadImage && mConnectStatus != canLoadImage) {

            AlertDialog.Builder(this)
                    .setTitle("连接失败")
                    .setMessage("系统连接失败，请查看解决方案")
                    .setPositiveButton("查看") { _, _ ->
                    }
                    .setNegativeButton("知道了") { _, _ ->
                    }
                    .show()
        }
        mConnectStatus = canLoadImage
        // The listener is replaced on every call and captures this call's bean. Once connected, a
        // tap toggles the margin between -56dp and 0 using the tag. In any other state a tap opens
        // the help screen.
        llModuleStatusLayout.setOnClickListener {
            if (data?.connectStatus == 1) {
                // The safe cast treats a missing or non-Int tag as not shifted, so the first tap
                // applies the negative margin.
                if (llModuleStatusLayout.tag as? Int != 1) {
                    (llModuleStatusLayout.layoutParams as ViewGroup.MarginLayoutParams).rightMargin =  -56.dp2Px(this)
                    llModuleStatusLayout.tag = 1
                } else {
                    llModuleStatusLayout.tag = 0
                    (llModuleStatusLayout.layoutParams as ViewGroup.MarginLayoutParams).rightMargin =  0.dp2Px(this)
                }
                // The margin is changed on the existing layout params, so a layout pass must be
                // requested for it to take effect.
                llModuleStatusLayout.requestLayout()
            } else {
                startActivity(ModuleConnectHelpActivity.newIntent(this))
            }
        }
    }

    /**
     * Wires the bottom sheet, the guidance and drawing buttons, and pull-to-refresh. On dismiss
     * the chosen task goes to the worker, the task card redraws, everything reloads, and the
     * switch card is rebuilt against the new current task.
     */
    private fun initEvent() {
        mSwitchProductionBottomDialog.setOnDialogDismissListener {
            mResultType = -1
            // initTaskState runs once straight away and again when the worker's update completes,
            // so the card shows the new task before and after the worker finishes.
            mWorker.updateTaskInfo(it) { initTaskState() }
            initTaskState()
            loadData()
            // The inner it is each waiting order, not the dismissed task. The filter reads the
            // worker's current task, which updateTaskInfo has already been asked to change.
            val taskList = mTaskList.filter {
                (it.workOrderId != mWorker.getCurrentTaskInfo()?.worOrderId)
            }

            if (taskList.isNotEmpty()) {
                setCanChangeTask(taskList[0])// 第一个可切换任务
                findViewById<RelativeLayout>(R.id.ll_switch_num).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.ll_switch_num).visibility = View.GONE
            }
        }
        // 作业指导
        DelayClick(findViewById<Button>(R.id.btnGuidance)).onClick {
            // Opens guidance for the current task's worProcedureId. Without a task it only shows a
            // toast.
            if (mWorker.getCurrentTaskInfo() != null) {
                startActivity(TaskGuidanceActivity.newIntent(this, mWorker.getCurrentTaskInfo()?.worProcedureId))
            } else {
                showToast(this, "当前未选中任务")
            }
        }
        // 查看图纸
        DelayClick(findViewById<LinearLayout>(R.id.llShowDrawing)).onClick {
            // With images present this handler does nothing more. setImage also disables this row
            // when there are no images.
            if (mWorker.getCurrentTaskInfo() != null) {
                // Only warns when the current task has no drawings
                val imageList = mWorker.getCurrentTaskInfo()?.imageList
                if (imageList == null || imageList.isEmpty()) {
                    showToast(this, "未上传设计图纸")
                }
            } else {
                showToast(this, "当前未选中任务")
            }
        }
        // 下拉刷新界面
        findViewById<SwipeRefreshLayout>(R.id.srlRefresh).setOnRefreshListener {
            loadData()
        }
        // Pull-to-refresh is enabled only while the scroll view is at the top, so dragging down
        // inside scrolled content scrolls the view instead of starting a refresh.
        findViewById<ScrollView>(R.id.scrollView).viewTreeObserver.addOnScrollChangedListener {
            findViewById<SwipeRefreshLayout>(R.id.srlRefresh).isEnabled =
                    findViewById<ScrollView>(R.id.scrollView).scrollY == 0
        }
    }

    /**
     * HISTORY_REQUEST is handled before the RESULT_OK check, so returning from the history screen
     * always refreshes the first-inspection state and reloads. The other codes act only on
     * RESULT_OK, and each sets mResultType to -1 before reloading.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == HISTORY_REQUEST) {
            mWorker.getProcedureDetail { success, _, procedure ->
                if (success) {
                    // The button label follows headQcStatus 1, 0 or -1 when qcMethodType is 1. Any
                    // other combination leaves both the task and the label unchanged.
                    if (procedure?.qcMethodType == 1 && procedure.headQcStatus == 1) {
                        mWorker.getCurrentTaskInfo()?.headQcStatus = 1
                        findViewById<Button>(R.id.btn_work).text = "报工"
                    } else if (procedure?.qcMethodType == 1 && procedure.headQcStatus == 0) {
                        mWorker.getCurrentTaskInfo()?.headQcStatus = 0
                        findViewById<Button>(R.id.btn_work).text = "首检中"
                    } else if (procedure?.qcMethodType == 1 && procedure.headQcStatus == -1) {
                        mWorker.getCurrentTaskInfo()?.headQcStatus = -1
                        findViewById<Button>(R.id.btn_work).text = "首检报工"
                    }
                }
            }
            loadData()
        }
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REFRESH_REQUEST -> {
                mResultType = -1
                loadData()
            }
            SWITCH_TASK_REQUEST -> {
                mResultType = -1
                // The returned taskInfo extra becomes the worker's current task. The card redraws
                // now and again once the worker's update completes.
                mWorker.updateTaskInfo(data!!.getParcelableExtra("taskInfo") as MachineTaskEntity?) { initTaskState() }

                initTaskState()
                loadData()
            }
            CODE_AUTOASSIGN_REQUEST -> {
                mResultType = -1
                // A missing intent or extra counts as auto-assign off.
                mAutoWork = data?.getBooleanExtra("autoAssign", false)?:false
                // Disables the fault and work buttons and hides the operate row while auto-assign
                // is on; autoProcessStatus applies the same state again.
                machineErrorStatus(!mAutoWork)
                findViewById<Button>(R.id.btn_work).isEnabled = !mAutoWork
                findViewById<LinearLayout>(R.id.operateBtns).visibility = if (mAutoWork) View.GONE else View.VISIBLE
                autoProcessStatus(mAutoWork)
                loadData()
            }
        }
    }

    /**
     * Reads the extras that newIntent wrote and registers the five callbacks. The callbacks must
     * be in place before loadData runs, or the first results would have no handler.
     */
    private fun initParams() {
        mModuleId = intent.getStringExtra("moduleId")
        mMachineId = intent.getLongExtra("mMachineId", 0L)
        val currentTask: MachineTaskEntity? = intent.getParcelableExtra("currentTask")
        mProcedureId = intent.getLongExtra("procedureId", 0L)

        mWorker.initParam(mMachineId, mModuleId, currentTask)
        mWorker.machineDetailCb = mMachineDetailCb
        mWorker.moduleDetailCb = mModuleDetailCb
        mWorker.processStatisticCb = mProcessStatisticCb
        mWorker.qualifiedStatisticCb = mQualifiedStatisticCb
        mWorker.usedStatisticCb = mUsedStatisticCb
    }

    /**
     * Matches the initial highlights to the default tab and period, and wires the switch card,
     * debug, start/pause, fault and work buttons. The work button is enabled only when a task
     * exists. The fault button stays disabled until checkMachineStatus runs.
     */
    private fun initUI() {
        findViewById<View>(R.id.v_produce_speed_line).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_produce_speed).setTextColor(Color.parseColor("#006FFF"))
        findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.VISIBLE
        findViewById<LineChartView>(R.id.lcv_chart).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_legend).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_chart_hour).setTextColor(Color.parseColor("#006FFF"))

        DelayClick(findViewById<RelativeLayout>(R.id.ll_switch_num)).onClick {
            refreshTaskDialog()
        }

        findViewById<Button>(R.id.btn_work_down).isEnabled = false
        // 作业按钮
        findViewById<Button>(R.id.btn_work).isEnabled = false
        // With no task the setting item is hidden, if the menu exists yet, and the fault button is
        // disabled. With a task the setting item is shown.
        if (mWorker.currentTaskInfo == null) {
            findViewById<Button>(R.id.btn_work).isEnabled = false
            processFrequencyStatus(false)
            machineErrorStatus(false)
        } else {
            findViewById<Button>(R.id.btn_work).isEnabled = true
            processFrequencyStatus(true)
        }

        // 调试工具
        DelayClick(findViewById<Button>(R.id.debugStopBtn)).onClick {
            when (mWorker.machineDetail?.machineStatus) {
                1, 2, 3 -> {
                    updateMachineStatus(0)
                }
                0, 4 -> {
                    updateMachineStatus(1)
                }
            }
        }

        // Requests status 2 from 0, 1, 3 or 4, and status 3 from 2. With no machine detail nothing
        // happens.
        DelayClick(findViewById<Button>(R.id.startPauseBtn)).onClick {
            when (mWorker.machineDetail?.machineStatus) {
                0, 1, 3, 4 -> {
                    updateMachineStatus(2)
                }
                2 -> {
                    updateMachineStatus(3)
                }
            }
        }

        //end调试工具
        // 异常按钮
        DelayClick(findViewById<Button>(R.id.btn_work_down)).onClick { updateMachineStatus(4) }
        // 作业按钮
        DelayClick(findViewById<Button>(R.id.btn_work)).onClick {
            // Blocks repeat taps. The branch that starts a screen re-enables the button 2000ms
            // later, and the confirmation branch re-enables it at once.
            findViewById<Button>(R.id.btn_work).setCanClick(false)
            when {
                mWorker.currentTaskInfo == null -> {
                    mWorker.currentTaskInfo?.let { task ->
                        removeAllObserver<Any>()
                        TaskPrepareActivity.getIntent(
                            this,
                            task.workOrderNumberId,
                            task.itemId,
                            task.itemSkuId
                        )?.let {
                            findViewById<Button>(R.id.btn_work).postDelayed({
                                findViewById<Button>(R.id.btn_work).setCanClick(true)
                            }, 2000)
                            startActivity(it)
                        }
                    }
                }
                // A status other than 0 or 3 opens task preparation, passing the task id; this
                // includes a null machine detail. A status of 0 or 3 falls to the next branch and
                // asks to set status 2.
                mWorker.machineDetail?.machineStatus != 0 && mWorker.machineDetail?.machineStatus != 3 -> {
                    mWorker.currentTaskInfo?.let { task ->
                        removeAllObserver<Any>()
                        TaskPrepareActivity.getIntent(this, task.workOrderNumberId, task.itemId, task.itemSkuId, task.id)?.let {
                            findViewById<Button>(R.id.btn_work).postDelayed({
                                findViewById<Button>(R.id.btn_work).setCanClick(true)
                            }, 2000)
                            startActivity(it)
                        }
                    }
                }
                else -> {
                    mWorker.currentTaskInfo?.let {
                        findViewById<Button>(R.id.btn_work).setCanClick(true)
                        updateMachineStatus(2)
                    }
                }
            }
        }
    }

    /**
     * Shows the bottom sheet with every order except the current one and puts the first of them on
     * the switch card. With none, the tap does nothing.
     */
    private fun refreshTaskDialog() {

        val switchableTasks = mTaskList.filterNot { it.workOrderId == mWorker.currentTaskInfo?.worOrderId }
        if (switchableTasks.isNotEmpty()) {
            mSwitchProductionBottomDialog.setData(switchableTasks.toMutableList())
            mSwitchProductionBottomDialog.show(supportFragmentManager, "switchProduction")
            setCanChangeTask(switchableTasks[0])
        }
    }

    /**
     * Fills the switch card from one waiting order. Progress reads jbkQuantity/totalQuantity, the
     * product line is code|name, and both plan times are multiplied by 1000 before being formatted
     * with MM.dd HH:mm.
     */
    @SuppressLint("SetTextI18n")
    private fun setCanChangeTask(machineOrderInfo: MachineOrderInfo) {
        findViewById<TextView>(R.id.tv_switch_num).text = machineOrderInfo.workOrderNumber
        findViewById<TextView>(R.id.tvProgress).text = "${formatDecimal(machineOrderInfo.jbkQuantity)}/${formatDecimal(machineOrderInfo.totalQuantity)}"
        findViewById<TextView>(R.id.tvProductionName).text = "${machineOrderInfo.item?.code}|${machineOrderInfo.item?.name}"
        findViewById<TextView>(R.id.tvTime).text =
            formatTime(machineOrderInfo.planStartTime * 1000, "MM.dd HH:mm") + " - " + formatTime(machineOrderInfo.planEndTime * 1000, "MM.dd HH:mm")

    }

    /**
     * 设备异常
     */
    private fun machineErrorStatus(enable: Boolean) {
        findViewById<Button>(R.id.btn_work_down).isEnabled = enable
        if (enable) {
            findViewById<Button>(R.id.btn_work_down).setTextColor(Color.parseColor("#FFF5222D"))
        } else {
            findViewById<Button>(R.id.btn_work_down).setTextColor(Color.parseColor("#FFEEEEEE"))
        }


    }

    /**
     * 工序变频
     */
    private fun processFrequencyStatus(enable: Boolean) {
        mSettingItem?.setVisible(enable)
    }

    /**
     * 自动变频
     */
    private fun autoProcessStatus(start: Boolean) {
        machineErrorStatus(!start)
        findViewById<Button>(R.id.btn_work).isEnabled = !start
        findViewById<LinearLayout>(R.id.operateBtns).visibility = if (start) View.GONE else View.VISIBLE
    }


    /**
     * Posts one tick. The runnable re-posts itself, so this should only run once per chain.
     */
    private fun startRefreshTime() {
        mRefreshHandler.postDelayed(refreshStateTimeRunnable, 1000)
    }

    /**
     * Posts the next data refresh 60 seconds from now. refreshTimerRunnable calls this again after
     * each load.
     */
    private fun startRefresh() {
        mRefreshHandler.postDelayed(refreshTimerRunnable, 1000 * 60)
    }

    /**
     * Removes both chains. This runs from onDestroy so no tick or reload touches the views after
     * the screen is gone.
     */
    private fun endRefresh() {
        mRefreshHandler.removeCallbacks(refreshTimerRunnable)
        mRefreshHandler.removeCallbacks(refreshStateTimeRunnable)
    }


    /**
     * Redraws the current task card from the worker's task, updates the switch card when another
     * order exists, refreshes the module counters and sets the work button label. With no task,
     * the card is hidden but the counters and label still update.
     */
    private fun initTaskState() {
        val canChangeTaskList =
                mTaskList.filter {
                    it.workOrderId != mWorker.currentTaskInfo?.worOrderId
                }
        // When every order is the current one, the switch card keeps its old text. Its visibility
        // is handled elsewhere.
        if (canChangeTaskList.isNotEmpty()) {
            setCanChangeTask(canChangeTaskList[0])
        }
        if (mWorker.currentTaskInfo != null) {
            llCurrentTaskLayout.visibility = View.VISIBLE
            tvOrderNumAndName.text = mWorker.currentTaskInfo?.worOrderNumber
            tvPlanCount.text = mWorker.currentTaskInfo?.totalQuantity.formatDecimal()
            tvUnit.text = mWorker.currentTaskInfo?.unit
            tvProductionCodeAndName.text =
                    StringBuilder()
                            .append(mWorker.currentTaskInfo?.itemCode)
                            .append(" | ")
                            .append(mWorker.currentTaskInfo?.itemName)
                            .toString()
            tvDeadLineTime.text =
                    mWorker.currentTaskInfo?.planStartTime.formatRelativeTime(
                            mWorker.currentTaskInfo?.planEndTime,
                            isDateTime = (mWorker.currentTaskInfo?.useDateHour == 1)
                    )
            tvDeadLineTime.setTextColor(
                    this.getRelativeTimeTextColor(
                            mWorker.currentTaskInfo?.planStartTime,
                            mWorker.currentTaskInfo?.planEndTime,
                            isDateTime = (mWorker.currentTaskInfo?.useDateHour == 1)
                    )
            )
            val attrs = formatAttributesNew(this, mWorker.currentTaskInfo?.itemAttribute)
            if (attrs.isNotBlank()) {
                lineAttrs.visibility = View.VISIBLE
                tvAttris.visibility = View.VISIBLE
                tvAttris.text = attrs
            } else {
                lineAttrs.visibility = View.GONE
                tvAttris.visibility = View.GONE
            }
            // A null comment counts as not blank, so the rows show with empty text. Only blank
            // text hides them. setImage, called just below, applies the same rule.
            if (mWorker.currentTaskInfo?.comments?.isBlank() != true) {
                lineComments.visibility = View.VISIBLE
                tvComments.visibility = View.VISIBLE
                tvComments.text = mWorker.currentTaskInfo?.comments
            } else {
                lineComments.visibility = View.GONE
                tvComments.visibility = View.GONE
            }
            setImage()
        } else {
            llCurrentTaskLayout.visibility = View.GONE
        }
        refreshModuleData()
        // A -1 status shows the first-inspection report label, 0 shows the in-progress label, and
        // anything else, or a qcMethodType other than 1, shows the plain report label.
        if (mWorker.currentTaskInfo?.qcMethodType == 1 &&
                        mWorker.currentTaskInfo?.headQcStatus == -1
        ) {
            btn_work.text = "首检\n报工"
        } else if (mWorker.currentTaskInfo?.qcMethodType == 1 &&
                        mWorker.currentTaskInfo?.headQcStatus == 0
        ) {
            // 首检中
            btn_work.text = "首检\n中"
        } else {
            btn_work.text = "报工"
        }
    }

    /**
     * Shows module quantity over total production, with a null quantity shown as zero. The
     * defective rate is defectiveQuantity / quantity, rounded half up to lengthOfQuantity
     * decimals, times 100. Example with a scale of 2: 3 / 40 = 0.075, which rounds to 0.08 and
     * becomes 8. A zero or null quantity shows "0" and skips the division.
     */
    private fun refreshModuleData() {
        tv_total_quantity.text =
                "${(mWorker.moduleDetail?.quantity ?: BigDecimal.ZERO).formatDecimal()}/${mWorker.moduleDetail?.totalProductionNumber.formatDecimal()}"
        if (mWorker.moduleDetail?.quantity != null) {
            if (mWorker.moduleDetail?.quantity?.toDouble() == 0.0) {
                tvDefective.text = "0"
            } else {
                tvDefective.text =
                        ((mWorker.currentTaskInfo?.defectiveQuantity)?.divide(
                                        mWorker.moduleDetail?.quantity,
                                        SystemConfigHelper.lengthOfQuantity,
                                        BigDecimal.ROUND_HALF_UP
                                )
                                        ?.times(BigDecimal(100)))
                                .formatDecimal()
            }
        } else {
            tvDefective.text = "0"
        }
        tvProductivity.text =
                mWorker.moduleDetail?.productionSpeed.formatDecimal().toString()
    }

    /**
     * Shows up to three drawing thumbnails, taken in list order. All three are made visible first,
     * so thumbnails hidden by an earlier, shorter list reappear. With two images the third is
     * hidden; with one, the second and third are hidden. An empty or null list hides all three and
     * disables the drawing row.
     */
    private fun setImage() {
        if (!mWorker.currentTaskInfo?.imageList.isNullOrEmpty()) {
            llShowDrawing.isEnabled = true
            // The !! cannot fail here because the check above proved the list is non-empty.
            val imageList = mWorker.currentTaskInfo?.imageList!!
            // 只显示三张图片
            ivDrawing1.visibility = View.VISIBLE
            ivDrawing2.visibility = View.VISIBLE
            ivDrawing3.visibility = View.VISIBLE
            if ((mWorker.currentTaskInfo?.imageList?.size ?: 0) >= 3) {
                ivDrawing1.setImage(imageList[0].url)
                ivDrawing2.setImage(imageList[1].url)
                ivDrawing3.setImage(imageList[2].url)
            } else if ((mWorker.currentTaskInfo?.imageList?.size ?: 0) == 2) {
                ivDrawing1.setImage(imageList[0].url)
                ivDrawing2.setImage(imageList[1].url)
                ivDrawing3.visibility = View.GONE
            } else {
                ivDrawing1.setImage(imageList[0].url)
                ivDrawing2.visibility = View.GONE
                ivDrawing3.visibility = View.GONE
            }
        } else {
            ivDrawing1.visibility = View.GONE
            ivDrawing2.visibility = View.GONE
            ivDrawing3.visibility = View.GONE
            llShowDrawing.isEnabled = false
        }
        // The comment rows show for null text and hide only for blank text, the same rule as
        // initTaskState.
        if (mWorker.currentTaskInfo?.comments?.isBlank() == true) {
            tvComments.visibility = View.GONE
            lineComments.visibility = View.GONE
        } else {
            tvComments.visibility = View.VISIBLE
            lineComments.visibility = View.VISIBLE
            tvComments.text = mWorker.currentTaskInfo?.comments
        }
    }

    /**
     * Re-enables the fault button, shows both debug buttons, then sets labels from machineStatus.
     * Status 1 hides the stop button, status 0 hides start/pause, and status 4 disables the fault
     * button again. An unknown or null status keeps the previous labels. Last, the operate row is
     * hidden and the fault button disabled when the detail's status is 2 or auto-assign is on.
     */
    private fun checkMachineStatus() {
        machineErrorStatus(true)
        startPauseBtn.visibility = View.VISIBLE
        debugStopBtn.visibility = View.VISIBLE
        // Machine status: 0 stopped, 1 debugging, 2 producing, 3 paused, 4 error
        when (mWorker.getMachineDetail()?.machineStatus) {
            // Labels are set on every refresh because the same two buttons serve every state.
            0 -> {
                debugStopBtn.text = "调机"
                startPauseBtn.visibility = View.GONE
            }
            1 -> {
                debugStopBtn.text = "停止"
                debugStopBtn.visibility = View.GONE
                startPauseBtn.text = "生产"
            }
            2 -> {
                debugStopBtn.text = "停止"
                startPauseBtn.text = "暂停"
            }
            3 -> {
                debugStopBtn.text = "停止"
                startPauseBtn.text = "生产"
            }
            4 -> {
                debugStopBtn.text = "调机"
                startPauseBtn.text = "生产"
                machineErrorStatus(false)
            }
        }
        if (mWorker.getMachineDetail()?.status != 2 && !mAutoWork) {
            operateBtns.visibility = View.VISIBLE
        } else {
            operateBtns.visibility = View.GONE
            machineErrorStatus(false)
        }
    }

    /**
     * Maps the requested status to its confirmation text. Any other value gives an empty message.
     * The worker sends the change only when the dialog's confirm action runs.
     */
    private fun updateMachineStatus(status: Int) {
        val content = when (status) {
            0 -> {
                "确定设置当前设备为停机状态吗？"
            }
            1 -> {
                "确定设置当前设备为调机状态吗？"
            }
            2 -> {
                "确定设置当前设备为生产状态吗？"
            }
            3 -> {
                "确定设置当前设备为暂停状态吗？"
            }
            4 -> {
                "确定设置当前设备为故障状态吗？"
            }
            else -> ""
        }
        commitConfirmDlg.show(content) {
            mWorker.updateMachineStatus(status)
        }
    }

    /**
     * The module detail and first-inspection checks run only when a task exists. Without a module
     * id the badge is drawn as failed without a request. The three statistic series and the
     * machine status are requested every time. Called from onCreate, the one-minute loop,
     * pull-to-refresh, the switch dialog and returned results.
     */
    private fun loadData() {
        if (mWorker.getCurrentTaskInfo() != null) {
            if (mModuleId.isNullOrBlank()) {
                initModuleStatus(null)
            } else {
                mWorker.getModuleMachineDetail()
            }
            // Polling of the procedure detail stops once headQcStatus reaches 1, so the completion
            // toast shows only on the refresh where the status first changes to 1.
            if (mWorker.getCurrentTaskInfo()?.qcMethodType == 1 && mWorker.getCurrentTaskInfo()?.headQcStatus != 1) {
                mWorker.getProcedureDetail { isSuccess, _, detail ->
                    srlRefresh.isRefreshing = false
                    if (isSuccess) {
                        if (detail?.qcMethodType == 1 && detail.headQcStatus == 1) {
                            mWorker.getCurrentTaskInfo()?.headQcStatus = 1
                            btn_work.text = "报工"
                            showToast(this, "首检完成，请继续生产")
                        } else if (detail?.qcMethodType == 1 && detail.headQcStatus == 0) {
                            mWorker.getCurrentTaskInfo()?.headQcStatus = 0
                            btn_work.text = "首检中"
                        }
                    }
                }
            }
        }
        mWorker.getAutoProduceSpeed()
        mWorker.getQualifiedStatistic()
        mWorker.getUsedStatistic()
        mWorker.getDetailMachineStatus()
    }

	/**
	 * Resets the timer to the machine's continueTime, or 0 if it is missing. Sets the header
	 * background, shows the debug icon only for status 1 and the wave only for status 2. Shows
	 * producedNum / totalQuantity × 100. Also reloads mAutoWork from the module detail, overriding
	 * any value returned by the auto-assign screen.
	 */
	private fun initDeviceStatus() {
        mContinueTime = mWorker.getMachineDetail()?.continueTime ?: 0
        wave.visibility = View.INVISIBLE
        ivDebugStatus.visibility = View.GONE
        when (mWorker.getMachineDetail()?.machineStatus) {
            0 -> {
                rl_device_state.setBackgroundResource(R.drawable.machine_header_downtime_bg)
            }
            1 -> {
                ivDebugStatus.visibility = View.VISIBLE
                rl_device_state.setBackgroundResource(R.drawable.machine_header_debug_bg)

            }
            2 -> {
                wave.visibility = View.VISIBLE
                rl_device_state.setBackgroundResource(R.drawable.machine_header_bg)

            }
            3 -> {
                rl_device_state.setBackgroundResource(R.drawable.machine_header_bg)
            }
            4 -> {
                rl_device_state.setBackgroundResource(R.drawable.machine_header_error_bg)
            }
        }
        // A zero total shows "0" instead of dividing.
        tv_quantity.text = if (mWorker.getCurrentTaskInfo()?.totalQuantity?.toDouble() == 0.0) {
            "${"0"}"
        } else {
            // divide with only a RoundingMode keeps producedNum's scale, so 30.00 / 40 gives 0.75
            // and the label gets 75.00 before formatDecimal.
            val qualified = mWorker.getCurrentTaskInfo()?.producedNum?.divide(mWorker.getCurrentTaskInfo()?.totalQuantity, RoundingMode.HALF_UP)?.multiply(BigDecimal(100))
            "${formatDecimal(qualified)}"
        }
        mAutoWork = mWorker.getModuleDetail()?.hasAutoJbk == 1
        autoProcessStatus(mAutoWork)
    }
	

    /**
     * The parts are not zero-padded, and a zero part prints as 00. For example, 3600 gives 1:00:00
     * and 90 gives 1:30. A null value gives 00:00.
     */
    private fun getStateTime(second: Long?): String {
        if (second == null) return "00:00"
        val h = second / 3600
        val m = second % 3600 / 60
        val s = second % 60
        val hour = if (h > 0) "$h" else "00"
        val minutes = if (m > 0) "$m" else "00"
        val seconds = if (s > 0) "$s" else "00"
        return if (h > 0) {
            "$hour:$minutes:$seconds"
        } else {
            "$minutes:$seconds"
        }
    }
	

    /**
     * Wires two rows of tabs. The period tabs highlight themselves, set chartLabel and redraw. The
     * statistic tabs move the highlight and underline, set mStatisticType, then choose between the
     * empty panel and the chart. The last three statistic tabs always show the panel.
     */
    private fun initChartView() {
        findViewById<TextView>(R.id.tv_chart_hour).setOnClickListener {
            findViewById<TextView>(R.id.tv_chart_hour).setTextColor(Color.parseColor("#006FFF"))
            findViewById<TextView>(R.id.tv_chart_day).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_week).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_month).setTextColor(Color.parseColor("#333333"))

            // The period keys here must match the branches in updateChartView exactly, or nothing
            // is plotted.
            chartLabel = "时"
            updateChartView()
        }

        findViewById<TextView>(R.id.tv_chart_day).setOnClickListener {
            findViewById<TextView>(R.id.tv_chart_hour).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_day).setTextColor(Color.parseColor("#006FFF"))
            findViewById<TextView>(R.id.tv_chart_week).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_month).setTextColor(Color.parseColor("#333333"))

            chartLabel = "日"
            updateChartView()
        }

        findViewById<TextView>(R.id.tv_chart_week).setOnClickListener {
            findViewById<TextView>(R.id.tv_chart_hour).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_day).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_week).setTextColor(Color.parseColor("#006FFF"))
            findViewById<TextView>(R.id.tv_chart_month).setTextColor(Color.parseColor("#333333"))

            chartLabel = "周"
            updateChartView()
        }

        findViewById<TextView>(R.id.tv_chart_month).setOnClickListener {
            findViewById<TextView>(R.id.tv_chart_hour).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_day).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_week).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tv_chart_month).setTextColor(Color.parseColor("#006FFF"))

            chartLabel = "月"
            updateChartView()
        }

        findViewById<TextView>(R.id.tv_produce_speed).setOnClickListener {
            findViewById<TextView>(R.id.tv_produce_speed).setTextColor(Color.parseColor("#006FFF"))
            findViewById<View>(R.id.v_produce_speed_line).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_defective_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_defective_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_state_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvLossAnalysis).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_loss_analysis_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvBugStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_bug_statistic_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvOeeStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_oee_statistic_line).visibility = View.INVISIBLE

            mStatisticType = CHART_TYPE_PRODUCTION_SPEED
            findViewById<TextView>(R.id.tvChartLabel).text = "生产数量"
            // Uses the production lists to decide whether to show the empty panel before
            // redrawing.
            if (isChartEmpty(processHour, processDay, processWeek, processMonth)) {
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.GONE
                findViewById<LineChartView>(R.id.lcv_chart).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_legend).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.VISIBLE
                findViewById<LineChartView>(R.id.lcv_chart).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_legend).visibility = View.VISIBLE
                updateChartView()
            }
        }

        findViewById<TextView>(R.id.tv_defective_rate).setOnClickListener {
            findViewById<TextView>(R.id.tv_produce_speed).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_produce_speed_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_defective_rate).setTextColor(Color.parseColor("#006FFF"))
            findViewById<View>(R.id.v_defective_rate_line).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_state_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvLossAnalysis).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_loss_analysis_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvBugStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_bug_statistic_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvOeeStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_oee_statistic_line).visibility = View.INVISIBLE

            mStatisticType = CHART_TYPE_QUALIFIED_RATE
            findViewById<TextView>(R.id.tvChartLabel).text = "合格率"
            // Uses the qualified lists to decide whether to show the empty panel before redrawing.
            if (isChartEmpty(qualifiedHour, qualifiedDay, qualifiedWeek, qualifiedMonth)) {
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.GONE
                findViewById<LineChartView>(R.id.lcv_chart).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_legend).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.VISIBLE
                findViewById<LineChartView>(R.id.lcv_chart).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_legend).visibility = View.VISIBLE
                updateChartView()
            }
        }

        findViewById<TextView>(R.id.tv_state_rate).setOnClickListener {
            findViewById<TextView>(R.id.tv_produce_speed).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_produce_speed_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_defective_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_defective_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_state_rate).setTextColor(Color.parseColor("#006FFF"))
            findViewById<View>(R.id.v_state_rate_line).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvLossAnalysis).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_loss_analysis_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvBugStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_bug_statistic_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvOeeStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_oee_statistic_line).visibility = View.INVISIBLE

            mStatisticType = CHART_TYPE_USED_RATE
            findViewById<TextView>(R.id.tvChartLabel).text = "设备利用率"
            // Uses the utilization lists to decide whether to show the empty panel before
            // redrawing.
            if (isChartEmpty(usedHour, usedDay, usedWeek, usedMonth)) {
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.GONE
                findViewById<LineChartView>(R.id.lcv_chart).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_legend).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.VISIBLE
                findViewById<LineChartView>(R.id.lcv_chart).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_legend).visibility = View.VISIBLE
                updateChartView()
            }
        }

        findViewById<TextView>(R.id.tvLossAnalysis).setOnClickListener {
            findViewById<TextView>(R.id.tv_produce_speed).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_produce_speed_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_defective_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_defective_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_state_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvLossAnalysis).setTextColor(Color.parseColor("#006FFF"))
            findViewById<View>(R.id.v_state_loss_analysis_line).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvBugStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_bug_statistic_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvOeeStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_oee_statistic_line).visibility = View.INVISIBLE

            // No series exists for this tab, so it only switches the chart area to the
            // ll_defective_rate panel.
            mStatisticType = CHART_TYPE_STATE_RATE_ANALYSIS
            findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.GONE
            findViewById<LineChartView>(R.id.lcv_chart).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_legend).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tvBugStatistics).setOnClickListener {
            findViewById<TextView>(R.id.tv_produce_speed).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_produce_speed_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_defective_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_defective_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_state_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvLossAnalysis).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_loss_analysis_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvBugStatistics).setTextColor(Color.parseColor("#006FFF"))
            findViewById<View>(R.id.v_state_bug_statistic_line).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvOeeStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_oee_statistic_line).visibility = View.INVISIBLE

            // Same panel switch as the loss tab, with no chart data loaded.
            mStatisticType = CHART_TYPE_STATE_BUG_STATISTICS
            findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.GONE
            findViewById<LineChartView>(R.id.lcv_chart).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_legend).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tvOeeStatistics).setOnClickListener {
            findViewById<TextView>(R.id.tv_produce_speed).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_produce_speed_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_defective_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_defective_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_state_rate).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_rate_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvLossAnalysis).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_loss_analysis_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvBugStatistics).setTextColor(Color.parseColor("#333333"))
            findViewById<View>(R.id.v_state_bug_statistic_line).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvOeeStatistics).setTextColor(Color.parseColor("#006FFF"))
            findViewById<View>(R.id.v_state_oee_statistic_line).visibility = View.VISIBLE

            // Same panel switch as the loss tab, with no chart data loaded.
            mStatisticType = CHART_TYPE_OEE_STATISTICS
            findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_defective_rate).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_time_choose).visibility = View.GONE
            findViewById<LineChartView>(R.id.lcv_chart).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_legend).visibility = View.GONE
        }
    }

    /**
     * Returns false at the first value above zero in any list. All-zero, negative-only and empty
     * lists all count as empty.
     */
    private fun isChartEmpty(
            hour: List<BigDecimal>,
            day: List<BigDecimal>,
            week: List<BigDecimal>,
            month: List<BigDecimal>
    ): Boolean {
        hour.forEach {
            if (it.toDouble() > 0) return false
        }
        day.forEach {
            if (it.toDouble() > 0) return false
        }
        week.forEach {
            if (it.toDouble() > 0) return false
        }
        month.forEach {
            if (it.toDouble() > 0) return false
        }
        return true
    }

    /**
     * Copies the selected tab's four lists; tabs 3 to 5 leave them empty. It builds the x labels
     * for the current period, plots points at x = 0, 1, 2 and so on, labels the y axis only at 0
     * and the series maximum, and sets the viewport.
     */
    private fun updateChartView() {
        val hourList = ArrayList<BigDecimal>()
        val dayList = ArrayList<BigDecimal>()
        val weekList = ArrayList<BigDecimal>()
        val monthList = ArrayList<BigDecimal>()
        when (mStatisticType) {
            CHART_TYPE_PRODUCTION_SPEED -> {
                hourList.addAll(processHour)
                dayList.addAll(processDay)
                weekList.addAll(processWeek)
                monthList.addAll(processMonth)
            }
            CHART_TYPE_QUALIFIED_RATE -> {
                hourList.addAll(qualifiedHour)
                dayList.addAll(qualifiedDay)
                weekList.addAll(qualifiedWeek)
                monthList.addAll(qualifiedMonth)

            }
            CHART_TYPE_USED_RATE -> {
                hourList.addAll(usedHour)
                dayList.addAll(usedDay)
                weekList.addAll(usedWeek)
                monthList.addAll(usedMonth)
            }
        }
        //图表数据
        val pointValueList = ArrayList<PointValue>()
        //坐标轴
        val axisY = Axis().setHasLines(false)
        val axisX = Axis()
        //x轴刻度点
        val axisValuesListX = ArrayList<AxisValue>()
        //y轴刻度点
        val axisValuesListY = ArrayList<AxisValue>()
        axisX.values = axisValuesListX
        axisY.values = axisValuesListY
        //x 轴分割线颜色
        axisX.lineColor = Color.parseColor("#999999")
        axisX.textColor = Color.parseColor("#666666")
        axisY.textColor = Color.parseColor("#666666")
        axisX.textSize = 12
        axisX.typeface = Typeface.DEFAULT
        axisX.setHasTiltedLabels(false)
        axisX.setHasLines(false)
        axisY.setHasLines(true)
        axisY.setHasSeparationLine(false)
        axisY.setInside(true)
        axisX.setHasSeparationLine(false)
        axisX.setInside(false)
        // Maximum of the plotted period, or zero. It becomes both the top of the viewport and the
        // upper y limit.
        var yMax = BigDecimal.ZERO
        //Y轴刻度：最小值与最大值
        fun initValueY(max: BigDecimal?, min: BigDecimal) {
            axisValuesListY.add(AxisValue(min.toFloat()).setLabel(min.toPlainString()))
            if (max != null && max > min) {
                axisValuesListY.add(AxisValue(max.toFloat()).setLabel(max.toPlainString()))
            }
        }
        when (chartLabel) {
            "时" -> {
                // Hour labels begin at the hour after now and end at the current hour. At 14:00
                // they run 15 to 23, then 0 to 14, for 24 labels. Points read hourList indices 0
                // to 23 whenever the list is non-empty.
                yMax = hourList.maxOrNull() ?: BigDecimal.ZERO
                initValueY(hourList.maxOrNull(), BigDecimal.ZERO)
                val time = Calendar.getInstance()
                val hour = time.get(Calendar.HOUR_OF_DAY)
                var offset = 0
                // At hour 23 the labels run from 0 up to one less than hourList's size, instead of
                // the rotated order.
                if (hour == 23) {
                    for (i in 0 until hourList.size) {
                        axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("$i" + "时    "))
                    }
                } else {
                    for (i in hour + 1..23) {
                        axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("$i" + "时    "))
                    }
                    for (i in 0..hour)
                        axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("$i" + "时    "))
                }
                if (hourList.isNotEmpty()) {
                    for (i in 0..23) {
                        val value = hourList[i].toFloat()
                        pointValueList.add(PointValue(i.toFloat(), value))
                    }
                }
            }
            "日" -> {
                yMax = dayList.maxOrNull() ?: BigDecimal.ZERO
                initValueY(dayList.maxOrNull(), BigDecimal.ZERO)
                var offset = 0
                for (i in 29 downTo 0) {
                    // getDay(-29) through getDay(0) give 30 day-of-month numbers ending with
                    // today, oldest on the left.
                    val day = getDay(-i)
                    axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("$day" + "日    "))
                }
                for (i in 0 until minOf(30, dayList.size)) {
                    // dayList supplies up to 30 values, oldest first. Index 0 lines up with the
                    // label for 29 days ago.
                    val value = dayList[i].toFloat()
                    pointValueList.add(PointValue(i.toFloat(), value))
                }
            }
            "周" -> {
                yMax = weekList.maxOrNull() ?: BigDecimal.ZERO
                initValueY(weekList.maxOrNull(), BigDecimal.ZERO)
                var offset = 0
                // This gives 13 labels ending at the current week of the year. weekList supplies
                // up to 13 values, oldest first.
                for (i in 12 downTo 0) {
                    val weekCal = Calendar.getInstance()
                    weekCal.add(Calendar.WEEK_OF_YEAR, -i)
                    axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("${weekCal.get(Calendar.WEEK_OF_YEAR)}" + "周    "))
                }
                for (i in 0 until minOf(13, weekList.size)) {
                    val value = weekList[i].toFloat()
                    pointValueList.add(PointValue(i.toFloat(), value))
                }
            }
            "月" -> {
                yMax = monthList.maxOrNull() ?: BigDecimal.ZERO
                initValueY(monthList.maxOrNull(), BigDecimal.ZERO)
                // Labels start at the month after the current one and end with the current month,
                // numbered 1 to 12. With MONTH = 4, the labels are 6 to 12, then 1 to 5. With
                // MONTH = 11, they are 1 to 12.
                val month = Calendar.getInstance().get(Calendar.MONTH) //0-11
                var offset = 0
                if (month == 11)
                    for (i in 1..12) {
                        axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("$i" + "月    "))
                    }
                else {
                    for (i in month + 2..12) {
                        axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("$i" + "月    "))
                    }

                    for (i in 1..month + 1)
                        axisValuesListX.add(AxisValue(offset++.toFloat()).setLabel("$i" + "月    "))
                }

                // monthList supplies up to 12 values, oldest first, to match the labels.
                for (i in 0 until minOf(12, monthList.size)) {
                    val value = monthList[i].toFloat()
                    pointValueList.add(PointValue(i.toFloat(), value))
                }
            }
        }
        //创建直线集合
        val lines = ArrayList<Line>()
        //创建直线
        val line = Line(pointValueList)
        //设置折线的颜色
        line.setColor(Color.parseColor("#006FFF"))
        //设置折线的宽度
        line.setStrokeWidth(1)
        //曲线是否填充
        line.setFilled(false)
        //曲线是否平滑，即是曲线还是折线
        line.setCubic(false)
        //节点颜色
        line.setPointColor(Color.parseColor("#006FFF"))
        //节点大小
        line.setPointRadius(5)
        //线上面的文字是否显示
        line.setHasLabels(true)
        //是否显示线
        line.setHasLines(true)
        //是否显示点
        line.setHasPoints(true)
        //点的形状为圆
        line.setShape(ValueShape.CIRCLE)
        //设置线上的数据是否只有选中的时候才显示
        line.setHasLabelsOnlyForSelected(false)
        //把线加到直线集合
        lines.add(line)
        //创建图标数据,把直线集合传递给图标数据
        val data = LineChartData(lines)
        //Y轴加到图表数据上
        data.axisYLeft = axisY
        //X轴加到图表数据上
        data.axisXBottom = axisX
        data.baseValue = 20f
        // Set background for data values - labels.
        data.isValueLabelBackgroundAuto = false
        data.valueLabelBackgroundColor = Color.BLUE
        data.isValueLabelBackgroundEnabled = false
        data.setValueLabelsTextColor(Color.BLACK)
        data.valueLabelTextSize = 15
        data.setValueLabelTypeface(Typeface.MONOSPACE)

        findViewById<LineChartView>(R.id.lcv_chart).lineChartData = data
        findViewById<LineChartView>(R.id.lcv_chart).isZoomEnabled = true
        findViewById<LineChartView>(R.id.lcv_chart).isInteractive = true

        //图标缩放形式
        findViewById<LineChartView>(R.id.lcv_chart).zoomType = ZoomType.HORIZONTAL_AND_VERTICAL

        // The starting window shows x from -1 to 8, which is about nine slots, and y from 0 to
        // yMax. The maximum viewport extends x to the number of points, so with 30 daily points
        // the user can scroll out to x = 30. When yMax is zero, the top and bottom are both 0.
        val v = findViewById<LineChartView>(R.id.lcv_chart).getMaximumViewport()
        //可视区域
        val myViewport = Viewport(v)
        myViewport.left = -1f
        val left = myViewport.left
        myViewport.right = 8f
        myViewport.bottom = 0f
        myViewport.top = yMax.toFloat()
        findViewById<LineChartView>(R.id.lcv_chart).maximumViewport = Viewport(left, yMax.toFloat(), pointValueList.size.toFloat(), 0f)
        findViewById<LineChartView>(R.id.lcv_chart).currentViewport = myViewport
    }


    /**
     * Returns the day-of-month number for today shifted by distance days. Calendar is lenient by
     * default, so a day below 1 rolls into the previous month. On the 3rd, a distance of -5 sets
     * day -2, which after a 31-day month becomes the 29th.
     */
    private fun getDay(distance: Int): Int {
        val dateFormat = SimpleDateFormat("dd")
        val date = java.util.Date()
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + distance);
        var date1: Date? = null
        try {
            // Formats with dd and parses the text back, so the result is the same two-digit day
            // that the final format and parseInt turn into an Int.
            date1 = dateFormat.parse(dateFormat.format(calendar.time));
        } catch (e: ParseException) {
            e.printStackTrace();
        }
        val format = dateFormat.format(date1);
        return Integer.parseInt(format)
    }

    /**
     * Anchors the popup to the toolbar at its end. Both items need a current task; without one
     * they show a toast. The history screen is started with HISTORY_REQUEST so onActivityResult
     * refreshes the first-inspection state. snWorkReport true is passed as 1.
     */
    private fun initMorePop() {
        mPopupMenu = NCPopupMenu(
                this, findViewById<Toolbar>(R.id.deviceDetailToolbar), Gravity.END
        )
        mPopupMenu?.inflateMenu(R.menu.menu_machine_detail_new)
        mPopupMenu?.setOnMenuItemClickListener {

            if (mWorker.getCurrentTaskInfo() == null) {
                showToast(this, "当前暂无任务")
                return@setOnMenuItemClickListener
            }

            when (it.itemId) {
                R.id.iAssignRecord -> startActivityForResult(
                        ProcessTaskHistoryActivity.newIntent(
                                this,
                                mWorker.getCurrentTaskInfo()?.worPtId,
                                mWorker.getCurrentTaskInfo()?.unit,
                                if (mWorker.getCurrentTaskInfo()?.snWorkReport == true) 1 else 0,
                                false
                        ),
                        HISTORY_REQUEST

                )

                // Opens the operation record for this machine with the task's procedure and
                // worPtId.
                R.id.iOperatorRecord -> {
                    startActivity(
                            ProcedureMachineOperateRecordActivity.newIntent(
                                    this,
                                    mMachineId,
                                    mWorker.getCurrentTaskInfo()?.worProcedureId,
                                    mWorker.getCurrentTaskInfo()?.worPtId
                            )
                    )
                }
            }
        }
    }

    /**
     * Caches the setting item and builds the popup here. Both stay null until the menu is created,
     * and the actionLog item shows the popup through a safe call.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.device_detail_menu_new, menu)
        mSettingItem = menu.findItem(R.id.actionSetting)
        initMorePop()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Opens the auto-assign screen with the module's current settings. A missing connectStatus is
     * sent as 0, a missing frequencyType as -1, and hasAutoJbk == 1 as true. Its result returns
     * under CODE_AUTOASSIGN_REQUEST.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionSetting) {
            startActivityForResult(
                    SetAutoAssignWorkActivity.newIntent(
                            this,
                            mModuleId,
                            mWorker.getModuleDetail()?.connectStatus ?: 0,
                            mWorker.getCurrentTaskInfo(),
                            mWorker.getMachineDetail(),
                            mWorker.getModuleDetail()?.hasAutoJbk == 1,
                            mWorker.getModuleDetail()?.frequencyType ?: -1
                    ),
                    CODE_AUTOASSIGN_REQUEST
            )

        } else if (item.itemId == R.id.actionLog) {
            mPopupMenu?.show()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Cancels the worker, removes both polling runnables and stops the wave before the activity is
     * torn down, so no callback or tick runs against destroyed views.
     */
    override fun onDestroy() {
        mWorker.cancel()
        endRefresh()
        mWaveHelper?.cancel()
        super.onDestroy()
    }


    /**
     * Starts the wave each time the screen resumes. onDestroy cancels it.
     */
    override fun onResume() {
        super.onResume()
        // mWaveHelper is assigned in onCreate (initWave), before the first onResume.
        mWaveHelper?.start()
    }

}

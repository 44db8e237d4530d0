package com.jaltero.procedure.module

import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import com.jaltero.ncui.popup.NCPopupMenu
import com.jaltero.ncui.utils.showToast
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import com.jaltero.procedure.module.entities.AutoProduceSpeedBean
import com.jaltero.procedure.module.entities.MachineOrderInfo
import com.jaltero.procedure.module.entities.ModuleMachineDetailBean
import com.jaltero.procedure.module.entities.ProcedureMachineItem
import com.jaltero.procedure.module.view.SwitchProductionBottomDialog
import com.jaltero.procedure.module.view.WaveHelper
import com.jaltero.procedure.module.widgets.ProcedureMachineStatusDialog
import com.jaltero.procedure.module.worker.DeviceDetailWorker
import java.math.BigDecimal
import kotlinx.android.synthetic.main.pd_activity_device_detail.*

class DeviceModuleDetailActivity : BaseActivity() {

    companion object {
        const val REFRESH_REQUEST = 1
        const val SWITCH_TASK_REQUEST = 2
        const val HISTORY_REQUEST = 3
        const val CODE_AUTOASSIGN_REQUEST = 4
        const val MODULE_STATUS_LAYOUT_OPEN = 0
        const val MODULE_STATUS_LAYOUT_CLOSE = 1
    }

    private var mProcedureId: Long? = null
    private var mMachineId: Long? = null
    private var mModuleId: String? = null


    // Built on first use, not when the activity is constructed.
    private val mWorker by lazy { DeviceDetailWorker(this) }
    private var mSettingItem: MenuItem? = null
    private val commitConfirmDlg by lazy {
        ProcedureMachineStatusDialog(this)
    }
    private var mContinueTime: Long? = null
    private var mWaveHelper: WaveHelper? = null

    private val processHour = mutableListOf<BigDecimal>()
    private val processDay = mutableListOf<BigDecimal>()
    private val processWeek = mutableListOf<BigDecimal>()
    private val processMonth = mutableListOf<BigDecimal>()

    private val qualifiedHour = mutableListOf<BigDecimal>()
    private val qualifiedDay = mutableListOf<BigDecimal>()
    private val qualifiedWeek = mutableListOf<BigDecimal>()
    private val qualifiedMonth = mutableListOf<BigDecimal>()

    private val usedHour = mutableListOf<BigDecimal>()
    private val usedDay = mutableListOf<BigDecimal>()
    private val usedWeek = mutableListOf<BigDecimal>()
    private val usedMonth = mutableListOf<BigDecimal>()

    private var chartLabel = "时"
    private var mStatisticType = 0
    private var mResultType = 0
    private var mFrequency = 2

    // The no-argument Handler binds to the Looper of the thread that builds the activity, so the
    // runnables posted here run on that thread.
    private val mRefreshHandler = Handler()
    private var mConnectStatus = true


    private var mPopupMenu: NCPopupMenu? = null
    private var mAutoWork = false
    private val mTaskList: MutableList<MachineOrderInfo> = mutableListOf()

    private val mSwitchProductionBottomDialog: SwitchProductionBottomDialog by lazy { SwitchProductionBottomDialog() }

    //获取模组数据的回调
    private val mModuleDetailCb: (success: Boolean, errMsg: String, bean: ModuleMachineDetailBean?) -> Unit = { success, errMsg, bean ->
        srlRefresh.isRefreshing = false
        if (success) {
            // The same device-status setup runs for both module and machine detail results.
            initDeviceStatus()
            initModuleStatus(bean)
            refreshModuleData()
        } else {
            showToast(this@DeviceModuleDetailActivity, errMsg)
        }
    }

    private val mMachineDetailCb: (success: Boolean, errMsg: String, detail: ProcedureMachineItem?) -> Unit = { success, errMsg, detail ->
        srlRefresh.isRefreshing = false
        if (success) {
            initDeviceStatus()

            checkMachineStatus()

        } else {
            showToast(this@DeviceModuleDetailActivity, errMsg)
        }
    }

    // Each series from the bean is appended to what the list already holds; a null bean or null
    // series adds nothing.
    private val mProcessStatisticCb: (success: Boolean, errMsg: String, autoProduceSpeedBean: AutoProduceSpeedBean?) -> Unit =
            { success, errMsg, autoProduceSpeedBean ->
                if (success) {
                    processHour.addAll(autoProduceSpeedBean?.hour ?: listOf<BigDecimal>())
                    processDay.addAll(autoProduceSpeedBean?.day ?: listOf<BigDecimal>())
                    processWeek.addAll(autoProduceSpeedBean?.week ?: listOf<BigDecimal>())
                    processMonth.addAll(autoProduceSpeedBean?.month ?: listOf<BigDecimal>())
                    // Only this callback switches the chart layout, and only for statistic type 0.
                    // When all four process series are empty, the rate panel shows and the time
                    // picker, chart and legend are hidden; otherwise the reverse, and the chart is
                    // drawn.
                    if (mStatisticType == 0) {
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

    // Only fills the qualified lists; it neither changes visibility nor redraws the chart.
    private val mQualifiedStatisticCb: (success: Boolean, errMsg: String, autoProduceSpeedBean: AutoProduceSpeedBean?) -> Unit =
            { success, errMsg, autoProduceSpeedBean ->
                if (success) {
                    qualifiedHour.addAll(autoProduceSpeedBean?.hour ?: listOf<BigDecimal>())
                    qualifiedDay.addAll(autoProduceSpeedBean?.day ?: listOf<BigDecimal>())
                    qualifiedWeek.addAll(autoProduceSpeedBean?.week ?: listOf<BigDecimal>())
                    qualifiedMonth.addAll(autoProduceSpeedBean?.month ?: listOf<BigDecimal>())

                } else {
                    showToast(this@DeviceModuleDetailActivity, errMsg)
                }

            }

    // Only fills the used lists; it neither changes visibility nor redraws the chart.
    private val mUsedStatisticCb: (success: Boolean, errMsg: String, autoProduceSpeedBean: AutoProduceSpeedBean?) -> Unit =
            { success, errMsg, autoProduceSpeedBean ->
                if (success) {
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
        // If mContinueTime is still null, plus(1) leaves it null and getStateTime receives null.
        tv_state_time.text = getStateTime(mContinueTime)
        // Schedules the next tick, so the timer keeps running once started.
        startRefreshTime()
    }

    /*
    * 刷新数据轮询任务
    * */
    private val refreshTimerRunnable = Runnable {
        // Loads first, then schedules the next poll, so polling continues after each run.
        loadData()
        startRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any synthetic view reference such as deviceDetailToolbar, which is
        // looked up in this layout.
        setContentView(R.layout.pd_activity_device_detail)
        setSupportActionBar(deviceDetailToolbar)
        // supportActionBar is non-null only after setSupportActionBar above.
        supportActionBar!!.title = intent.getStringExtra("machineName")
        deviceDetailToolbar?.setNavigationOnClickListener { finish() }
        initParams()
        initTaskState()
        initUI()
        initChartView()
        // The first load runs immediately; startRefresh then schedules the polling that follows.
        loadData()
        startRefresh()
        startRefreshTime()
        initEvent()
        initWave()
        loadTasks()
    }

}

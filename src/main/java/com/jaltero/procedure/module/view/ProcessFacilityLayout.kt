/*
 * Shows a list of machines and passes their events to the host through three lambda properties
 * that the host must set. Each constructor inflates the same layout, attaches the lazily built
 * adapter and registers one listener. A button tap opens a confirmation dialog, and its comment is
 * passed on with the machine id and status. A row tap opens the history screen, and a "more
 * records" tap goes to mOnGotoLookMoreRecord. setTaskMachineList loads data and starts a
 * one-minute countdown that ticks elapsed seconds into the cached holders and then calls
 * mOnGetTaskMachineList.
 */
package com.jaltero.procedure.module.view

import android.content.Context
import android.os.CountDownTimer
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.jaltero.procedure.R
import com.jaltero.procedure.module.adapter.ProcessMachineAdapter
import com.jaltero.procedure.module.entities.ProcedureMachineItem
import com.jaltero.modules.procedure.widgets.ProcedureMachineStatusDialog
import com.jaltero.procedure.module.ProductionProcessHistoryActivity

class ProcessFacilityLayout : FrameLayout {
    /**
     * Holds the running countdown; it is replaced on each setTaskMachineList and set to null by
     * cancelTimer.
     */
    private var timer: CountDownTimer? = null
    constructor(context: Context?) : super(context) {
        View.inflate(context, R.layout.layout_matchine_list, this)
        val rcMachine = findViewById<RecyclerView>(R.id.rcMachine)
        rcMachine.layoutManager = LinearLayoutManager(context)
        rcMachine.adapter = mAdapter
        // Nested scrolling is turned off, so the list does not handle scroll gestures on its own
        // inside a scrolling parent.
        rcMachine.isNestedScrollingEnabled = false
        mAdapter.setMOnClickButtonListener(object : ProcessMachineAdapter.OnClickItemButtonListener {
            override fun onItemButtonClick(machineId: Long, newStatus: Int) {
                showMachineActionView(machineId, newStatus)
            }

            override fun onItemClick(machineId: Long, entryRecords: Long?, lateCount: Int, processNames: String?) {
                // The row is found by id in the adapter's current data; if the data is null or the
                // id is absent, nothing is launched.
                mAdapter.data?.find { it.machineId == machineId }?.let {
                    ProductionProcessHistoryActivity.run {
                        launch(context, it.machineId, it.machineName, false)
                    }
                }
            }

            override fun onLookMoreRecord(machineId: Long, lateCount: Int) {
                mOnGotoLookMoreRecord(machineId)
            }
        })
    }

    /**
     * Called from the dialog callback with the machine id, the requested status and the typed
     * comment; it must be assigned before any confirmation, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mOnUpdateMachineStatus: (machineId: Long?, newStatus:Int, comment: String?) -> Unit

    /**
     * Same setup as the one-argument constructor; this is the form that XML inflation uses.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.layout_matchine_list, this)
        val rcMachine = findViewById<RecyclerView>(R.id.rcMachine)
        rcMachine.layoutManager = LinearLayoutManager(context)
        rcMachine.adapter = mAdapter
        rcMachine.isNestedScrollingEnabled = false
        mAdapter.setMOnClickButtonListener(object : ProcessMachineAdapter.OnClickItemButtonListener {
            override fun onItemButtonClick(machineId: Long, newStatus: Int) {
                showMachineActionView(machineId, newStatus)
            }

            override fun onItemClick(machineId: Long, entryRecords: Long?, lateCount: Int, processNames: String?) {
                mAdapter.data?.find { it.machineId == machineId }?.let {
                    ProductionProcessHistoryActivity.run {
                        launch(context, it.machineId, it.machineName, false)
                    }
                }
            }

            override fun onLookMoreRecord(machineId: Long, lateCount: Int) {
                mOnGotoLookMoreRecord(machineId)
            }
        })
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.layout_matchine_list, this)
        val rcMachine = findViewById<RecyclerView>(R.id.rcMachine)
        rcMachine.layoutManager = LinearLayoutManager(context)
        rcMachine.adapter = mAdapter
        rcMachine.isNestedScrollingEnabled = false
        mAdapter.setMOnClickButtonListener(object : ProcessMachineAdapter.OnClickItemButtonListener {
            override fun onItemButtonClick(machineId: Long, newStatus: Int) {
                showMachineActionView(machineId, newStatus)
            }

            override fun onItemClick(machineId: Long, entryRecords: Long?, lateCount: Int, processNames: String?) {
                mAdapter.data?.find { it.machineId == machineId }?.let {
                    ProductionProcessHistoryActivity.run {
                        launch(context, it.machineId, it.machineName, false)
                    }
                }
            }

            override fun onLookMoreRecord(machineId: Long, lateCount: Int) {
                mOnGotoLookMoreRecord(machineId)
            }
        })
    }

    /**
     * Property initializers run before each secondary constructor body, so the adapter is ready
     * when the constructors use it.
     */
    private val mAdapter: ProcessMachineAdapter by lazy {
        ProcessMachineAdapter()
    }
    /**
     * Built on first use and then reused for every status change, so only one dialog instance
     * exists per layout.
     */
    private val commitConfirmDlg: ProcedureMachineStatusDialog by lazy {
        ProcedureMachineStatusDialog(context)
    }

    lateinit var mOnGetTaskMachineList: () -> Unit
    lateinit var mOnGotoLookMoreRecord: (machineId: Long) -> Unit

    fun showMachineActionView(machineId: Long?, status: Int) {
        // Statuses 0 to 4 each have their own prompt; any other value gives an empty prompt, but
        // the dialog still opens and can still report that status.
        val content = when (status) {
            0 -> "确定设置当前设备为停机状态吗？"
            1 -> "确定设置当前设备为调机状态吗？"
            2 -> "确定设置当前设备为生产状态吗？"
            3 -> "确定设置当前设备为暂停状态吗？"
            4 -> "确定设置当前设备为故障状态吗？"
            else -> ""
        }
        commitConfirmDlg.show(content) { comment ->
            mOnUpdateMachineStatus(machineId, status, comment)
        }
    }

    // Reloads the machine list after 60 seconds and updates the elapsed time every second
    fun setTaskMachineList(data: List<ProcedureMachineItem>?){
        // Stops the previous countdown so that only one timer ticks the holders and requests a
        // reload.
        if (null !=timer)timer?.cancel()
        // Null data keeps the current rows and visibility, but the countdown below still restarts.
        data?.let {
            visibility = View.VISIBLE
            mAdapter.setData(data.toMutableList())
        }
        // 60000 ms in total with a tick every 1000 ms.
        timer = object : CountDownTimer(60000L,1000L){
            override fun onFinish() {
                 // The reference is cleared first; if the host answers the reload by calling
                 // setTaskMachineList, a new countdown starts.
                 cancelTimer()
                 mOnGetTaskMachineList()
            }

            override fun onTick(millisUntilFinished: Long) {
                for (holder in mAdapter.mVHlists){
                    // Integer division gives the elapsed whole seconds; for example, 57400 ms left
                    // gives 57, so 3 is shown.
                    holder.setNewestTime((60 - millisUntilFinished/1000))
                }
            }
        }
        timer?.start()
    }

    private fun cancelTimer(){
        timer?.cancel()
        timer = null
    }

    /**
     * Stops ticks and reload requests once the view leaves the window; nothing restarts until
     * setTaskMachineList is called again.
     */
    override fun onDetachedFromWindow() {
        cancelTimer()
        super.onDetachedFromWindow()
    }


}

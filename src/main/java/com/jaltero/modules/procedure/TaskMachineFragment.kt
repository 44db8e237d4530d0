/*
 * Shows the machines of a procedure section in a refreshable list and lets the user change a
 * machine's status. setData must be called before onActivityCreated, because the section ids are
 * handed to worker.bind there together with machineStatusCb. The worker reports each load through
 * that callback, which fills the adapter or shows a failure with a retry. Adapter item actions
 * open a confirmation dialog, then commit the status through the worker; MachineActionResult
 * reloads the list on success. onDestroyView undoes the bind and stops the adapter timer started
 * at setup.
 */
package com.jaltero.modules.procedure

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.arouter.launcher.ARouter
import com.jaltero.bean.ProcedureMachineItem
import com.jaltero.modules.procedure.adapters.TaskMachineAdapter
import com.jaltero.modules.procedure.widgets.ProcedureMachineStatusDialog
import com.jaltero.modules.procedure.workers.ProcedureMachineWorker
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.fragment_procedure_device.view.*

class TaskMachineFragment : Fragment(), TaskMachineAdapter.OnAdapterItemActionListener {

    private var procedurePSectionId: Long? = null
    private var productsPSectionId: Long? = null

    // Public so that MachineActionResult and MachineStatusRetry can reload data; lazy creation
    // needs context!!, so the first access must come after the fragment is attached.
    val worker by lazy {
        ProcedureMachineWorker(context!!)
    }

    private val adapter: TaskMachineAdapter by lazy {
        TaskMachineAdapter(context!!)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_procedure_device, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        adapter.listener = this

        // The worker gets the ids as they are at this call, while onMoreRecordClick reads the
        // fields each time it runs.
        worker.bind(procedurePSectionId, productsPSectionId, machineStatusCb)

        view!!.refresh_recycler_view.setOnRefresh {
            worker.loadData()
        }

        view!!.refresh_recycler_view.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(context!!)
                        .sizeResId(R.dimen.padding_divider).color(Color.TRANSPARENT).showFirstDivider()
                        .showLastDivider()
                        .build()
        )
        view!!.refresh_recycler_view.setAdapter(adapter)
        worker.loadData()
        // Started here and stopped in onDestroyView, so the timer follows the view's lifetime.
        adapter.startTimer()
    }

    override fun onDestroyView() {
        // Paired with bind in onActivityCreated; machineStatusCb dereferences view!!, so it must
        // not run once the view is gone.
        worker.unBind()
        adapter.stopTimer()
        super.onDestroyView()
    }

    fun setData(procedurePSectionId: Long?, productsPSectionId: Long?) {
        this.procedurePSectionId = procedurePSectionId
        this.productsPSectionId = productsPSectionId

    }

    private val commitConfirmDlg: ProcedureMachineStatusDialog by lazy {
        ProcedureMachineStatusDialog(context!!)
    }

    // Statuses 0 to 4 each get their own confirmation text; any other value keeps the initial
    // message but still shows the dialog.
    override fun onMachineActionClick(machineId: Long, status: Int) {
        var message = ""
        when (status) {
            0 -> {
                message = "确定设置当前设备为停机状态吗？"
            }
            1 -> {
                message = "确定设置当前设备为调机状态吗？"
            }
            2 -> {
                message = "确定设置当前设备为生产状态吗？"
            }
            3 -> {
                message = "确定设置当前设备为暂停状态吗？"
            }
            4 -> {
                message = "确定设置当前设备为故障状态吗？"
            }
        }
        // The commit runs only from the dialog's confirm lambda.
        commitConfirmDlg.show(message) {
            worker.commitStatus(machineId, status, MachineActionResult(this))
        }

    }

    override fun onMoreRecordClick(machineId: Long) {
        startActivity(
                ProcedureMachineOperateRecordActivity.newIntent(
                        context!!,
                        machineId,
                        procedurePSectionId,
                        productsPSectionId
                )
        )
    }

    override fun gotoProcedureTask(procedurePSectionId: Long, productionOrderId: Long, itemId: String) {
        ARouter.getInstance().build("/procedure/ProcessDetailsActivity")
                .withLong("productsPSectionId", procedurePSectionId)
                .withLong("productionOrderId", productionOrderId)
                .withString("rootItemId", itemId)
                .navigation()
    }

    // Always stops the refresh animation first. On failure it needs a non-null reason because of
    // reason!!, and it offers MachineStatusRetry as the retry action.
    private val machineStatusCb = { success: Boolean, reason: String?, data: List<ProcedureMachineItem>? ->
        view!!.refresh_recycler_view.endRefreshingWithSuccess()
        if (success) {
            view!!.loading_view.dismiss()
            adapter.setData(data)
        } else {
            view!!.loading_view.fail(reason!!, MachineStatusRetry(this))
        }

    }
}

/**
 * Retry action for the loading view: it puts the view back into its loading state with a message,
 * then reloads through the worker.
 */
class MachineStatusRetry : () -> Unit {
    private val fragment: TaskMachineFragment

    constructor(fragment: TaskMachineFragment) {
        this.fragment = fragment;
    }

    override fun invoke() {
        fragment.view!!.loading_view.resetAsyncLoading("信息加载中...")
        fragment.worker.loadData()
    }

}

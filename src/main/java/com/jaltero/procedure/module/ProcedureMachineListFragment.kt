/*
 * Shows a procedure's machines in a pull-to-refresh list and hands loading, refreshing, filtering
 * and searching to a worker that reports back through one callback. onActivityCreated reads the
 * procedure id from the arguments, wires the worker callback and the list hooks, then starts the
 * first refresh. Each worker result either replaces the adapter data or shows a toast. Tapping a
 * machine opens a detail screen for a result, and coming back from it reloads the list. The worker
 * is cancelled when the view is destroyed.
 */
package com.jaltero.procedure.module

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.jaltero.ncui.list.NCListView
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.procedure.R
import com.jaltero.procedure.module.adapter.ProcedureMachinesAdapter
import com.jaltero.procedure.module.entities.MachineTaskEntity
import com.jaltero.procedure.module.entities.MachineTaskInfo
import com.jaltero.procedure.module.entities.MachineTaskSet
import com.jaltero.procedure.module.worker.ProcedureMachineTaskWorker

class ProcedureMachineListFragment : Fragment(), ProcedureMachinesAdapter.OnAdapterActionListener {

    companion object {

        /**
         * Stores the id under the "procedureId" key that onActivityCreated reads back. A fragment
         * created without arguments makes that read throw.
         */
        fun newInstance(procedureId: Long): ProcedureMachineListFragment {
            val args = Bundle()
            args.putLong("procedureId", procedureId)
            val fragment = ProcedureMachineListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Used by startActivityForResult in onItemClick and checked in onActivityResult. A result with
     * this code reloads the list whatever its resultCode.
     */
    private val REFRESH_RQUEST = 1

    /**
     * Lazy, so the context is read only on first use and must be attached by then.
     */
    private val mWorker by lazy {
        ProcedureMachineTaskWorker(context!!)
    }

    private val mAdapter by lazy {
        ProcedureMachinesAdapter(context!!)
    }

    private var mHeaderView: View? = null

    // Receives the machine list loaded by the worker
    private val taskResultCb : (isValid : Boolean, message : String?, entity : MachineTaskSet) -> Unit = { isValid, message, entity ->
        if (isValid) {
            mAdapter.setData(entity)
        } else {
            // message may be null, and then the toast shows empty text.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.procedure_fragment_procedure_machine_list, container, false)
    }

    private var mProcedureId: Long? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The callback is set before the first refresh below so its result has a receiver.
        mWorker.machinesCb = taskResultCb
        // Bundle.getLong returns 0 when the key is absent.
        mProcedureId = arguments!!.getLong("procedureId")
        mWorker.initParam(mProcedureId!!)
        // Inflated with the header container as parent for layout params but not attached;
        // addHeaderView attaches it later.
        mHeaderView = layoutInflater.inflate(R.layout.procedure_task_header,view!!.findViewById<NCListView>(R.id.refreshRecyclerView).headerContainer,false)
        view!!.findViewById<NCListView>(R.id.refreshRecyclerView)
            .setOnRefresh {
                mWorker.refresh()
            }
            .setOnLoadData() {
                // Passes the list's load-data argument straight to the worker.
                mWorker.loadMachines(it)
            }

        view!!.findViewById<NCListView>(R.id.refreshRecyclerView).addItemDecoration(HorizontalDividerItemDecoration.Builder(context!!)
            .sizeResId(R.dimen.margin_12)
            .color(Color.TRANSPARENT)
            .showLastDivider()
            .build())
        view!!.findViewById<NCListView>(R.id.refreshRecyclerView).addHeaderView(mHeaderView!!)
        mAdapter.mListener = this
        // Cast to the generic ViewHolder adapter type that setAdapter takes.
        view!!.findViewById<NCListView>(R.id.refreshRecyclerView).setAdapter(mAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        mWorker.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tied to the view's lifecycle, matching onActivityCreated, where the worker is wired.
        mWorker.cancel()
    }

    /**
     * Changes the id without updating arguments, so a re-created view goes back to the original
     * id.
     */
    fun setProductionId(production: Long) {
        this.mProcedureId = production
        mWorker.initParam(production)
        mWorker.refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REFRESH_RQUEST) {
            mWorker.refresh()
        }
    }

    override fun onItemClick(value: MachineTaskInfo) {
        // Built only when the machine has a current task, otherwise the detail gets null. The unit
        // falls back from punit to unit to "". needQc and snWorkReport become true only when equal
        // to 1. jbkQuantity is passed twice, and missing images become an empty list.
        val detail : MachineTaskEntity? = value.currentWorPt?.run {
           MachineTaskEntity(
               this.workOrderId,
               this.workOrderProcedureId,
               this.workOrderProcedureTaskId,
               this.workOrderNumber,
               this.item?.id,
               this.item?.punit ?: this.item?.unit ?: "",
               this.jbkQuantity,
               this.totalQuantity,
               this.needQc == 1,
               this.assigneeType,
               this.assigneeGroupId,
               this.snWorkReport == 1,
               this.autoConsumeFeed,
               this.qcMethodType,
               this.headQcStatus,
               this.headProductionQCQty,
               this.defectiveQuantity,
               this.item?.name ?: "",
               this.item?.code ?: "",
               this.jbkQuantity,
               this.item?.itemAttribute,
               "",
               this.planStartTime,
               this.planEndTime,
               this.useDateHour,
               this.images ?: ArrayList()
           )
        }
            // The result comes back to onActivityResult under REFRESH_RQUEST.
            startActivityForResult(
                DeviceModuleDetailActivity.newIntent(context!!, value.moduleId, value.machineId, value.machineName, mProcedureId,
                    detail, value.pendingWorPtSize), REFRESH_RQUEST)
    }

    fun filter(status: List<Int>) {
        // Shows the refresh indicator at once; rows arrive later through taskResultCb. Both filter
        // and search need the view to exist.
        view!!.findViewById<NCListView>(R.id.refreshRecyclerView).beginRefreshing()
        mWorker.filter(status)
    }

    fun search(search: String?) {
        view!!.findViewById<NCListView>(R.id.refreshRecyclerView).beginRefreshing()
        mWorker.search(search)
    }
}

/*
 * Draws one dispatch row per ProcessTask in mtasks and reads the current choices for it from
 * staffGroupMap by task id. setData swaps both and redraws every row. Each bind rebuilds the row
 * fully, including its machine sub-rows, because holders are reused. The row changes no data
 * itself: each button hands the task's ids, its current selections and flags to the
 * OperateListener, which is lateinit and must be set with setOperateListener before any button is
 * tapped. Machine rows get a ChargePersonClickListener built with the assignee's machines and this
 * holder.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.bean.AttachInfo
import com.jaltero.bean.MachineItem
import com.jaltero.bean.ProcessTask
import com.jaltero.bean.Production
import com.jaltero.bean.StaffGroupItem
import com.jaltero.modules.productiontask.worker.ProductionProcedureWorker
import com.jaltero.newcorepro.R

/**
 * The procedures of an order on the dispatch screen: per procedure its production assignees (each
 * with the machines picked for it), its QC assignees when it needs QC, its products and its
 * guidance. The choices live in the screen's map (process task id -> StaffGroupItem); the rows
 * hand every action to the OperateListener.
 */
class ProcedureAdapter(val context: Context) : RecyclerView.Adapter<ProcedureAdapter.ProcedureHolder>() {

    /**
     * Implemented by the screen; fromTag is 0 for every call this adapter makes, and selectIds
     * holds the ids of the staff already picked for the task.
     */
    interface OperateListener {
        fun onPressLayoutClick(productions: List<Production>)
        fun onAddPersonBtnClick(procedureId: Long, processTaskType: Int, selectIds: MutableList<Long>, processTaskId: Long, outsourcing: Int, fromTag: Int)
        fun onAddQcPersonBtnClick(procedureId: Long, qcAssigneeType: Int, selectIds: MutableList<Long>, processTaskId: Long, outsourcing: Int)
        fun onDirectBtnClick(comments: String?)
        fun onImageBtnClick(images: List<AttachInfo>)
        fun showMachineDialog(selectedMachines: List<MachineItem>, procedureId: Long, assigneeId: Long, processTaskId: Long)
    }

    var mtasks: List<ProcessTask> = listOf()
    private var staffGroupMap: Map<Long, StaffGroupItem> = mapOf()
    lateinit var listener: OperateListener
    private var worker: ProductionProcedureWorker? = null

    fun setOperateListener(listener: OperateListener) {
        this.listener = listener
    }

    fun bindWorker(worker: ProductionProcedureWorker) {
        this.worker = worker
    }

    /**
     * Replaces the tasks and the choice map together and redraws all rows.
     */
    fun setData(tasks: List<ProcessTask>, staffGroupMap: Map<Long, StaffGroupItem>, procedureSetId: Long) {
        mtasks = tasks
        this.staffGroupMap = staffGroupMap
        notifyDataSetChanged()
    }

    override fun getItemCount() = mtasks.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ProcedureHolder(LayoutInflater.from(context).inflate(R.layout.item_dispatch_procedure, parent, false))

    override fun onBindViewHolder(holder: ProcedureHolder, position: Int) = holder.update(mtasks[position])

    inner class ProcedureHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name = view.findViewById<TextView>(R.id.procedure_name)
        private val staffs = view.findViewById<TextView>(R.id.production_staffs)
        private val machines = view.findViewById<LinearLayout>(R.id.assignee_machines)
        private val qcLayout = view.findViewById<View>(R.id.qc_layout)
        private val qcStaffs = view.findViewById<TextView>(R.id.qc_staffs)
        private val products = view.findViewById<TextView>(R.id.procedure_products)
        val adapter: ProcedureAdapter get() = this@ProcedureAdapter
        // the bound procedure's outsourcing flag (1: outsourced), read by ChargePersonClickListener
        var outsourcing = 0

        // A task without an entry in the map shows empty staff texts and no machine rows. Its
        // buttons then pass type 0 (or the task's QC type) and an empty selection.
        fun update(task: ProcessTask) {
            val item = staffGroupMap[task.id]
            val procedureId = task.procedure.id
            // The choice's flag wins over the task's: a task flag of 0 with a choice flag of 1
            // gives 1; with no choice the task's flag is kept.
            outsourcing = item?.outsourcing ?: task.outsourcing
            name.text = task.procedure.procedureName
            staffs.text = item?.productionStaffs?.joinToString("、") { it.name ?: "" } ?: ""
            itemView.findViewById<View>(R.id.add_person).setOnClickListener {
                // This passes task.outsourcing, the task's own flag, not the merged value held in
                // outsourcing.
                listener?.onAddPersonBtnClick(procedureId, item?.productionType ?: 0,
                        item?.productionStaffs?.map { it.id }?.toMutableList() ?: mutableListOf(), task.id, task.outsourcing, 0)
            }
            // an outsourced procedure runs on no machine of ours
            machines.removeAllViews()
            // Views left by an earlier bind of this holder are removed just above, so the rows
            // added here belong to this task only.
            if (item != null && item.outsourcing != 1) {
                item.assigneeInfobeans.forEach { bean ->
                    val row = LayoutInflater.from(context).inflate(R.layout.item_dispatch_assignee_machine, machines, false) as TextView
                    // One line per assignee, e.g. "A：m1、m2"; with no machines the line ends at
                    // "：".
                    row.text = bean.assigneeName + "：" + (bean.machineValues?.joinToString("、") { it.name ?: "" } ?: "")
                    row.setOnClickListener(ChargePersonClickListener(bean.machineValues, bean, this, procedureId, task.id))
                    machines.addView(row)
                }
            }
            // GONE, not INVISIBLE, so rows of tasks without QC take no space for the section.
            qcLayout.visibility = if (task.need_qc == 1) View.VISIBLE else View.GONE
            qcStaffs.text = item?.qcStaffs?.joinToString("、") { it.name ?: "" } ?: ""
            itemView.findViewById<View>(R.id.add_qc_person).setOnClickListener {
                // The QC type comes from the choice and falls back to the task's qc_assignee_type.
                listener?.onAddQcPersonBtnClick(procedureId, item?.qcType ?: task.qc_assignee_type,
                        item?.qcStaffs?.map { it.id }?.toMutableList() ?: mutableListOf(), task.id, task.outsourcing)
            }
            // e.g. three productions -> "产品 3 种"; a tap hands over the whole list.
            products.text = "产品 ${task.productions.size} 种"
            products.setOnClickListener { listener?.onPressLayoutClick(task.productions) }
            itemView.findViewById<View>(R.id.procedure_direct).setOnClickListener { listener?.onDirectBtnClick(task.comments) }
        }
    }
}

/*
 * Draws a bill's planned materials grouped by procedure. For each procedure of processing_task, in
 * order, it adds a header with an add button, followed by the assembles whose procedure_id
 * matches. Assembles of no listed procedure come after all the groups. setData may run before or
 * after the view exists: refreshUi returns early when there is no view, and onActivityCreated
 * draws again, so either order shows the latest data. Taps start the add and edit screens through
 * the hosting activity, using ProductionOrderDetailActivity.CODE_REQUEST_REFRESH.
 */
package com.jaltero.modules.productiontask

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.jaltero.bean.Assemble
import com.jaltero.bean.BillDetail
import com.jaltero.bean.Procedure
import com.jaltero.formatAttributes
import com.jaltero.formatDecimal
import com.jaltero.newcorepro.R

/**
 *@Description:计划用料 (the bill's planned materials, one group per procedure)
 */
class PlanUserMaterialFragment : Fragment() {
    /**
     * Null until setData. It is passed as given to the history and add-material screens.
     */
    private var orderId: Long? = null
    private var data: BillDetail? = null
    /**
     * The edit screen is told that a material's procedure may change only while this is 0.
     */
    private var isMaterialPrepared = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.plan_user_material_fragment, container, false)
    }

    /**
     * The screens opened here report to the activity (request code 0), which reloads the bill on
     * RESULT_OK.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<View>(R.id.tvMaterialHistory).setOnClickListener {
            startActivity(MaterialHistoryActivity.newIntent(context!!, orderId))
        }
        refreshUi()
    }

    /**
     * Before the view exists this only stores the values; onActivityCreated draws them.
     */
    fun setData(data: BillDetail?, orderId: Long, isMaterialPrepared: Int) {
        this.data = data
        this.orderId = orderId
        this.isMaterialPrepared = isMaterialPrepared
        refreshUi()
    }

    // The bill's procedures (id -> procedure), in route order.
    private fun procedures() = LinkedHashMap<Long, Procedure>().apply {
        // Keyed by procedure id, so a procedure listed twice keeps one entry, at its first place,
        // holding the later value.
        data?.processing_task?.forEach { put(it.procedure.id, it.procedure) }
    }

    private fun refreshUi() {
        // Before onCreateView, or after the view is gone, this stops here; the stored data waits
        // for the next draw.
        val container = view?.findViewById<LinearLayout>(R.id.llMaterialContainer) ?: return
        // Each refresh rebuilds every row from scratch, so repeated setData calls never stack
        // duplicate rows.
        container.removeAllViews()
        val assembles = data?.bill?.assemble ?: emptyList()
        // The empty note depends only on the assembles. A bill with procedures but no materials
        // shows both the note and the bare headers.
        view!!.findViewById<TextView>(R.id.tvEmpty).visibility = if (assembles.isEmpty()) View.VISIBLE else View.GONE
        val procedures = procedures()
        procedures.values.forEach { procedure ->
            val header = layoutInflater.inflate(R.layout.plan_material_procedure_item, container, false)
            header.findViewById<TextView>(R.id.tvProcedureName).text = procedure.procedureName
            container.addView(header)
            // Example: assembles with procedure_id 5, 5 and 9, and procedures 5 and 7. Group 5
            // gets two rows, group 7 none, and the row for 9 is drawn last by the filter below.
            val planned = assembles.filter { it.procedure_id == procedure.id }
            header.findViewById<View>(R.id.tvAddMaterial).setOnClickListener {
                // The add screen gets a copy of this group's planned list, so nothing it does
                // changes the list shown here.
                activity?.startActivityForResult(AddMaterialActivity.newInstance(context!!, ArrayList(planned), procedure.id, data?.bill?.id, orderId), ProductionOrderDetailActivity.CODE_REQUEST_REFRESH)
            }
            planned.forEach { addRow(container, it, procedures) }
        }
        // Materials of no listed procedure come last, without a group.
        assembles.filter { !procedures.containsKey(it.procedure_id) }.forEach { addRow(container, it, procedures) }
    }

    // A row opens its editor; its procedure can be changed until the materials are prepared.
    private fun addRow(container: LinearLayout, assemble: Assemble, procedures: LinkedHashMap<Long, Procedure>) {
        val row = layoutInflater.inflate(R.layout.plan_material_item, container, false)
        // A null unit becomes empty text, so the quantity line never shows the word "null".
        val unit = assemble.item.unit ?: ""
        row.findViewById<TextView>(R.id.tvMaterialName).text = "${assemble.item.code ?: ""} ${assemble.item.name ?: ""}"
        row.findViewById<TextView>(R.id.tvAttrs).text = formatAttributes(assemble.item.attributes)
        row.findViewById<TextView>(R.id.tvQuantity).text = "计划 ${formatDecimal(assemble.quantity)}$unit  已用 ${formatDecimal(assemble.used_quantity)}$unit  退料 ${formatDecimal(assemble.return_quantity)}$unit"
        // A material with no tags gets empty text; a tag without a name adds only a separating
        // space.
        row.findViewById<TextView>(R.id.tvTags).text = assemble.tags?.joinToString(" ") { it.name ?: "" } ?: ""
        row.setOnClickListener {
            // isMaterialPrepared == 0 is the flag that lets the editor change the material's
            // procedure.
            activity?.startActivityForResult(EditMaterialActivity.newInstance(context!!, assemble, isMaterialPrepared == 0, procedures), ProductionOrderDetailActivity.CODE_REQUEST_REFRESH)
        }
        container.addView(row)
    }
}

/*
 * Shows how far an outsourced job has been transferred out, as a RecyclerView list. setData
 * flattens procedures and materials into one list of typed rows, putting a section header row
 * before each non-empty group. Each row's type field drives getItemViewType, and
 * onCreateViewHolder and onBindViewHolder switch on it the same way: 0 is a procedure row, 1 is a
 * material row, and any other value is a header. The row holders read their entry back from
 * listData by position and fill text fields and a progress bar, with quantities formatted to the
 * configured decimal length. The unit given to setData is used only by procedure rows; material
 * rows take their unit from the item.
 */
package com.jaltero.ncoutsourcing.module.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncoutsourcing.R
import com.jaltero.ncoutsourcing.module.entities.OutSourceMaterial
import com.jaltero.ncoutsourcing.module.entities.OutSourceProcedure
import com.jaltero.ncoutsourcing.utils.formatAttributesNew
import com.jaltero.ncoutsourcing.utils.formatDecimal
import com.jaltero.ncoutsourcing.utils.formatRelativeTime

class OutsourcingOutProgressAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Suffix for procedure quantities; when it is null, nothing is appended.
     */
    private var unit: String? = null

    /**
     * Flat row list whose index equals the adapter position, so holders index it directly; if it
     * is changed outside setData, a notify call is needed before the change shows.
     */
    val listData = ArrayList<OutProgressEntity>()

    /**
     * Replaces all rows. For example, 2 procedures and 3 materials give a header, 2 procedure
     * rows, a header and 3 material rows, so 7 items. A null or empty group adds neither a header
     * nor rows.
     */
    fun setData(unit: String?, procedures: List<OutSourceProcedure>?, materials: List<OutSourceMaterial>?) {
        this.unit = unit
        listData.clear()
        if (procedures != null && procedures.isNotEmpty()) {
            listData.add(OutProgressEntity(2, "前置工序", null, null))
            for (procedure in procedures) {
                listData.add(OutProgressEntity(0, null, procedure, null))
            }
        }

        if (materials != null && materials.isNotEmpty()) {
            listData.add(OutProgressEntity(2, "用料名称", null, null))
            for (material in materials) {
                listData.add(OutProgressEntity(1, null, null, material))
            }
        }
        // The whole list is rebuilt, so every position is refreshed rather than single items.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return listData[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast relies on the row type matching the holder class that onCreateViewHolder
        // created for the same viewType.
        when (getItemViewType(position)) {
            0 -> (holder as OutsourceProcedureViewHolder).update(position)
            1 -> (holder as OutsourceMaterialViewHolder).update(position)
            else -> (holder as SectionViewHolder).update(listData[position].name!!)
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> OutsourceProcedureViewHolder(parent)
            1 -> OutsourceMaterialViewHolder(parent)
            else -> SectionViewHolder(parent)
        }
    }

    /**
     * One list row; only the field that matches type is filled, and setData uses 2 for headers,
     * which carry only a name.
     */
    data class OutProgressEntity(
            var type: Int, //0→procedure, 1→material, otherwise section
            var name: String?,
            var procedure: OutSourceProcedure?,
            var material: OutSourceMaterial?
    )

    /**
     * Inflated against the parent without attaching, so the layout params apply while RecyclerView
     * does the attaching.
     */
    inner class SectionViewHolder(parent: ViewGroup?) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.nco_material_list_section, parent, false)) {
        fun update(name: String) {
            val view = itemView.findViewById<TextView>(R.id.section_name_text)
            view.text = name
        }
    }

    inner class OutsourceProcedureViewHolder(parent: ViewGroup?) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.nco_outsource_out_progress1, parent, false)) {
        @SuppressLint("SetTextI18n")
        fun update(position: Int) {
            // Rows of type 0 always carry a procedure, as setData builds them.
            val procedure = listData[position].procedure!!

            val nameView = itemView.findViewById<TextView>(R.id.name_text)
            nameView.text = procedure.procedure!!.procedureName

            val timeView = itemView.findViewById<TextView>(R.id.time_text)
            timeView.text = formatRelativeTime(procedure.planStartTime, procedure.planEndTime, true)

            // Holders are recycled, so each branch sets the text; clearing it stops a previous
            // row's assignee from showing.
            if (procedure.assignee != null) {
                val staffView = itemView.findViewById<TextView>(R.id.staff_text)
                staffView.text = "负责人：${procedure.assignee!!.name}"
            } else {
                val staffView = itemView.findViewById<TextView>(R.id.staff_text)
                staffView.text = ""
            }

            if (procedure.qc_assignee != null) {
                val qcStaffView = itemView.findViewById<TextView>(R.id.qc_staff_text)
                qcStaffView.text = "检验人：${procedure.qc_assignee!!.name}"
            } else {
                val qcStaffView = itemView.findViewById<TextView>(R.id.qc_staff_text)
                qcStaffView.text = ""
            }

            //should number
            val shouldNumView = itemView.findViewById<TextView>(R.id.should_num_text)
            // The expected quantity shows only when it is above zero; null or zero hides the view
            // with GONE, so it takes no space.
            if (procedure.shouldOutQuantity != null && procedure.shouldOutQuantity!!.toDouble() > 0.0) {
                shouldNumView.visibility = View.VISIBLE
                shouldNumView.text = formatDecimal(procedure.shouldOutQuantity, SystemConfigHelper.lengthOfQuantity)
            } else {
                shouldNumView.visibility = View.GONE
            }

            //already number
            val outView = itemView.findViewById<TextView>(R.id.out_num_text)
            // Appends the adapter-wide unit, which is an empty string when no unit was set.
            outView.text = "已转出：${formatDecimal(procedure.alreadyOutQuantity, SystemConfigHelper.lengthOfQuantity)}${unit ?: ""}"

            //total number
            val totalView = itemView.findViewById<TextView>(R.id.total_num_text)
            totalView.text = "计划转出：${formatDecimal(procedure.procedureMaxProduction, SystemConfigHelper.lengthOfQuantity)}${unit ?: ""}"

            val bar = itemView.findViewById<ProgressBar>(R.id.out_progress)
            // The bar spans the planned maximum production, and its progress is the quantity
            // already transferred out.
            bar.max = procedure.procedureMaxProduction!!.toInt()
            bar.progress = procedure.alreadyOutQuantity!!.toInt()
        }
    }

    /**
     * Binds a material row using the same visibility and progress rules as procedure rows, but
     * with the item's own unit.
     */
    inner class OutsourceMaterialViewHolder(parent: ViewGroup?) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.nco_outsource_out_material_progress, parent, false)) {
        @SuppressLint("SetTextI18n")
        fun update(position: Int) {
            val material = listData[position].material!!

            //item code
            val codeView = itemView.findViewById<TextView>(R.id.code_text)
            codeView.text = material.item!!.code

            //item name
            val materialNameView = itemView.findViewById<TextView>(R.id.material_name_text)
            materialNameView.text = material.item!!.name

            //attributes
            val attributesView = itemView.findViewById<TextView>(R.id.attributes_text)
            attributesView.text = formatAttributesNew(context, material.item!!.attributes)

            //should number
            val shouldNumView = itemView.findViewById<TextView>(R.id.material_should_num_text)
            // Shown only when the quantity to send is positive, as with the procedure rows.
            if (material.shouldSendingQuantity != null && material.shouldSendingQuantity!!.toDouble() > 0.0) {
                shouldNumView.visibility = View.VISIBLE
                shouldNumView.text = formatDecimal(material.shouldSendingQuantity, SystemConfigHelper.lengthOfQuantity)
            } else {
                shouldNumView.visibility = View.GONE
            }

            //already number
            val outView = itemView.findViewById<TextView>(R.id.material_out_num_text)
            // Unlike procedure rows, the unit comes from the material's item.
            outView.text = "已转出：${formatDecimal(material.alreadySendingQuantity, SystemConfigHelper.lengthOfQuantity)}${material.item!!.unit}"

            //total number
            val totalView = itemView.findViewById<TextView>(R.id.material_total_num_text)
            totalView.text = "计划转出：${formatDecimal(material.planQuantity, SystemConfigHelper.lengthOfQuantity)}${material.item!!.unit}"

            val bar = itemView.findViewById<ProgressBar>(R.id.material_out_progress)
            // The bar spans the planned quantity, and its progress is the quantity already sent.
            bar.max = material.planQuantity!!.toInt()
            bar.progress = material.alreadySendingQuantity!!.toInt()
        }
    }
}

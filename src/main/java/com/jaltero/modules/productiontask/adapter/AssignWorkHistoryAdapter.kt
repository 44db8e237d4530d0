/*
 * Shows a list of work report history records, each row with procedure, operator, time, machine,
 * quantities and report type, plus an expandable section for SN codes, pictures and comments.
 * openStatusList keeps one expanded flag per record, parallel to dataList. setAll appends to both
 * lists and clear empties both. The row's click handler flips a flag and requests a rebind, and
 * update reads that flag to show or hide the section.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.jaltero.formatRelativeTime
import com.jaltero.bean.ProcessTaskHistoryItem
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.comm.adapters.ImageItemAdapter
import com.jaltero.modules.productiontask.entities.AssignWorkHisBean
import com.jaltero.ncui.list.divider.VerticalDividerItemDecoration
import com.jaltero.newcorepro.R
import com.jaltero.util.DataFormatUtil
import kotlinx.android.synthetic.main.assign_work_his_item.view.*

class AssignWorkHistoryAdapter(private val context: Context): RecyclerView.Adapter<AssignWorkHistoryAdapter.ProcessUpdateRecordViewHolder>() {

    // Records in display order; setAll only appends, so replacing the contents needs clear first.
    private val dataList = ArrayList<AssignWorkHisBean>()

    var isRepairRecord:Boolean = false

    var snWorkReport:Int = 0

    var listener: OnAdapterItemActionListener? = null

    var unit: String? = ""

    // Indexed like dataList; true means the row's extension section is shown.
    val openStatusList = mutableListOf<Boolean>()


    interface OnAdapterItemActionListener {
        fun onItemClick(position:Int, value: ProcessTaskHistoryItem)
        fun onItemDelete(position: Int, value: ProcessTaskHistoryItem)
    }

    // Clears both lists together so the flags stay aligned with the records; the next setAll
    // notifies the view.
    fun clear() {
        dataList.clear()
        openStatusList.clear()
    }

    // The holder is reused across positions, so update rebinds every field for whichever position
    // it is given.
    inner class ProcessUpdateRecordViewHolder (parent: ViewGroup?) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.assign_work_his_item, parent, false)) {

        private var historyItem: AssignWorkHisBean? = null

        private var itemPosition: Int? = null

        /**
         * Each holder owns one image adapter, which is kept when the row is rebound to another
         * record.
         */
        private val imageAdapter = ImageItemAdapter(context)

        init {
            itemView.apply {

                rvPictures.layoutManager = GridLayoutManager(this@AssignWorkHistoryAdapter.context, 4)
                rvPictures.addItemDecoration(
                        VerticalDividerItemDecoration.Builder(this@AssignWorkHistoryAdapter.context)
                                .sizeResId(R.dimen.margin_8)
                                .color(Color.TRANSPARENT)
                                .showFirstDivider()
                                .showLastDivider()
                                .build()

                )

                rvPictures.adapter = imageAdapter

                // toggles the expanded state of the clicked row
                rlOpenStatusLayout.setOnClickListener { view ->
                    val clickedPosition = view.tag as Int
                    if (clickedPosition < openStatusList.size) {
                        openStatusList[clickedPosition] = !openStatusList[clickedPosition]
                        // Rebinds only this row, so update redraws it with the new flag; e.g.
                        // flags [false, false, false] and a tap on row 2 give [false, false,
                        // true], and row 2 expands.
                        notifyItemChanged(clickedPosition)
                    }
                }

            }
        }

        fun update(position:Int) {
            itemPosition = position
            historyItem = dataList[position]

            val value = historyItem

            itemView.apply {
                rlOpenStatusLayout.tag = position
                // The flag is applied only when both lists have the same length and cover this
                // position; otherwise the section keeps the visibility left from the holder's
                // previous binding.
                if (openStatusList.size == dataList.size && openStatusList.size > position) {
                    llExtentionLayout.visibility = if(openStatusList[position]) View.VISIBLE else View.GONE
                    if (openStatusList[position]) {
                        tvExtentionLayoutStatus.text = "收起"
                        // The up-arrow icon comes from the procedure module's resources, while the
                        // down-arrow icon below comes from this module's resources.
                        icOpenStatus.setImageResource(com.jaltero.procedure.R.mipmap.ic_blue_arrow_up)
                    } else {
                        tvExtentionLayoutStatus.text = "展开"
                        icOpenStatus.setImageResource(R.mipmap.ic_grey_arrow_down)
                    }
                }
                tvProcedureName.text = value?.procedureName
                tvStaffText.text = value?.operatorName
                tvDate.text = formatRelativeTime(value?.createTime)
                tvMachines.text = value?.machineValue?.name
                // Each quantity is formatted with the system-configured number of decimal places
                // for quantities.
                tvAssignWorkCount.text = DataFormatUtil.formatDecimal(value?.jbkMount, SystemConfigHelper.lengthOfQuantity)
                tvQualifiedNumber.text = DataFormatUtil.formatDecimal(value?.qualifiedQty, SystemConfigHelper.lengthOfQuantity)
                tvUnQualifiedNumber.text = DataFormatUtil.formatDecimal(value?.unqualifiedQty, SystemConfigHelper.lengthOfQuantity)
                tvRepairCount.text = DataFormatUtil.formatDecimal(value?.repairQty, SystemConfigHelper.lengthOfQuantity)
                // A null record gets the normal report label.
                tvAssignWorkType.text = if (value != null && value.repair) "返修报工" else "正常报工"
                tvConcessionReceptionQty.text = DataFormatUtil.formatDecimal(value?.concessionReceptionQty, SystemConfigHelper.lengthOfQuantity)

                val snCodes = value?.snCodes
                if (!snCodes.isNullOrEmpty()) {
                    // SN codes are shown as Gson's JSON text of the collection, not as a formatted
                    // list.
                    tvSnCode.text = Gson().toJson(snCodes)
                    llSnCodesLayout.visibility = View.VISIBLE
                } else {
                    llSnCodesLayout.visibility = View.GONE
                }


                val images = value?.images
                if (!images.isNullOrEmpty()) {
                    rvPictures.visibility = View.VISIBLE
                    imageAdapter.setAll(images)
                } else {
                    rvPictures.visibility = View.GONE
                }

                // Comments that are only whitespace count as absent; SN codes and images are only
                // checked for emptiness.
                if (value?.comments.isNullOrBlank()) {
                    llCommentsLayout.visibility = View.GONE
                } else {
                    llCommentsLayout.visibility = View.VISIBLE
                    tvComment.text = value?.comments
                }

                // This must come after the three visibility steps above because it reads their
                // results. A record with none of the extras hides the expand toggle.
                if (llSnCodesLayout.visibility == View.GONE && llCommentsLayout.visibility == View.GONE && rvPictures.visibility == View.GONE) {
                    rlOpenStatusLayout.visibility = View.GONE
                } else {
                    rlOpenStatusLayout.visibility = View.VISIBLE
                }

            }

        }

    }


    // Adds one collapsed flag per new record so the two lists stay the same length, then rebinds
    // all rows. For example, 3 records followed by setAll with 2 more gives 5 records and 5 flags,
    // and the new flags are false.
    fun setAll(list: List<AssignWorkHisBean>) {
        dataList.addAll(list)
        list.forEach {
            openStatusList.add(false)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ProcessUpdateRecordViewHolder, position: Int) {
        holder.update(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProcessUpdateRecordViewHolder {
        return ProcessUpdateRecordViewHolder(parent)
    }

    // The count comes from dataList alone, so it depends on openStatusList staying in step with
    // it.
    override fun getItemCount(): Int {
        return dataList.size
    }


}

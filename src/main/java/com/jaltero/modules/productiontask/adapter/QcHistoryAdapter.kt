/*
 * Shows a list of quality-check history records in a RecyclerView, with each row inflated from a
 * shared work-history layout and its labels rewritten for inspection fields. setAll appends
 * records together with one collapsed flag per record, and clear empties both lists. Binding goes
 * through ProcessUpdateRecordViewHolder.update, which fills the text fields, shows the optional
 * SN-code, picture and comment sections, and applies the row's expand flag. Tapping a row's toggle
 * flips that flag and redraws the whole list.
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
import com.jaltero.modules.productiontask.entities.QcHistoryBean
import com.jaltero.ncui.list.divider.VerticalDividerItemDecoration
import com.jaltero.newcorepro.R
import com.jaltero.util.DataFormatUtil
import kotlinx.android.synthetic.main.assign_work_his_item.view.*

class QcHistoryAdapter (context: Context) :
        android.support.v7.widget.RecyclerView.Adapter<QcHistoryAdapter.ProcessUpdateRecordViewHolder>() {
    // Filled only through setAll and emptied only through clear, so it stays index-aligned with
    // openStatusList.
    private val dataList = ArrayList<QcHistoryBean> ()
    // Parallel to dataList: index i holds whether row i is expanded. It is public and mutable, so
    // any outside change must keep both sizes equal, or update stops applying expand state.
    val openStatusList = mutableListOf<Boolean> ()
    var isRepairRecord = false
    var snWorkReport: Int = 0
    var listener : OnAdapterItemActionListener? = null
    var unit : String? = ""

    private val context: Context

    init {
        this.context = context
    }

    // Appends rather than replaces: calling it with 3 records when 2 are already held gives 5 rows
    // and 5 flags, and the 3 new flags start collapsed.
    fun setAll (list: List<QcHistoryBean>) {
        dataList.addAll(list)
        for (i in list) {
            openStatusList.add(false)
        }
        notifyDataSetChanged()
    }

    // Does not notify the RecyclerView, so the visible rows stay stale until something calls a
    // notify method, for example the next setAll.
    fun clear () {
        dataList.clear()
        openStatusList.clear()
    }

    override fun onBindViewHolder(holder: ProcessUpdateRecordViewHolder, position: Int) {
        holder.update(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProcessUpdateRecordViewHolder {
        return ProcessUpdateRecordViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }


    interface OnAdapterItemActionListener {
        fun onItemClick (position: Int, value: ProcessTaskHistoryItem)
        fun onItemDelete (position: Int, value: ProcessTaskHistoryItem)
    }

    inner class ProcessUpdateRecordViewHolder(parent: ViewGroup?) :
            RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.assign_work_his_item, parent, false)) {

        private var historyItem: QcHistoryBean ? = null
        private var itemPosition : Int? = null
        /**
         * Each holder owns one image adapter and reuses it every time the holder is rebound to a
         * new position.
         */
        private val imageAdapter: ImageItemAdapter = ImageItemAdapter(context)

        init{
            itemView.rvPictures.layoutManager =
                    GridLayoutManager(context, 4)
            itemView.rvPictures.addItemDecoration(VerticalDividerItemDecoration.Builder(context)
                    .sizeResId(R.dimen.margin_8)
                    .color(Color.TRANSPARENT)
                    .showFirstDivider()
                    .showLastDivider()
                    .build())
            itemView.rvPictures.adapter = imageAdapter
            itemView.rlOpenStatusLayout.setOnClickListener {
                // Reads the position stored in the tag by update, so a toggle tap on a recycled
                // holder acts on the row it was last bound to.
                val adapterPosition : Int? = itemView.rlOpenStatusLayout.tag as Int
                if (adapterPosition != null ) {
                    // Redraws every row instead of only this one, so the flipped flag is picked up
                    // on the next bind.
                    openStatusList[adapterPosition] = !openStatusList[adapterPosition]
                    notifyDataSetChanged()
                }
            }
        }

        fun update(position: Int) {
            itemPosition = position
            this.historyItem = dataList[position]
            itemView.rlOpenStatusLayout.tag = position
            // If the flag list is out of sync or too short, this block is skipped. The expandable
            // section and toggle then keep whatever state the recycled view last had.
            if (openStatusList.size == dataList.size && openStatusList.size > position) {
                itemView.llExtentionLayout.visibility = if (openStatusList[position]) View.VISIBLE else View.GONE
                if (openStatusList[position]) {
                    itemView.tvExtentionLayoutStatus.text = "收起"
                    itemView.icOpenStatus.setImageResource(com.jaltero.procedure.R.mipmap.ic_blue_arrow_up)
                } else {
                    itemView.tvExtentionLayoutStatus.text = "展开"
                    itemView.icOpenStatus.setImageResource(R.mipmap.ic_grey_arrow_down)
                }
            }

            itemView.tvTitleAssignWorkType.text = "检验类型:"
            itemView.tvAssignWorkType.text = historyItem?.qcType
            itemView.tvTitleOperator.text = "检验人:"
            itemView.tvStaffText.text = historyItem?.staffName

            itemView.tvTitleMachine.text = "检验规范:"
            itemView.tvMachines.text = historyItem?.qcStandard

            itemView.tvTitleCount.text = "数量:"
            // Quantity is formatted to the decimal length set in the system configuration.
            itemView.tvAssignWorkCount.text = DataFormatUtil.formatDecimal(historyItem?.quantity, SystemConfigHelper.lengthOfQuantity)

            itemView.tvTitleUnQuantity.text = "结果:"
            itemView.tvUnQualifiedNumber.text = historyItem?.resultType

            // Count sections from the shared layout are always hidden for these records.
            itemView.llQualifiedCountLayout.visibility = View.GONE
            itemView.llRepareCountLayout.visibility = View.GONE
            itemView.llCRCountLayout.visibility = View.GONE


            if (!historyItem?.snCodes.isNullOrEmpty()) {
                itemView.llSnCodesLayout.visibility = View.VISIBLE
                // SN codes are shown as JSON text, so a two-code list appears as a bracketed array
                // of quoted strings.
                itemView.tvSnCode.text = Gson().toJson(historyItem?.snCodes!!)
            } else {
                itemView.llSnCodesLayout.visibility = View.GONE
            }

            if (historyItem?.images == null || historyItem?.images!!.isEmpty()) {
                itemView.rvPictures.visibility = View.GONE
            } else {
                itemView.rvPictures.visibility = View.VISIBLE
                imageAdapter.setAll(historyItem?.images!!)
            }

            if (historyItem?.comments.isNullOrBlank()) {
                itemView.llCommentsLayout.visibility = View.GONE
            } else {
                itemView.llCommentsLayout.visibility = View.VISIBLE
                itemView.tvComment.text = historyItem?.comments
            }
            // Hide the expand toggle when there is nothing to expand
            if (itemView.llSnCodesLayout.visibility == View.GONE &&
                    itemView.llCommentsLayout.visibility == View.GONE &&
                    itemView.rvPictures.visibility == View.GONE) {
                itemView.rlOpenStatusLayout.visibility = View.GONE
            } else {
                itemView.rlOpenStatusLayout.visibility = View.VISIBLE
            }

            itemView.tvProcedureName.text = historyItem?.procedureName ?: null
            // createTime is in milliseconds and is divided down to seconds before formatting. A
            // null value falls back to 0, and for example 1500000 ms becomes 1500 s.
            itemView.tvDate.text = formatRelativeTime(((historyItem?.createTime ?: 0L)/1000))
        }


    }
}

/*
 * Shows a list of QcStandardWrap entries, one row per entry. Each row rebuilds its ll_qc_item
 * container from the entry's qcStandard.qcItems. An item that has a maximum, minimum or standard
 * value gets an input row labelled with its name. Any other item gets an unlabelled row from
 * layout_has_dialog. setData replaces the backing list and addData appends to it; both redraw
 * every row. mListData is declared without a value and is assigned in the init block at the end of
 * the class, which runs as part of construction.
 */
package com.jaltero.modules.inspection.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.jaltero.bean.QcItem
import com.jaltero.modules.inspection.entities.QcStandardWrap
import com.jaltero.newcorepro.R

class InspectionItemAdapter(val context: Context) : RecyclerView.Adapter<InspectionItemAdapter.InspectionItemAdapterViewHolder>() {
    private val mListData: MutableList<QcStandardWrap>
    /**
     * A null list returns at once, leaving both the data and the display unchanged.
     */
    fun setData(list: List<QcStandardWrap>?) {
        if (list == null)
            return
        mListData.clear()
        mListData.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<QcStandardWrap>) {
        mListData.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        mListData.clear()
    }


    inner class InspectionItemAdapterViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_inspection_, parent, false)) {
        private lateinit var itemValue: QcStandardWrap
        fun update(position: Int) {
            itemValue = mListData[position]
            // Recycled holders still hold child views from their previous entry, so clearing first
            // keeps rows from piling up across bindings.
            itemView.findViewById<LinearLayout>(R.id.ll_qc_item).removeAllViews()
            // If either qcStandard or its qcItems is null, the row is left with an empty
            // container.
            val qcItems = itemValue.qcStandard?.qcItems
            if (qcItems != null) {
                for (qcItem in qcItems) {
                    // 判断有无手动输入的内容
                    if (showEditText(qcItem)) {
                        // Inflated without a parent, so width and height are given explicitly when
                        // the view is added.
                        val editText = View.inflate(context, R.layout.layout_et_has, null)
                        val layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                        itemView.findViewById<LinearLayout>(R.id.ll_qc_item)
                                .addView(editText, layoutParams)
                        editText.findViewById<TextView>(R.id.tv_left).text = qcItem.name
                    } else {
                        // Unlike the input row, no name is set on this view.
                        val checkText = View.inflate(context, R.layout.layout_has_dialog, null)
                        val layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                        itemView.findViewById<LinearLayout>(R.id.ll_qc_item).addView(checkText, layoutParams)
                    }
                }
            }
        }

        /**
         * An item with only minValue set gets an input row; only an item whose three values are
         * all null gets the other layout.
         */
        private fun showEditText(qc: QcItem): Boolean {
            return qc.maxValue != null || qc.minValue != null || qc.standardValue != null
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InspectionItemAdapterViewHolder {
        return InspectionItemAdapterViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    override fun onBindViewHolder(holder: InspectionItemAdapterViewHolder, position: Int) {
        holder.update(position)
    }

    /**
     * Assigns the list declared above; Kotlin permits setting the val here because it had no
     * initializer.
     */
    init {
        mListData = ArrayList()
    }
}

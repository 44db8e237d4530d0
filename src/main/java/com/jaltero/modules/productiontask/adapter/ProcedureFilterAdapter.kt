/*
 * Shows a multi-select list of procedures for a filter. The selection is kept as procedure ids
 * rather than row positions. Tapping a row toggles its id and redraws all rows, and binding marks
 * each row selected when its id is in that set. setData replaces both the list and the selection,
 * while reset clears only the selection.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.jaltero.bean.ProcessTask
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.item_stock_task_filter_process.view.*

class ProcedureFilterAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mProcessList = ArrayList<ProcessTask>()
    // Holds procedure ids, so a selection still matches its row after the list is reordered.
    private var mSelectedProcess = ArrayList<Long>()

    inner class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_stock_task_filter_process, parent, false)) {

        init {
            // 点击切换该工序的选中状态
            itemView.setOnClickListener {
                // The tag is the position written by setItemData at bind time.
                val processTask = mProcessList[itemView.tag as Int]
                if (!mSelectedProcess.contains(processTask.procedure.id)) {
                    mSelectedProcess.add(processTask.procedure.id)
                } else {
                    mSelectedProcess.remove(processTask.procedure.id)
                }
                notifyDataSetChanged()
            }
        }

        fun setItemData(position: Int) {
            val processTask = mProcessList[position]
            itemView.stock_task_filter_process_item_name.text = processTask.procedure.procedureName
            // The row's selected state comes only from whether its id is in the selection, never
            // from the row itself.
            itemView.isSelected = mSelectedProcess.contains(processTask.procedure.id)
            itemView.tag = position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ItemViewHolder(parent)

    override fun getItemCount(): Int = mProcessList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).setItemData(position)
    }

    fun setData(dataList: List<ProcessTask>, selectedIds: List<Long>) {
        mProcessList.clear()
        mSelectedProcess.clear()
        // The incoming ids are copied into the adapter's own list, so later changes to the
        // caller's list do not change the selection.
        mSelectedProcess.addAll(selectedIds)
        mProcessList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun reset() {
        mSelectedProcess.clear()
        notifyDataSetChanged()
    }

    // Returns the adapter's own list instance, so later taps or a reset change what the caller
    // holds.
    fun getSelectedProcess(): ArrayList<Long> = mSelectedProcess
}

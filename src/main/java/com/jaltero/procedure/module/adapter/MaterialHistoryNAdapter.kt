/*
 * Shows a list of material history records as a vertical timeline, with each row nesting its own
 * list of materials. setData, addData and clear change the shared list that binding reads. Each
 * bind builds a fresh MaterialXAdapter for the row and hands it the outer click and type-label
 * callbacks. Clicks in nested rows go through mOnClickMoreItem, which tracks the last clicked row
 * so that row can be redrawn. Cancel taps go out through mOnCancelCallBack.
 */
package com.jaltero.procedure.module.adapter

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jaltero.procedure.R
import com.jaltero.procedure.formatTime
import com.jaltero.procedure.module.entities.MaterialHistoryNewBean

class MaterialHistoryNAdapter(val context: Context) : RecyclerView.Adapter<MaterialHistoryNAdapter.MaterialHistoryNAdapterViewHolder>() {

    /**
     * Gets the row's adapter position and its record when the row's tv_cancel view is tapped.
     */
    var mOnCancelCallBack: ((Int, MaterialHistoryNewBean) -> Unit)? = null

    val mListData = mutableListOf<MaterialHistoryNewBean>()

    /**
     * Holds the last position passed to mOnClickMoreItem, with -1 meaning none yet.
     */
    private var mLastPosition = -1

    // Refreshes the previously clicked row when a different row is clicked
    var mOnClickMoreItem: ((Int) -> Unit)? = { position ->
        if (mLastPosition != -1 && mLastPosition != position) {
            this.notifyItemChanged(mLastPosition)
        }
        mLastPosition = position
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the contents are replaced and
     * every row is rebound.
     */
    fun setData(list: List<MaterialHistoryNewBean>?) {
        if (list == null) {
            return
        }
        this.mListData.clear()
        this.mListData.addAll(list)
        this.notifyDataSetChanged()
    }

    fun addData(list: List<MaterialHistoryNewBean>) {
        this.mListData.addAll(list)
        this.notifyDataSetChanged()
    }

    /**
     * Empties the backing list without notifying the RecyclerView, so any refresh is left to the
     * caller.
     */
    fun clear() {
        this.mListData.clear()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialHistoryNAdapterViewHolder {
        return MaterialHistoryNAdapterViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    override fun onBindViewHolder(holder: MaterialHistoryNAdapterViewHolder, position: Int) {
        holder.update(position)
        // The listener is set again on every bind, so a recycled holder never keeps the listener
        // from an earlier row.
        holder.itemView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            this.mOnCancelCallBack?.invoke(holder.adapterPosition, mListData[position])
        }
    }

    inner class MaterialHistoryNAdapterViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.pd_item_material_his, parent, false)) {

        private lateinit var itemValue: MaterialHistoryNewBean
        private lateinit var adapter: MaterialXAdapter

        /**
         * Builds a new MaterialXAdapter on every bind, so nested state does not carry over when a
         * holder is recycled.
         */
        fun update(position: Int) {
            this.itemValue = mListData[position]
            this.adapter = MaterialXAdapter(context)
            // createTime is multiplied by 1000 before it is formatted with the month.day
            // hour:minute pattern.
            itemView.findViewById<AppCompatTextView>(R.id.tv_time).text = formatTime(itemValue.createTime*1000, "MM.dd HH:mm")
            // Shares the outer click callback, so a click inside any nested list updates the same
            // mLastPosition.
            this.adapter.onClickMoreItem = this@MaterialHistoryNAdapter.mOnClickMoreItem
            this.adapter.setType(when (itemValue.operateType) {
                1 -> "耗料"
                2 -> "领料"
                3 -> "还料"
                4 -> "发料"
                5 -> "在制品领用"
                6 -> "在制品还料"
                7 -> "在制品消耗"
                8 -> "在制品入库"
                else -> "未知"
            })

            // The first row gets the blue dot and a hidden split line, which marks the top of the
            // timeline; every other row gets the grey dot and a visible line.
            if(position==0){
                itemView.findViewById<ImageView>(R.id.iv_point).setImageResource(R.drawable.shape_round_blue_10)
                itemView.findViewById<View>(R.id.view_split_line).visibility = View.INVISIBLE
            }else{
                itemView.findViewById<View>(R.id.view_split_line).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_point).setImageResource(R.drawable.shape_round_ccc)
            }
            itemView.findViewById<TextView>(R.id.tv_op_name).text = itemValue.operator
            itemView.findViewById<TextView>(R.id.tv_status).text = getStatus()
            setTvCancel()
            itemView.findViewById<AppCompatTextView>(R.id.tv_operateType).text = getOpType()
            itemView.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
            itemView.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
            // Passes this row's position along with the materials, so the nested adapter can
            // report which outer row was clicked.
            this.adapter.setData(itemValue.materials,position)
        }

        /**
         * operateType 1 always shows cancel and operateType 4 always hides it; any other type
         * shows it only when recordStatus is 1. For example, operateType 2 with recordStatus 3
         * hides it.
         */
        private fun setTvCancel() {
            if(itemValue.operateType==1){
                itemView.findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                return
            }
            if(itemValue.operateType==4){
                itemView.findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
                return
            }
            when (itemValue.recordStatus) {
                1 -> itemView.findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                else -> itemView.findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
            }
        }

        private fun getOpType(): CharSequence = when (itemValue.operateType) {
            1 -> "耗料"
            2 -> "领料"
            3 -> "还料"
            4 -> "发料"
            5 -> "在制品领用"
            6 -> "在制品还料"
            7 -> "在制品消耗"
            8 -> "在制品入库"
            else -> "未知"
        }

        /**
         * Unmatched recordStatus values fall back to the unknown label, just as getOpType does for
         * operateType.
         */
        private fun getStatus(): String = when (itemValue.recordStatus) {
            1 -> "未完成"
            2 -> "部分完成"
            3 -> "已完成"
            4 -> "已作废"
            else -> "未知"
        }
    }
}

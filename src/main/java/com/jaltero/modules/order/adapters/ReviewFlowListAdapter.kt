/*
 * Lists review flows and passes each tap to an optional callback with the tapped bean. Selection
 * lives on each bean's isSelected flag. setData recomputes those flags from mSelectedId once an id
 * has been set. setSelectedId neither updates flags nor refreshes the list, so it must be called
 * before setData to take effect.
 */
package com.jaltero.modules.order.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.modules.order.entities.ReviewFlowBean
import com.jaltero.newcorepro.R

class ReviewFlowListAdapter(val context: Context,val onItemClickListener: ((reviewFlowBean: ReviewFlowBean) -> Unit)? = null)
    :RecyclerView.Adapter<ReviewFlowListAdapter.ItemViewHolder>() {

    private var mDataList:List<ReviewFlowBean> = emptyList()
    /**
     * Long.MIN_VALUE means no selection. While it holds, setData leaves the beans' isSelected
     * flags as they arrived.
     */
    private var mSelectedId: Long = Long.MIN_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.update(position)
    }

    fun setData(data:List<ReviewFlowBean>?) {
        if(data == null) {
            mDataList = emptyList()
        } else {
            // The caller's list is kept, and the flag loop writes into the caller's beans.
            mDataList = data
        }
        if(mSelectedId != Long.MIN_VALUE) {
            mDataList.forEach {
                // For example, with mSelectedId 5 the bean whose sourceData.id is 5 becomes true
                // and every other bean false.
                it.isSelected = mSelectedId == it.sourceData.id
            }
        }
        notifyDataSetChanged()
    }

    fun setSelectedId(selectedId: Long ) {
         // Nothing is redrawn here; the new id applies on the next setData.
         mSelectedId = selectedId
    }

    inner class ItemViewHolder(parent: ViewGroup):
        RecyclerView.ViewHolder(LayoutInflater
            .from(context).inflate(R.layout.selecte_review_flow_item ,parent,false)){
        init {
            itemView.setOnClickListener { view ->
                // the bound position is kept in the view's tag
                val position = view.tag as Int
                // The tag holds the position from the last bind. With no callback, a tap does
                // nothing.
                onItemClickListener?.invoke(mDataList[position])
            }
        }

        fun update(position: Int){
            val itemData = mDataList[position]
            itemView.findViewById<TextView>(R.id.itemName).text = itemData.sourceData.name
            itemView.tag = position
            if(itemData.isSelected){
                itemView.findViewById<ImageView>(R.id.icDone).visibility = View.VISIBLE
            } else {
                // GONE removes the icon from the layout, unlike INVISIBLE.
                itemView.findViewById<ImageView>(R.id.icDone).visibility = View.GONE
            }
        }
    }
}

/*
 * Shows a collapsible list of Material rows in a RecyclerView, followed by a toggle row that
 * expands or collapses it. setData replaces the list and stores the caller's main-list position,
 * while addData appends to it. getItemCount and getItemViewType use the same isExpansion flag and
 * mMaxUseCount limit to place the toggle row, and onBindViewHolder relies on that placement to
 * pick MoreVH or MaterialVH. Clicking the toggle flips the flag and rebinds every row, and reports
 * the stored position through onClickMoreItem only when expanding.
 */
package com.jaltero.procedure.module.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.procedure.R
import com.jaltero.procedure.formatAttributeS
import com.jaltero.procedure.module.entities.Material
import com.jaltero.util.DataFormatUtil

class MaterialXAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val ITEM_USE = 1000
        const val ITEM_BOTTOM = 2000
    }

    var mTypeText: String? = null

    private var isExpansion = false

    /**
     * The toggle row appears while collapsed only when the list is longer than this many rows.
     */
    private var mMaxUseCount = 2
    private val mListData = arrayListOf<Material>()
    /**
     * Main-list position passed to setData and handed back to onClickMoreItem; it is -1 until
     * setData runs.
     */
    private var mPostion4Mian = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType != ITEM_USE) MoreVH(parent)
        else MaterialVH(parent)
    }

    // When collapsed, only mMaxUseCount items are shown plus a trailing "more" row
    override fun getItemCount(): Int {
        // With 5 items, the expanded list has 6 rows and the collapsed list has 2+1 = 3. With 2
        // items, the collapsed list has 2 rows and no toggle, while the expanded list still adds
        // one.
        return if (isExpansion) mListData.size + 1
        else if (mListData.size > mMaxUseCount) mMaxUseCount + 1
        else mListData.size
    }

    /**
     * Must agree with getItemCount: with 5 items the toggle row is at position 5 when expanded and
     * at position 2 when collapsed.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isExpansion) {
            if (position == mListData.size) ITEM_BOTTOM else ITEM_USE
        } else {
            if (mListData.size > mMaxUseCount && position == mMaxUseCount) ITEM_BOTTOM else ITEM_USE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) != ITEM_USE) {
            val vh = holder as MoreVH
            vh.update(isExpansion)
            vh.itemView.setOnClickListener {
                // The callback fires only on a collapsed-to-expanded click, before expansion()
                // flips the flag.
                if (!isExpansion) {
                    onClickMoreItem?.invoke(mPostion4Mian)
                }
                expansion()
            }
        } else {
            (holder as MaterialVH).update(position)
        }
    }

    private fun expansion() {
        isExpansion = !isExpansion
        notifyDataSetChanged()
    }

    /**
     * @param position4Main 主列表位置
     */
    fun setData(list: List<Material>?, position4Main: Int) {
        // A null list is ignored, and the previous rows and main-list position stay in place.
        if (list == null) return
        mPostion4Mian = position4Main
        mListData.clear()
        mListData.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<Material>) {
        mListData.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Only empties the backing list; the rows on screen change at the next call that notifies the
     * adapter.
     */
    fun clear() {
        mListData.clear()
    }

    fun setType(any: String) {
        mTypeText = any
    }

    inner class MoreVH(var parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.pd_item_more_info, parent, false)) {

        fun update(expansion: Boolean) {
            if (expansion) {
                itemView.findViewById<TextView>(R.id.tv_text).text = "收起"
                itemView.findViewById<ImageView>(R.id.iv_down).setImageResource(R.mipmap.ic_arrow_up)
            } else {
                itemView.findViewById<TextView>(R.id.tv_text).text = "查看全部记录"
                itemView.findViewById<ImageView>(R.id.iv_down).setImageResource(R.mipmap.ic_grey_arrow_down)
            }
        }
    }

    inner class MaterialVH(var parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.pd_item_materialx, parent, false)) {

        lateinit var itemValue: Material

        @SuppressLint("SetTextI18n")
        fun update(position: Int) {
            // The position is always inside mListData here, because the toggle row is the only
            // position past the items and it is bound through MoreVH.
            itemValue = mListData[position]
            itemView.findViewById<TextView>(R.id.tv_title).text = "${itemValue.itemCode}|${itemValue.itemName}"

            val attr = formatAttributeS(itemValue.itemAttributes)
            if (TextUtils.isEmpty(attr)) {
                itemView.findViewById<TextView>(R.id.tv_attr).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_attr).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_attr).text = attr
            }

            // A materialType of -1 hides the label. Its text is still set below: 1 maps to one
            // label and every other value maps to the other.
            if (itemValue.materialType == -1) {
                itemView.findViewById<TextView>(R.id.tv_m_type).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_m_type).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.tv_m_type).text =
                    when (itemValue.materialType) {
                        1 -> "按单料"
                        else -> "调拨料"
                    }

            // mTypeText goes in front of the quantity. DataFormatUtil.formatDecimal formats the
            // quantity using SystemConfigHelper.lengthOfQuantity, and itemUnit is appended after
            // it.
            itemView.findViewById<TextView>(R.id.tv_bottom).text =
                    "$mTypeText" +
                            "数量: ${DataFormatUtil.formatDecimal(itemValue.quantity, SystemConfigHelper.lengthOfQuantity)}${itemValue.itemUnit}"
        }
    }

    var onClickMoreItem: ((position: Int) -> Unit)? = null
}

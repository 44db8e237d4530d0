/*
 * Flattens the filter's attribute groups into one list of FilterValue rows: each group adds a
 * title row, then one row per value that points back to its group. The group id decides where a
 * pick is kept. Values of group -2 are compared to selectType, those of -1 to selectCategoryId,
 * and all others carry their own isSelected flag. A tap changes that state and redraws the whole
 * list.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.bean.MaterialFilterAttributes
import com.jaltero.newcorepro.R

/** A row of the material filter: a group's title (parent null) or a value of the group parent. */
class FilterValue(val id: Long?, val name: String, val parent: MaterialFilterAttributes?) {
    /**
     * Read only for values of groups other than -2 and -1; picks in those two groups are held by
     * the adapter.
     */
    var isSelected = false
}

/**
 * The material filter's groups, each a title row (view type 0) and its values (type 1). One type
 * (group -2) and one category (group -1) can be picked; attribute values are ticked freely.
 */
class AddMaterilFilterAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var dataList = mutableListOf<FilterValue>()
    var selectType: Int? = null
    var selectCategoryId: Long? = null

    /**
     * A group with null values still gets its title row, and a null name shows as empty text.
     */
    fun setData(attributes: List<MaterialFilterAttributes>) {
        dataList.clear()
        attributes.forEach { group ->
            dataList.add(FilterValue(group.id, group.name ?: "", null))
            group.values?.forEach { dataList.add(FilterValue(it.id, it.name ?: "", group)) }
        }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = if (dataList[position].parent == null) 0 else 1

    override fun getItemCount() = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val text = TextView(context)
        text.setPadding(16, 16, 16, 16)
        if (viewType == 0) text.setTypeface(null, Typeface.BOLD) else text.gravity = Gravity.CENTER
        text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(text) {}
    }

    /**
     * Type ids are compared as Int and category ids as Long. A value with a null id is never
     * picked in either group.
     */
    private fun isPicked(value: FilterValue) = when (value.parent?.id) {
        -2L -> value.id != null && selectType == value.id.toInt()
        -1L -> value.id != null && selectCategoryId == value.id
        else -> value.isSelected
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val value = dataList[position]
        val text = holder.itemView as TextView
        text.text = value.name
        // Title rows get no colours and no click listener, so tapping one does nothing.
        if (value.parent == null) return
        text.setTextColor(if (isPicked(value)) Color.WHITE else Color.parseColor("#FF333333"))
        text.setBackgroundResource(if (isPicked(value)) R.color.filter_value_picked else R.color.filter_value)
        text.setOnClickListener {
            // Tapping the picked type or category clears it; tapping another replaces it. For
            // example, with selectType 3, tapping value 5 sets it to 5.
            when (value.parent.id) {
                -2L -> selectType = if (isPicked(value)) null else value.id?.toInt()
                -1L -> selectCategoryId = if (isPicked(value)) null else value.id
                else -> value.isSelected = !value.isSelected
            }
            // The whole list is redrawn because picking a new type or category also changes the
            // look of the row picked before.
            notifyDataSetChanged()
        }
    }
}

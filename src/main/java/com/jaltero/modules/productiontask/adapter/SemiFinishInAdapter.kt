/*
 * Shows one group per SemiFinishBean: a check box with the procedure name, and one
 * SemiFinishLayout per product quantity. Selection lives in selects, the list the caller passed
 * in. The adapter edits that list directly, so the caller sees the picked names without being
 * told. The check listener is told only whether a box went on or off.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import com.jaltero.modules.productiontask.entities.SemiFinishBean
import com.jaltero.modules.productiontask.views.SemiFinishLayout
import com.jaltero.newcorepro.R

/**
 * The procedures of a production order with WIP to store, each with its products' quantities; a
 * procedure is picked (its name in selects) with its check box, and the listener hears each change.
 */
class SemiFinishInAdapter(val context: Context, private val selects: ArrayList<String>) :
        RecyclerView.Adapter<SemiFinishInAdapter.ItemViewHolder>() {
    private var dataList: List<SemiFinishBean> = emptyList()
    private var checkListener: ((Boolean) -> Unit)? = null

    fun setMCheckListener(listener: (Boolean) -> Unit) {
        checkListener = listener
    }

    fun setData(data: List<SemiFinishBean>?) {
        dataList = data ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(parent)

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = dataList[position]
        val check = holder.itemView.findViewById<CheckBox>(R.id.cbProcedure)
        // The old listener is removed before isChecked is set; otherwise binding a reused row
        // would add or remove this name through the previous row's listener.
        check.setOnCheckedChangeListener(null)
        check.text = bean.procedureName
        // Selection is by name, so procedures with equal names show the same tick.
        check.isChecked = selects.contains(bean.procedureName)
        check.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) selects.add(bean.procedureName) else selects.remove(bean.procedureName)
            checkListener?.invoke(isChecked)
        }
        val products = holder.itemView.findViewById<LinearLayout>(R.id.llProducts)
        // Product rows from an earlier bind are removed before the rows are rebuilt.
        products.removeAllViews()
        bean.productsPTs.forEachIndexed { index, pt ->
            val row = SemiFinishLayout(context)
            row.initView(pt)
            // Only the last product row calls hindViewLine.
            if (index == bean.productsPTs.lastIndex) row.hindViewLine()
            products.addView(row)
        }
    }

    inner class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.semi_finish_in_group_item, parent, false))
}

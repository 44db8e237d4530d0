/*
 * Draws a flat list whose type field picks the row: 0 is a header, 1 a procedure and 2 a material,
 * and any other value is also drawn as a material. Ticks and quantities are written straight into
 * the beans of dataList, which the screen reads back through data. Ticking a procedure copies its
 * state to the matching material rows and calls notifyDataSetChanged. The observer in init turns
 * each such full refresh into the 全选 and 确定 states. Quantity edits change only the bean and do not
 * notify.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.jaltero.formatDouble
import com.jaltero.modules.productiontask.entities.ReturnMaterialItemBean
import com.jaltero.newcorepro.R

/**
 * The remaining materials of a production order: kind headers, procedures (with their workshop
 * warehouse) and materials, each material with the quantity to return (or consume), at most what
 * remains of it. Ticking a procedure ticks its materials; a material row toggles itself
 * (MaterialItemClickListener).
 */
class ReturnMaterialAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Shared with the screen, which can change isSelected on the beans and must then call
     * notifyDataSetChanged.
     */
    var dataList: List<ReturnMaterialItemBean> = emptyList()
    val data get() = dataList
    var mSelctedAllListener: ((Boolean) -> Unit)? = null
    var mBtnStatusListener: ((Boolean) -> Unit)? = null
    private var isReturnMaterial = true

    init {
        // whoever changes the rows (setData, a row, the screen's 全选), 全选 and 确定 follow them
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only notifyDataSetChanged reaches onChanged. notifyItemChanged and the other range
            // calls go to other observer methods and would not update 全选 or 确定.
            override fun onChanged() {
                mSelctedAllListener?.invoke(checkAllSelected())
                mBtnStatusListener?.invoke(checkSureBtnEnable())
            }
        })
    }

    fun setData(items: List<ReturnMaterialItemBean>?) {
        dataList = items ?: emptyList()
        notifyDataSetChanged()
    }

    /** false: the rows are materials to consume, not to return. */
    fun setReturnMaterial(isReturn: Boolean) {
        isReturnMaterial = isReturn
    }

    fun changeCbStatus(listener: (Boolean) -> Unit) {
        mSelctedAllListener = listener
    }

    fun changeSureBtnStatus(listener: (Boolean) -> Unit) {
        mBtnStatusListener = listener
    }

    /**
     * False when there are no material rows. With 3 materials of which 2 are ticked, the result is
     * also false.
     */
    fun checkAllSelected() = dataList.any { it.type == 2 } && dataList.filter { it.type == 2 }.all { it.isSelected }

    /**
     * Any single ticked material enables 确定; headers and procedures do not count.
     */
    fun checkSureBtnEnable() = dataList.any { it.type == 2 && it.isSelected }

    override fun getItemCount() = dataList.size

    override fun getItemViewType(position: Int) = dataList[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> HeadViewHolder(LayoutInflater.from(context).inflate(R.layout.return_material_head_item, parent, false))
        1 -> ProcedureViewHolder(LayoutInflater.from(context).inflate(R.layout.return_material_procedure_item, parent, false))
        else -> MaterialViewHolder(LayoutInflater.from(context).inflate(R.layout.return_material_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        when (holder) {
            is HeadViewHolder -> holder.itemView.findViewById<TextView>(R.id.tvName).text = item.name
            is ProcedureViewHolder -> holder.update(position, item)
            is MaterialViewHolder -> holder.update(position, item)
        }
    }

    inner class HeadViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class ProcedureViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun update(position: Int, item: ReturnMaterialItemBean) {
            itemView.findViewById<TextView>(R.id.tvName).text = item.name
            itemView.findViewById<TextView>(R.id.tvWarehouse).text = item.warehouse
            itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = item.isSelected
            itemView.setOnClickListener {
                item.isSelected = !item.isSelected
                // A material belongs to this procedure when its materialType, id and name all
                // equal the procedure's. It takes the procedure's new state even if it was ticked
                // differently before.
                dataList.filter { it.type == 2 && it.materialType == item.materialType && it.id == item.id && it.name == item.name }
                        .forEach { it.isSelected = item.isSelected }
                notifyDataSetChanged()
            }
        }
    }

    inner class MaterialViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val adapter get() = this@ReturnMaterialAdapter
        /**
         * Null while update runs, so the text watcher skips the setText made by binding.
         */
        private var item: ReturnMaterialItemBean? = null
        private val quantity = itemView.findViewById<EditText>(R.id.etQuantity)

        init {
            // Set once per holder, not per bind; update keeps the row's current position in
            // itemView.tag.
            itemView.setOnClickListener(MaterialItemClickListener(this))
            quantity.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val row = item ?: return
                    // With no remaining quantity known the cap is 0, so every entry becomes 0.
                    val max = row.material?.returnAbleQty?.toDouble() ?: 0.0
                    // Empty or non-numeric text counts as 0.
                    val typed = s.toString().toDoubleOrNull() ?: 0.0
                    // no more than remains of the material
                    row.quantity = Math.min(typed, max)
                    // e.g. remaining 5, typed 8: the bean gets 5 and the field is rewritten to 5
                    // with the cursor at the end. The watcher runs again on that text, finds 5
                    // within the cap and stops.
                    if (typed > max) {
                        quantity.setText(formatDouble(max))
                        quantity.setSelection(quantity.text.length)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        fun update(position: Int, row: ReturnMaterialItemBean) {
            // Cleared first so the watcher, run by the setText below, cannot write the shown
            // quantity into the previously bound bean.
            item = null
            itemView.tag = position
            itemView.findViewById<TextView>(R.id.tvName).text = "${row.material?.itemId ?: ""} ${row.material?.itemName ?: ""}"
            // "可还" for returns and "可耗" for consumption, followed by the remaining quantity and
            // unit.
            itemView.findViewById<TextView>(R.id.tvRemain).text =
                    "${if (isReturnMaterial) "可还" else "可耗"} ${formatDouble(row.material?.returnAbleQty?.toDouble())}${row.material?.unit ?: ""}"
            itemView.findViewById<CheckBox>(R.id.checkBox).isChecked = row.isSelected
            quantity.setText(formatDouble(row.quantity))
            item = row
        }
    }
}

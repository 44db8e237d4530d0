package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.widget.Button
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record

/**
 * Purchase-receiving tasks grouped by product: one checkable row per task (its product line), set
 * up like the per-order lines. The batch button stocks in the checked tasks at once.
 */
class PurchaseIntoProductionAdapter(context: Context, btBatchStock: Button) : PurchaseInAdapter(context) {
    private val checked = mutableSetOf<CustomTaskBean<Record>>()

    init {
        btBatchStock.setOnClickListener { onAdapterActionListener.onOperateBtnClick(dataList.filter { it in checked }) }
    }

    override fun buildRows() {
        rows.clear()
        checked.retainAll(dataList)
        dataList.forEachIndexed { index, task -> if (task.childsList.isNotEmpty()) rows.add(index to 0) }
    }

    override fun checkable() = true

    override fun isChecked(task: CustomTaskBean<Record>) = task in checked

    override fun setChecked(task: CustomTaskBean<Record>, checked: Boolean) {
        if (checked) this.checked.add(task) else this.checked.remove(task)
    }
}

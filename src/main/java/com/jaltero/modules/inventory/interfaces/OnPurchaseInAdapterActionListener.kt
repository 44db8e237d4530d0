package com.jaltero.modules.inventory.interfaces

import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record

/** What the purchase-receiving lists ask of their screen; indices are task and line positions. */
interface OnPurchaseInAdapterActionListener {
    /** Stock in the checked tasks at once (grouped-by-product list). */
    fun onOperateBtnClick(task: List<CustomTaskBean<Record>>)

    /** Close the receiving task. */
    fun onDeleteBtnClick(batchId: Long)

    /** Show the purchase order the task comes from. */
    fun onTipClick(orderId: Long?, title: String?)

    fun onSelectBatch(groupIndex: Int?, childIndex: Int?)

    /** Stock in the task. */
    fun onPurchaseBtnClick(groupIndex: Int?, childIndex: Int?)

    fun onSelectWarehouse(groupIndex: Int?, childIndex: Int?)
}

package com.jaltero.modules.inventory.interfaces

import android.widget.TextView
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import java.math.BigDecimal

/** What the preparation stock-out lists ask of their screen; indices are task and line positions. */
interface MaterialPrepareOptListener {
    /** Pick the warehouse of a line (isPolymerize: of an aggregated row, by its index only). */
    fun onSelectWarehouse(index: Int?, childIndex: Int?, qualifiedQuantity: BigDecimal?, itemId: String?, isPolymerize: Boolean = false)

    fun onSelectBatch(index: Int?, childIndex: Int?, itemId: String?, warehouseId: Long?, warhouseBinId: Long?)

    /** Stock out the task (or, aggregated, the checked rows). */
    fun onOutBtnClick(groupIndex: Int?, taskLists: List<CustomTaskBean<Record>>?)

    /** Show the bill the task (or aggregated row) comes from. */
    fun onTipClick(groupIndex: Int?)

    /** Show in textView the stock of the product in the warehouse (and bin), marking a shortage. */
    fun fetchInventory(rootItemId: String?, warehouseId: Long?, index: Int?, childIndex: Int?, textView: TextView,
                       warehouseBinId: Long?, recordId: Long?, itemId: String?)
}

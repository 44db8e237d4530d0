/*
 * Lists the stock batches of one product so that the amount taken from each can be edited. setData
 * loads a product and its rows, and the warehouse filter decides which rows are shown. Each count
 * change is written into its row, and the new total is reported to the callback against the need.
 * Positions count only the visible rows, which shown() recomputes on every call. The row objects
 * passed to setData are edited in place.
 */
package com.jaltero.modules.inventory.salesout.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.modules.inventory.salesout.EditMaterialPrepareBillFragment
import com.jaltero.modules.inventory.salesout.entities.Warehouse
import com.jaltero.modules.inventory.salesout.entities.WarehouseBin
import com.jaltero.modules.inventory.salesout.workers.EditMaterialPrepareBillWarehouseItem
import com.jaltero.modules.inventory.salesout.workers.MaterialPrepareBillProductItem
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncbase.utils.ncFormatDouble
import com.jaltero.ncui.input.NCNumberView
import com.jaltero.ncui.tabfilter.FirstLevelItem
import com.jaltero.newcorepro.R
import java.math.BigDecimal

/**
 * The stock batches of one product with what is taken from each: a count per row, at most the
 * batch's stock. Rows of warehouses and bins not chosen in the filter are hidden.
 */
class EditMaterialPrepareBillAdapter(val callback: EditMaterialPrepareBillFragment.Callback) :
        RecyclerView.Adapter<EditMaterialPrepareBillAdapter.ViewHolder>() {
    var product: MaterialPrepareBillProductItem? = null
    var inventoryInfos: List<EditMaterialPrepareBillWarehouseItem>? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private fun shown() = inventoryInfos.orEmpty().filter { it.visibility }

    fun setData(data: Pair<MaterialPrepareBillProductItem, List<EditMaterialPrepareBillWarehouseItem>>) {
        product = data.first
        inventoryInfos = data.second
        notifyDataSetChanged()
    }

    /** Shows the rows of the ticked warehouses (without bins) and the ticked bins. */
    fun setItemsVisibilityWithWarehouseBin(selection: List<FirstLevelItem<Warehouse, WarehouseBin>>) {
        inventoryInfos.orEmpty().forEach { item ->
            val warehouse = item.inventoryInfo.warehouse
            val first = selection.firstOrNull { it.item.id == warehouse.id }
            val bin = warehouse.warehouseBin
            // A row without a bin follows its warehouse's tick. A row with a bin follows the tick
            // of the bin with the same id under that warehouse. A warehouse missing from the
            // selection hides all its rows.
            item.visibility = if (bin == null) first?.selected == true
            else first?.secondLevelItems?.firstOrNull { it.backend.id == bin.id }?.selected == true
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = shown().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_edit_material_prepare_bill, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = shown()[position]
        val info = item.inventoryInfo
        val view = holder.itemView
        view.findViewById<TextView>(R.id.warehouseInfo).text =
                if (info.warehouse.warehouseBin == null) info.warehouse.name else "${info.warehouse.name}|${info.warehouse.warehouseBin?.name}"
        view.findViewById<TextView>(R.id.batchNumber).text = info.batchNumber ?: ""
        view.findViewById<TextView>(R.id.stockCount).text = ncFormatDecimal(info.inventoryQuantity)
        view.findViewById<NCNumberView>(R.id.numberView).apply {
            // The view may be recycled from another row, so its old listener is removed before the
            // range and number are set.
            setOnChangeListener(null)
            setDoubleScale(SystemConfigHelper.lengthOfQuantity)
            min = 0.0
            max = info.inventoryQuantity.toDouble()
            number = item.allocCount.toDouble()
            setOnChangeListener { count ->
                item.allocCount = BigDecimal(ncFormatDouble(count))
                // The total covers every row, hidden ones included: rows of 2 and 3 give 5. It is
                // reported with the product's need, or with 0 when no product is set.
                val sum = inventoryInfos.orEmpty().fold(BigDecimal.ZERO) { s, it -> s + it.allocCount }
                callback.allocSumChanged(sum.toDouble(), product?.needCount?.toDouble() ?: 0.0)
            }
        }
    }
}

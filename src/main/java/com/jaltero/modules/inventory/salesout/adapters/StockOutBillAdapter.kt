/*
 * Binds each stock-out bill to a card that nests three levels of child rows: one per product
 * record, one per warehouse entry under it, and one per batch line under that. At each level,
 * update calls addAppendChildren on the parent layout with the needed count, then finds each child
 * by its index with findViewWithTag2. A product's warehouse rows come from warehouses when that
 * list has entries and from stockBatches otherwise. Both paths render batch lines with the same
 * unit logic: a quantity in the sale unit, plus an inventory-unit quantity when the two differ.
 */
package com.jaltero.modules.inventory.salesout.adapters

import android.view.View
import android.view.ViewGroup
import android.support.constraint.ConstraintLayout
import com.jaltero.toMultiUnit
import com.jaltero.modules.inventory.salesout.entities.StockOutBillItem
import com.jaltero.modules.inventory.utils.isUnitBeanEmpty
import com.jaltero.ncui.adapters.SingleTypeAdapter
import com.jaltero.ncui.extensions.addAppendChildren
import com.jaltero.ncui.extensions.findViewWithTag2
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.item_stock_out_batch_child.view.*
import kotlinx.android.synthetic.main.item_stock_out_bill.view.*
import kotlinx.android.synthetic.main.item_stock_out_bill_product_child.view.*
import kotlinx.android.synthetic.main.item_stock_out_bill_warehouse_child.view.*

class StockOutBillAdapter : SingleTypeAdapter<StockOutBillItem>() {
    // Every row is built from item_stock_out_bill; viewType is not consulted.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleTypeViewHolder<StockOutBillItem> {
        return StockOutBillViewHolder(R.layout.item_stock_out_bill, parent)
    }

    inner class StockOutBillViewHolder(layoutId: Int, parent: ViewGroup) :
            SingleTypeViewHolder<StockOutBillItem>(layoutId, parent) {
        /**
         * Views may be rebound to a different bill, so each branch sets visibility both ways and
         * state from an earlier bind does not carry over.
         */
        override fun update(item: StockOutBillItem) {
            val context = itemView.context
            val resources = context.resources
            itemView.customerName.text = item.customerName
            // Order and delivery numbers are inserted into format strings rather than shown raw.
            itemView.orderNumber.text = resources.getString(R.string.order_number_with_dsp, item.orderNumber)
            itemView.deliveryBillNumber.text = resources.getString(R.string.delivery_bill_number_with_dsp, item.deliveryNumber)
            // This count goes to addAppendChildren, and the loop then looks up children tagged 0
            // through count minus one.
            val itemCount = item.records.count()
            (itemView as ConstraintLayout).addAppendChildren(R.layout.item_stock_out_bill_product_child, itemCount)
            item.records.forEachIndexed { productIndex, productRecord ->
                val productView = (itemView as ConstraintLayout).findViewWithTag2(productIndex)!!
                productView.productCodeName.text = resources.getString(R.string.product_code_name, productRecord.itemCode, productRecord.itemName)

                // 有仓库数据时按仓库显示，否则按 stockBatches 显示
                if (!productRecord.warehouses.isNullOrEmpty()) {
                    // The product child is cast to ConstraintLayout so it can host the warehouse
                    // rows.
                    val productLayout = productView as ConstraintLayout
                    // The !! cannot fail because this branch is only entered when warehouses is
                    // non-null and non-empty.
                    val warehouseCount = productRecord.warehouses!!.count()
                    productLayout.addAppendChildren(R.layout.item_stock_out_bill_warehouse_child, warehouseCount)
                    productRecord.warehouses!!.forEachIndexed { warehouseIndex, warehouseDetail ->
                        val warehouseView = productLayout.findViewWithTag2(warehouseIndex)!!
                        
                        // 如果仓位名称为空，则只显示仓库名称
                        if (warehouseDetail.warehouseBinName.isNullOrEmpty()) {
                            warehouseView.warehouseInfo.text = warehouseDetail.warehouseName
                        } else {
                            // Warehouse and bin are joined with a vertical bar; a warehouse A with
                            // bin 3 shows as A|3.
                            warehouseView.warehouseInfo.text = "${warehouseDetail.warehouseName}|${warehouseDetail.warehouseBinName}"
                        }
                        
                        val warehouseLayout = warehouseView as ConstraintLayout
                        val batchCount = warehouseDetail.details.count()
                        warehouseLayout.addAppendChildren(R.layout.item_stock_out_batch_child, batchCount)
                        warehouseDetail.details.forEachIndexed { batchIndex, batchDetail ->
                            val batchView = warehouseLayout.findViewWithTag2(batchIndex)!!
                            // 批号信息隐藏
                            batchView.batchNumber.visibility = View.GONE

                            // The label falls back to the batch base unit name only when saleUnit
                            // is null. A non-null saleUnit whose unitName is null gives an empty
                            // label. This variable is also the sale-side label in the hide check
                            // below.
                            var baseUnitName = batchDetail.baseUnitName
                            if (batchDetail.saleUnit != null) {
                                baseUnitName = batchDetail.saleUnit!!.unitName ?: ""
                            }
                            // The sale line always shows the unconverted quantity.
                            batchView.saleQuantity.text = resources.getString(R.string.delivery_number_with_dsp, batchDetail.quantity.toString(), baseUnitName)
                            if (isUnitBeanEmpty(batchDetail.saleUnit) && isUnitBeanEmpty(batchDetail.inventoryUnit)) {
                                //如果都为空，理论上不该显示的单位组件
                                batchView.inventoryQuantity.visibility = View.GONE
                            } else {
                                // Starts from the raw quantity, then converts it through each
                                // non-empty unit bean in turn: first the sale unit, then the
                                // inventory unit.
                                var inventoryQuantity = batchDetail.quantity
                                if (!isUnitBeanEmpty(batchDetail.saleUnit)) {
                                    // Here the ratios are passed as baseToUnitRatio then
                                    // unitToBaseRatio, the reverse of the order used for the
                                    // inventory unit below.
                                    inventoryQuantity = toMultiUnit(batchDetail.quantity, batchDetail.saleUnit!!.baseToUnitRatio, batchDetail.saleUnit!!.unitToBaseRatio)!!
                                }
                                // With no inventory unit, the second line is labelled with the
                                // batch base unit name, not the sale unit name.
                                var inventoryUnitName = batchDetail.baseUnitName
                                if (!isUnitBeanEmpty(batchDetail.inventoryUnit)) {
                                    val quantityByInventoryUnit = toMultiUnit(inventoryQuantity, batchDetail.inventoryUnit!!.unitToBaseRatio, batchDetail.inventoryUnit!!.baseToUnitRatio)!!
                                    inventoryUnitName = batchDetail.inventoryUnit!!.unitName ?: ""
                                    inventoryQuantity = quantityByInventoryUnit
                                }
                                // Hides the second line when it would repeat the first. Example:
                                // sale unit present and named box, inventory unit empty, base unit
                                // pcs. The labels box and pcs differ, so the line stays visible
                                // even if the quantity is unchanged.
                                if (inventoryQuantity == batchDetail.quantity && baseUnitName == inventoryUnitName) {
                                    batchView.inventoryQuantity.visibility = View.GONE
                                } else {
                                    batchView.inventoryQuantity.visibility = View.VISIBLE
                                }
                                // The text is set on both outcomes of the visibility check. It
                                // uses delivery_number, while the sale line uses
                                // delivery_number_with_dsp.
                                batchView.inventoryQuantity.text = resources.getString(R.string.delivery_number, inventoryQuantity.toString(), inventoryUnitName)
                            }
                        }
                    }
                } else {
                    val productLayout = productView as ConstraintLayout
                    // This path builds warehouse rows from stockBatches and their batch lines from
                    // batchDetails. It dereferences stockBatches with !!, so stockBatches is
                    // expected to be non-null whenever warehouses is null or empty.
                    val warehouseCount = productRecord.stockBatches!!.count()
                    productLayout.addAppendChildren(R.layout.item_stock_out_bill_warehouse_child, warehouseCount)
                    productRecord.stockBatches!!.forEachIndexed { warehouseIndex, stockBatch ->
                        val warehouseView = productLayout.findViewWithTag2(warehouseIndex)!!
                        // The same empty-bin rule as the warehouses path: only the warehouse name
                        // is shown when the bin name is null or empty.
                        if (stockBatch.warehouseBinName.isNullOrEmpty()) {
                            warehouseView.warehouseInfo.text = stockBatch.warehouseName
                        } else {
                            warehouseView.warehouseInfo.text = "${stockBatch.warehouseName}|${stockBatch.warehouseBinName}"
                        }
                        val warehouseLayout = warehouseView as ConstraintLayout
                        val batchCount = stockBatch.batchDetails.count()
                        warehouseLayout.addAppendChildren(R.layout.item_stock_out_batch_child, batchCount)
                        stockBatch.batchDetails.forEachIndexed { batchIndex, batchDetail ->
                            val batchView = warehouseLayout.findViewWithTag2(batchIndex)!!
                            var baseUnitName = batchDetail.baseUnitName
                            // Keeps the unconverted quantity for the equality check below. It
                            // plays the role batchDetail.quantity plays in the warehouses path.
                            val saleQuantity = batchDetail.quantity
                            if (batchDetail.saleUnit != null) {
                                baseUnitName = batchDetail.saleUnit!!.unitName ?: ""
                            }
                            // The sale line gets the same formatting as in the other path.
                            batchView.saleQuantity.text = resources.getString(R.string.delivery_number_with_dsp, saleQuantity.toString(), baseUnitName)
                            if (isUnitBeanEmpty(batchDetail.saleUnit) && isUnitBeanEmpty(batchDetail.inventoryUnit)) {
                                //如果都为空，理论上不该显示的单位组件
                                batchView.inventoryQuantity.visibility = View.GONE
                            } else {
                                var inventoryQuantity = batchDetail.quantity
                                if (!isUnitBeanEmpty(batchDetail.saleUnit)) {
                                    // The conversion chain matches the warehouses path step for
                                    // step, including the swapped ratio order between the sale and
                                    // inventory units.
                                    inventoryQuantity = toMultiUnit(batchDetail.quantity, batchDetail.saleUnit!!.baseToUnitRatio, batchDetail.saleUnit!!.unitToBaseRatio)!!
                                }
                                var inventoryUnitName = batchDetail.baseUnitName
                                if (!isUnitBeanEmpty(batchDetail.inventoryUnit)) {
                                    val quantityByInventoryUnit = toMultiUnit(inventoryQuantity, batchDetail.inventoryUnit!!.unitToBaseRatio, batchDetail.inventoryUnit!!.baseToUnitRatio)!!
                                    inventoryUnitName = batchDetail.inventoryUnit!!.unitName ?: ""
                                    inventoryQuantity = quantityByInventoryUnit
                                }
                                // The line is hidden only when both the converted quantity and the
                                // unit label match the sale line.
                                if (inventoryQuantity == saleQuantity && baseUnitName == inventoryUnitName) {
                                    batchView.inventoryQuantity.visibility = View.GONE
                                } else {
                                    batchView.inventoryQuantity.visibility = View.VISIBLE
                                }
                                batchView.inventoryQuantity.text = resources.getString(R.string.delivery_number, inventoryQuantity.toString(), inventoryUnitName)
                            }
                            // The warehouses path hides the batch number; this path fills and
                            // shows it. Setting VISIBLE explicitly undoes a GONE left on a reused
                            // view.
                            batchView.batchNumber.text = batchDetail.batchNumber
                            batchView.batchNumber.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }
}

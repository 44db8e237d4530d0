/*
 * Shows a sales-out material preparation list: each row is one warehouse with one appended child
 * view per product, plus one grandchild view per batch allocation when the product has them. The
 * mark state lives on the product items themselves, not in the views. Marks are set by a long
 * press (only when SystemConfigHelper.orderInventoryConfirm is off) or by markConfirmedProduct.
 * After each change checkCompleteMaterialPrepare rescans every row, and the result goes to
 * callback.completeMaterialPrepare. The edit icon either starts a scan or opens count selection,
 * again chosen by orderInventoryConfirm.
 */
package com.jaltero.modules.inventory.salesout.adapters

import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inventory.salesout.MaterialPrepareBillFragment
import com.jaltero.modules.inventory.salesout.entities.Product
import com.jaltero.modules.inventory.salesout.entities.Warehouse
import com.jaltero.modules.inventory.salesout.workers.MaterialPrepareBillItem
import com.jaltero.ncbase.extensions.setNumberTextFollowConfig
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncui.adapters.SimpleDiffCallback
import com.jaltero.ncui.extensions.addAppendChildren
import com.jaltero.ncui.extensions.findViewWithTag2
import com.jaltero.ncui.extensions.setAttrsText
import com.jaltero.newcorepro.R
import java.math.BigDecimal

/**
 * Rows are diffed with SimpleDiffCallback, and callback is used both to read unit and stock data
 * and to report user actions.
 */
class MaterialPrepareBillAdapter(val callback: MaterialPrepareBillFragment.Callback) : ListAdapter<MaterialPrepareBillItem,
        MaterialPrepareBillAdapter.MaterialPrepareBillViewHolder>(SimpleDiffCallback()) {



    inner class MaterialPrepareBillViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_material_prepare_bill, parent, false)) {

        fun update(billItem: MaterialPrepareBillItem) {
            val warehouse = billItem.warehouse
            val productList = billItem.productList
            val context = itemView.context
            val resources = context.resources
            // With a bin the header reads warehouse name, a "|", then bin name, for example
            // "Main|B3"; without a bin it is the warehouse name alone.
            if (warehouse.warehouseBin != null) {
                itemView.findViewById<TextView>(R.id.warehouseInfo).text = warehouse.name + "|" + warehouse.warehouseBin?.name
            } else {
                itemView.findViewById<TextView>(R.id.warehouseInfo).text = warehouse.name
            }

            (itemView as ConstraintLayout).addAppendChildren(R.layout.item_material_prepare_bill_child, productList.size)

            // Product child views are looked up by a tag equal to their index, so this relies on
            // the addAppendChildren call above having provided productList.size children; the !!
            // throws if no view carries that tag.
            productList.forEachIndexed { index, materialPrepareBillProductItem ->

                val product = materialPrepareBillProductItem.product

                val productItemView = (itemView as ConstraintLayout).findViewWithTag2(index)!!
                //初始化
                if (!SystemConfigHelper.orderInventoryConfirm) {

                    // Toggling writes to the data item, so the mark survives when the row is
                    // rebound or recycled.
                    productItemView.setOnLongClickListener {
                        materialPrepareBillProductItem.mark = !materialPrepareBillProductItem.mark
                        if (materialPrepareBillProductItem.mark) {
                            productItemView.setBackgroundColor(resources.getColor(R.color.mark_color))
                        } else {
                            productItemView.setBackgroundColor(Color.WHITE)
                        }

                        // The false flag separates a manual toggle from a scan confirmation, which
                        // passes true in markConfirmedProduct.
                        callback.completeMaterialPrepare(checkCompleteMaterialPrepare(), false)

                        true
                    }
                }

                //标记过
                if (materialPrepareBillProductItem.mark) {
                    // The background is set again on every bind because recycled views may still
                    // show another item's colour.
                    productItemView.setBackgroundColor(resources.getColor(R.color.mark_color))
                } else {
                    productItemView.setBackgroundColor(Color.WHITE)
                }

                productItemView.findViewById<TextView>(R.id.productDetail).setAttrsText(product.attributes)

                productItemView.findViewById<TextView>(R.id.productInfo).text = resources.getString(R.string.product_id_and_name, product.code, product.name)

                productItemView.findViewById<TextView>(R.id.totalNeed).text = resources.getString(R.string.text_with_slash, materialPrepareBillProductItem.needCount.ncFormatDecimal())


                // The unit and the available stock both come from the callback's converter; the
                // stock is computed from this item's warehouseInventory and passed null as its
                // third argument.
                val purUnit = callback.unitConverter.queryProductInventoryUnit(materialPrepareBillProductItem.product)
                val inventoryStock = callback.unitConverter.getProductInventoryQuantity(product.id, materialPrepareBillProductItem.warehouseInventory, null)

                // The formatted string resource is run through Html.fromHtml, so any markup in it
                // is interpreted rather than shown as text.
                productItemView.findViewById<TextView>(R.id.stockCount).text = Html.fromHtml(resources.getString(R.string.inventory_available, inventoryStock.ncFormatDecimal(), purUnit))

                if (SystemConfigHelper.orderInventoryConfirm) {
                    //显示扫码图标
                    productItemView.findViewById<ImageView>(R.id.edit).setImageResource(R.mipmap.ic_scan_orange)
                } else {
                    //显示编辑图标
                    productItemView.findViewById<ImageView>(R.id.edit).setImageResource(R.mipmap.ic_edit_orange)
                }

                // chooseCount is the amount later handed to the edit click listener for this
                // product.
                var chooseCount = BigDecimal(0.0)

                // Without batch allocations the chosen count is allocCount. Otherwise it is the
                // sum of each batch's batchAllocCount, so batches of 2 and 3 give 5.
                if (materialPrepareBillProductItem.batchsAlloc == null) {


                    chooseCount = materialPrepareBillProductItem.allocCount

                    productItemView.findViewById<TextView>(R.id.chooseCount).setNumberTextFollowConfig(materialPrepareBillProductItem.allocCount)


                } else {

                    (productItemView as ConstraintLayout).addAppendChildren(R.layout.item_bacth_child, materialPrepareBillProductItem.batchsAlloc!!.size)

                    materialPrepareBillProductItem.batchsAlloc!!.forEachIndexed { index, inventoryBatchOutItem ->

                        chooseCount = chooseCount.add(inventoryBatchOutItem.batchAllocCount)



                        // Here index is the batch index, which shadows the product index, and the
                        // lookup searches only inside this product's view.
                        val batchItemView = productItemView.findViewWithTag2(index)!!

                        batchItemView.findViewById<TextView>(R.id.batchNumber).text = inventoryBatchOutItem.batchInventoryInfo.batchNumber
                        batchItemView.findViewById<TextView>(R.id.batchAllocAndTotal).text = resources.getString(R.string.alloc_and_total, inventoryBatchOutItem.batchAllocCount.ncFormatDecimal(), inventoryBatchOutItem.batchInventoryInfo.inventoryQuantity.ncFormatDecimal())

                    }

                    productItemView.findViewById<TextView>(R.id.chooseCount).setNumberTextFollowConfig(chooseCount)

                }




                // The listener captures warehouse, product and chooseCount as they were at bind
                // time.
                productItemView.findViewById<ImageView>(R.id.edit).setOnClickListener(EditClickListener(warehouse, product, chooseCount))

            }

        }
    }

    override fun onBindViewHolder(holder: MaterialPrepareBillViewHolder, position: Int) {
        holder.update(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialPrepareBillViewHolder {
        return MaterialPrepareBillViewHolder(parent)
    }

    /**
     * 通过商品ID和仓库对商品进行标记
     * @param warehouseId Long
     * @param productId String
     */
    fun markConfirmedProduct(warehouseId: Long, productId: String) {
        // Only the first product matching productId in the first warehouse row that has it is
        // marked, and the method then returns; if nothing matches, no callback fires.
        for (i in 0..(itemCount - 1)) {
            val item = getItem(i)
            if (item.warehouse.id == warehouseId) {
                val productItem = item.productList.firstOrNull {
                    it.product.id == productId
                }
                if (productItem != null) {
                    productItem.mark = true

                    val allComplete = checkCompleteMaterialPrepare()
                    callback.completeMaterialPrepare(allComplete, true)
                    // Rebinding the row makes update apply the mark background to the confirmed
                    // product.
                    notifyItemChanged(i)

                    return
                }
            }
        }
    }

    /**
     * Returns true only when every product in every row is marked; an empty list, or rows with no
     * products, yield true. The scan stops at the first unmarked product.
     */
    internal fun checkCompleteMaterialPrepare(): Boolean {
        var allComplete = true
        for (i in 0..(itemCount - 1)) {
            for (itemProduct in getItem(i).productList) {
                if (!itemProduct.mark) {
                    allComplete = false
                    break
                }
            }
            if (!allComplete) {
                break
            }
        }
        return allComplete
    }


    /**
     * On click this opens a scan for the warehouse when orderInventoryConfirm is on; otherwise it
     * asks the callback to choose a count, starting from the captured chooseCount.
     */
    internal inner class EditClickListener(val warehouse: Warehouse,
                                           val product: Product, val chooseCount: BigDecimal) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (SystemConfigHelper.orderInventoryConfirm) {
                callback.startScan(warehouse.id)
            } else {
                callback.chooseCount(warehouse, product, chooseCount)
            }

        }

    }


}

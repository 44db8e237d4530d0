/*
 * Binds sales-out tasks into checkable rows that show product details, available stock and an
 * editable quantity. Each view holder asks the callback's unit converter for the product's
 * inventory unit. It wires the number view so that every change writes the new count back to the
 * task, then refreshes the converted-unit text and the low-stock tip. The adapter remembers each
 * task's first-bound count, so the quantity cap stays fixed across rebinds.
 */
package com.jaltero.modules.inventory.salesout.adapters

import android.text.Html
import android.view.View
import android.view.ViewGroup
import com.jaltero.modules.inventory.salesout.SelectProductListFragment
import com.jaltero.modules.inventory.salesout.entities.Task
import com.jaltero.ncbase.extensions.setVisibilityFollowConfig
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncbase.utils.ncFormatDouble
import com.jaltero.ncui.adapters.CheckableData
import com.jaltero.ncui.adapters.CheckableSingleTypeAdapter
import com.jaltero.ncui.base.NCCheckBox
import com.jaltero.ncui.extensions.setAttrsText
import com.jaltero.ncui.extensions.setImage
import com.jaltero.ncui.input.NCNumberView
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.item_sales_out_product_view.view.*
import java.math.BigDecimal
import java.util.IdentityHashMap

class SalesOutProductViewAdapter(val callback: SelectProductListFragment.Callback) : CheckableSingleTypeAdapter<Task>() {

    // Each task's count as first bound, before any edit overwrites it
    private val originalCounts = IdentityHashMap<Task, BigDecimal>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleTypeViewHolder<CheckableData<Task>> {
        return SalesOutProductViewHolder(R.layout.item_sales_out_product_view, parent)
    }

    inner class SalesOutProductViewHolder(layoutId: Int, parent: ViewGroup) :
            SingleTypeViewHolder<CheckableData<Task>>(layoutId, parent) {

        override fun update(item: CheckableData<Task>) {
            val backend = item.backend
            // The value is stored only on the first bind of this task object; later binds read it
            // back even after edits have changed the task's count.
            val originalCount = originalCounts.getOrPut(backend) { backend.count }
            val resources = itemView.context.resources

            itemView.icon.setVisibilityFollowConfig()
            itemView.icon.setImage(backend.item.imageUrl)

            val baseUnit = callback.unitConverter.queryProductInventoryUnit(item.backend.item)
            itemView.productCode.text = backend.item.code
            itemView.productName.text = backend.item.name
            itemView.productDsp.setAttrsText(backend.item.attributes)
            itemView.viewMore.setOnClickListener {
                callback.viewOrderDetail(itemView.viewMore, backend.orders)
            }

            itemView.numberView.setDoubleScale(SystemConfigHelper.lengthOfQuantity)
            // Each change overwrites the task's count, so the task itself carries the edited
            // quantity that the selection returns.
            itemView.numberView.setOnChangeListener {
                backend.count = BigDecimal(ncFormatDouble(it))
                // The task must have at least one record, since first() throws on an empty list;
                // only that record's item and unit are used for conversion.
                val record = backend.records.first()

                // Show the inventory-unit equivalent when the sale unit or quantity differs from it
                val convertedQuantity = callback.unitConverter.saleToInventoryUnit(record.item.id, backend.count, record.unit)
                // For example, with no sale unit the extra views are hidden; if 2 of a sale unit
                // converts to 24, the text reads 24 followed by the base unit name.
                if (record.unit == null || (convertedQuantity == backend.count && record.unit.unitName == baseUnit)) {
                    itemView.unitSwitch.visibility = View.GONE
                    itemView.multiUnit.visibility = View.GONE
                } else {
                    itemView.unitSwitch.visibility = View.VISIBLE
                    itemView.multiUnit.visibility = View.VISIBLE
                    itemView.multiUnit.text = "${ncFormatDecimal(convertedQuantity)}${baseUnit}"
                }

                // Both sides are in inventory units, so converting 24 against 20 available shows
                // the tip.
                if (convertedQuantity > backend.inventory.inventoryQuantity) {
                    itemView.lowStocksTip.visibility = View.VISIBLE
                } else {
                    itemView.lowStocksTip.visibility = View.GONE
                }
            }

            // The listener is replaced before isChecked is set, so a recycled row's old listener
            // cannot write this row's state into the previous item.
            itemView.checkBox.setOnCheckedChangeListener { _, isChecked ->
                item.selected = isChecked
            }

            itemView.checkBox.isChecked = item.selected

            itemView.productInOrder.text = itemView.resources.getString(R.string.product_in_orders, backend.orders.size)
            itemView.stockCount.text = Html.fromHtml(resources.getString(R.string.inventory_available, ncFormatDecimal(item.backend.inventory.inventoryQuantity), baseUnit))
            itemView.numberView.min = 0.0
            // The quantity can be lowered from the task's count but not raised above it; max
            // uses the count captured at first bind, so edits do not lower the cap.
            itemView.numberView.max = ncFormatDecimal(originalCount).toDouble()
            // The task's current count, not the first-bound one, is shown, so a rebind keeps the
            // user's edit within the cap set above.
            itemView.numberView.number = ncFormatDecimal(backend.count).toDouble()
        }
    }
}

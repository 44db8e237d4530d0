/*
 * Binds a list of selectable sales-out tasks, each showing an order header with a checkbox and one
 * child row per record of that order. The view holder appends child views to the item's
 * ConstraintLayout, finds each one by its index tag, and fills in product info, available stock
 * and a number input capped at the record's document quantity. Editing the number writes the
 * record's count, converts it to inventory units through the callback's unit converter, and
 * toggles a low-stock tip and a multi-unit label. An identity set kept across binds makes sure
 * each record is prefilled with its document quantity only on its first bind.
 */
package com.jaltero.modules.inventory.salesout.adapters

import android.support.constraint.ConstraintLayout
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inventory.salesout.SelectProductListFragment
import com.jaltero.modules.inventory.salesout.entities.Task
import com.jaltero.modules.inventory.utils.isUnitBeanEmpty
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncbase.utils.ncFormatDouble
import com.jaltero.ncui.adapters.CheckableData
import com.jaltero.ncui.adapters.CheckableSingleTypeAdapter
import com.jaltero.ncui.adapters.SingleTypeAdapter
import com.jaltero.ncui.base.NCCheckBox
import com.jaltero.ncui.extensions.addAppendChildren
import com.jaltero.ncui.extensions.findViewWithTag2
import com.jaltero.ncui.input.NCNumberView
import com.jaltero.newcorepro.R
import java.math.BigDecimal
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Unit conversion comes from the fragment callback, and selection state lives on each
 * CheckableData wrapper, written by the checkbox listener.
 */
class SalesOutTaskViewAdapter(val mCallback: SelectProductListFragment.Callback) : CheckableSingleTypeAdapter<Task>() {

    // Records whose count has already been filled with the document quantity once.
    private val mInitializedRecords: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleTypeAdapter<CheckableData<Task>>.SingleTypeViewHolder<CheckableData<Task>> {
        return SalesOutTaskViewHolder(R.layout.item_sales_out_task_view, parent)
    }

    inner class SalesOutTaskViewHolder(layoutId: Int, parent: ViewGroup) : SingleTypeViewHolder<CheckableData<Task>>(layoutId, parent) {
        override fun update(item: CheckableData<Task>) {
            val res = itemView.resources
            itemView.findViewById<TextView>(R.id.orderIdAndName).text = "${item.backend.order.number}|${item.backend.order.name}"
            // The listener is replaced before isChecked is set, so on a recycled view the checked
            // change cannot reach the previously bound item's listener.
            itemView.findViewById<NCCheckBox>(R.id.checkBox).setOnCheckedChangeListener { _, isChecked -> item.selected = isChecked }
            itemView.findViewById<NCCheckBox>(R.id.checkBox).isChecked = item.selected
            //子item
            val container = itemView as ConstraintLayout
            container.addAppendChildren(R.layout.item_task_view_child, item.backend.records.size)

            for (i in 0 until item.backend.records.size) {
                val record = item.backend.records[i]
                val product = record.item
                // The i-th record binds to the child view tagged i, so the loop index must match
                // the tags of the appended children.
                val childView = container.findViewWithTag2<ViewGroup>(i)!!
                childView.findViewById<TextView>(R.id.productInfo).text = res.getString(R.string.product_id_and_name, product.code, product.name)
                val unit = mCallback.unitConverter.queryProductInventoryUnit(product)
                childView.findViewById<TextView>(R.id.stockCount).text =
                        Html.fromHtml(res.getString(R.string.inventory_available, ncFormatDecimal(record.inventory.inventoryQuantity), unit))
                childView.findViewById<NCNumberView>(R.id.numberView).setDoubleScale(SystemConfigHelper.lengthOfQuantity)
                // On each change the count is converted to inventory units and compared with the
                // stock on hand; for example, a converted 12 against an inventoryQuantity of 10
                // shows the low-stock tip, while 10 against 10 hides it.
                childView.findViewById<NCNumberView>(R.id.numberView).setOnChangeListener { count ->
                    record.count = BigDecimal(ncFormatDouble(count))
                    val inventory = mCallback.unitConverter.saleToInventoryUnit(record.item.id, record.count, record.unit)
                    if(inventory > record.inventory.inventoryQuantity ){
                        childView.findViewById<TextView>(R.id.lowStocksTip).visibility = View.VISIBLE
                    } else{
                        childView.findViewById<TextView>(R.id.lowStocksTip).visibility = View.GONE
                    }

                    // The unit switch and the converted-quantity label show only when the record
                    // carries a non-empty unit, and the label uses the inventory unit name.
                    if (record.unit.isUnitBeanEmpty()) {
                        childView.findViewById<TextView>(R.id.multiUnit).visibility = View.GONE
                        childView.findViewById<ImageView>(R.id.unitSwitch).visibility = View.GONE
                    } else {
                        childView.findViewById<TextView>(R.id.multiUnit).visibility = View.VISIBLE
                        childView.findViewById<ImageView>(R.id.unitSwitch).visibility = View.VISIBLE
                        childView.findViewById<TextView>(R.id.multiUnit).text = "${ncFormatDecimal(inventory)}$unit"
                    }
                }
                childView.findViewById<NCNumberView>(R.id.numberView).apply {
                    min = 0.0
                    // The input ranges from 0 to the record's document quantity, so the entered
                    // count cannot exceed what the order asks for.
                    max = ncFormatDecimal(record.quantity).toDouble()
                    // add returns true only the first time this record instance is seen, so the
                    // first bind fills in the document quantity and later rebinds, such as after
                    // scrolling, restore the user's count. Equal but distinct record objects are
                    // tracked separately.
                    number = if (mInitializedRecords.add(record)) ncFormatDecimal(record.quantity).toDouble()//默认填满单据数量
                    else ncFormatDecimal(record.count).toDouble()
                }
            }
        }
    }
}

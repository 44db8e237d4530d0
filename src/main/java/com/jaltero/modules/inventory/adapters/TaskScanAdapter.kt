/*
 * Shows one list row per scan task and, for each task, reads only the first child record. A row
 * shows the item name, code and warehouse, an optional batch line, and the scanned quantity
 * checked against the qualified quantity. mType picks where the secondary unit comes from: the
 * record's own unit for types 1 and 4, or the unitMap entry for the item id for type 2. setData
 * swaps the list and redraws every row, and the row at scanIndex gets a short fading highlight.
 */
package com.jaltero.modules.inventory.adapters

import android.animation.ObjectAnimator
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.formatDecimal
import com.jaltero.formatDouble
import com.jaltero.toMultiUnit
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.utils.isProductionUnitEmpty
import com.jaltero.modules.inventory.utils.isUnitBeanEmpty
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.inventory_task_scan_item.view.*

import java.math.BigDecimal

class TaskScanAdapter(val context: Context) : RecyclerView.Adapter<TaskScanAdapter.ScanViewHolder>() {

    /**
     * Each task in the list needs at least one entry in childsList, because update reads index 0
     * without a check.
     */
    var datalist: List<CustomTaskBean<Record>> = emptyList()
    /**
     * A value of -1 matches no position, since positions start at 0, so no row is highlighted.
     */
    var scanIndex = -1
    /**
     * Only 1, 2 and 4 have branches in update; any other value leaves the secondary unit row
     * hidden.
     */
    var mType = -1
    /**
     * Keyed by item id and read only when mType is 2; if it is null or has no entry for the item,
     * that row shows no secondary unit.
     */
    var unitMap : LinkedHashMap<String, UnitMapBean>? = null

    /**
     * Inflates with the parent for layout params but does not attach the view, since RecyclerView
     * attaches it itself.
     */
    inner class ScanViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.inventory_task_scan_item, parent, false)){
        fun update(position: Int) {
            val taskChild = datalist[position].childsList[0]

            itemView.item_title.text = taskChild.soreData?.item?.name
            itemView.item_category.text = ""
            itemView.item_code.text = taskChild.soreData?.item?.code
            val unit = taskChild.soreData?.item?.unit
            // unit2 starts as the base unit name; the branches below overwrite it with the
            // secondary unit name, while `unit` stays the base unit and is used as the suffix in
            // multi_unit1.
            itemView.unit2.text = unit
            itemView.item_warehouse.text = "" + taskChild.qualifiedWarehouse?.name
            // The batch line is shown only when the global batch setting is on; otherwise it is
            // hidden.
            if (SystemConfigHelper.useInventoryBatch) {
                itemView.batchLayout.visibility = View.VISIBLE
                // The task's own batchItem is preferred over qualifiedBatch; when both are null,
                // fixed fallback text is shown instead of a batch number.
                val item = taskChild.batchItem ?: taskChild.qualifiedBatch

                if(item != null){
                itemView.item_text.text =  "批次: ${item.stockBatchItem.number}"
                } else {
                    itemView.item_text.text =  "批次: 先进先出"
                }

            } else {
                itemView.batchLayout.visibility = View.GONE
            }

            // Views are recycled, so these rows are hidden on every bind, and only the branch
            // below that finds a usable secondary unit shows unit_layout1 again.
            itemView.headerBg.visibility = View.GONE
            itemView.unit_layout1.visibility = View.GONE

            // Show the secondary unit row when the record carries a multi-unit setup
            when(mType) {
                // Types 1 and 4 take the secondary unit from the record's own unit bean; until a
                // quantity is scanned, multi_unit1 shows zero in the base unit.
                1 -> {
                    if (!taskChild.soreData?.unit.isUnitBeanEmpty()) {
                        itemView.unit_layout1.visibility = View.VISIBLE
                        itemView.unit2.text = taskChild.soreData?.unit?.unitName
                        itemView.multi_unit1.text = "0.0$unit"
                    }
                }
                4 -> {
                    if (!taskChild.soreData?.unit.isUnitBeanEmpty()) {
                        itemView.unit_layout1.visibility = View.VISIBLE
                        itemView.unit2.text = taskChild.soreData?.unit?.unitName
                        itemView.multi_unit1.text = "0.0$unit"
                    }
                }
                2 -> {
                    // Type 2 looks up the item id in unitMap and uses that entry's production
                    // equivalent unit.
                    if(unitMap != null && unitMap!![taskChild.soreData?.item?.id] != null && !unitMap!![taskChild.soreData?.item?.id]!!.isProductionUnitEmpty()){
                        itemView.unit_layout1.visibility = View.VISIBLE
                        itemView.unit2.text = unitMap!![taskChild.soreData?.item?.id]?.productionEquivalent?.unitName
                        itemView.multi_unit1.text = "0.0$unit"
                    }
                }
            }


            // A null or non-positive quantity goes to the final else branch, which shows zero with
            // the not-yet-reached colours.
            val scanQuantity = taskChild.scanQuantity
            if (scanQuantity != null && scanQuantity > 0) {
                if(mType == 1) {
                    var decimal = BigDecimal.valueOf(scanQuantity)
                    if (!taskChild.soreData?.unit.isUnitBeanEmpty()) {
                        // Converts the scanned base quantity with the unit's two ratios; `!!`
                        // throws if toMultiUnit returns null. After this, item_scanned shows the
                        // converted value and multi_unit1 shows the raw base quantity.
                        decimal = toMultiUnit(decimal,
                                taskChild.soreData?.unit?.unitToBaseRatio,
                                taskChild.soreData?.unit?.baseToUnitRatio)!!
                        itemView.multi_unit1.text = "${scanQuantity.formatDouble(0, 2)}$unit"
                    }
                    itemView.item_scanned.text = decimal.formatDecimal(0, 2)
                    // The comparison uses the converted value when a conversion ran. For example,
                    // a value of 5 against a qualified quantity of 5 passes `>=` and gets the
                    // reached styling: primary text colour, a light background and a red tip.
                    // Otherwise the row gets the tips colour, a white background and a green tip.
                    if (decimal >= taskChild.qualifiedQuantity) {
                        itemView.item_scanned.setTextColor(ContextCompat.getColor(context, com.jaltero.ncui.R.color.primary_text))
                        itemView.setBackgroundResource(com.jaltero.ncui.R.color.light_background)
                        itemView.tip_bg.setBackgroundResource(com.jaltero.inventory.R.color.text_red)
                    } else {
                        itemView.item_scanned.setTextColor(ContextCompat.getColor(context, com.jaltero.inventory.R.color.tips))
                        itemView.setBackgroundResource(android.R.color.white)
                        itemView.tip_bg.setBackgroundResource(com.jaltero.inventory.R.color.text_green)
                    }
                } else if(mType == 4) {
                    var decimal = BigDecimal.valueOf(scanQuantity)
                    // This text is replaced at the end of the branch by the formatted decimal.
                    itemView.item_scanned.text = "$scanQuantity"
                    if (!taskChild.soreData?.unit.isUnitBeanEmpty()) {
                        decimal = toMultiUnit(decimal,
                                taskChild.soreData?.unit?.unitToBaseRatio,
                                taskChild.soreData?.unit?.baseToUnitRatio)!!
                        itemView.multi_unit1.text = "${scanQuantity.formatDouble(0, 2)}$unit"
                    }
                    itemView.item_scanned.text = decimal.formatDecimal(0, 2)
                    if(decimal >= taskChild.qualifiedQuantity){
                        itemView.item_scanned.setTextColor(ContextCompat.getColor(context, com.jaltero.ncui.R.color.primary_text))
                        itemView.setBackgroundResource(com.jaltero.ncui.R.color.light_background)
                        itemView.tip_bg.setBackgroundResource(com.jaltero.inventory.R.color.text_red)
                    } else {
                        itemView.item_scanned.setTextColor(ContextCompat.getColor(context, com.jaltero.inventory.R.color.tips))
                        itemView.setBackgroundResource(android.R.color.white)
                        itemView.tip_bg.setBackgroundResource(com.jaltero.inventory.R.color.text_green)
                    }
                } else if(mType == 2) {
                    // Building the BigDecimal from the string form keeps the double's printed
                    // digits. Unlike types 1 and 4, a null conversion result here becomes zero
                    // instead of throwing.
                    var decimal = BigDecimal(scanQuantity.toString())
                    itemView.item_scanned.text = "$scanQuantity"
                    if (unitMap != null && unitMap!![taskChild.soreData?.item?.id] != null) {
                        if (!unitMap!![taskChild.soreData?.item?.id]!!.isProductionUnitEmpty()) {
                            decimal = toMultiUnit(decimal,
                                    unitMap!![taskChild.soreData?.item?.id]!!.productionEquivalent!!.unitToBaseRatio,
                                    unitMap!![taskChild.soreData?.item?.id]!!.productionEquivalent!!.baseToUnitRatio) ?: BigDecimal(0)
                            itemView.multi_unit1.text = "${scanQuantity.formatDouble(0, 2)}$unit"
                        }
                    }
                    itemView.item_scanned.text = decimal.formatDecimal(0, 2)
                    if(decimal >= taskChild.qualifiedQuantity){
                        itemView.item_scanned.setTextColor(ContextCompat.getColor(context, com.jaltero.ncui.R.color.primary_text))
                        itemView.setBackgroundResource(com.jaltero.ncui.R.color.light_background)
                        itemView.tip_bg.setBackgroundResource(com.jaltero.inventory.R.color.text_red)
                    } else {
                        itemView.item_scanned.setTextColor(ContextCompat.getColor(context, com.jaltero.inventory.R.color.tips))
                        itemView.setBackgroundResource(android.R.color.white)
                        itemView.tip_bg.setBackgroundResource(com.jaltero.inventory.R.color.text_green)
                    }
                }
            } else {
                // This is the state for nothing scanned: zero shown with the not-yet-reached
                // colours and background.
                itemView.item_scanned.text = "0.0"
                itemView.item_scanned.setTextColor(ContextCompat.getColor(context, com.jaltero.inventory.R.color.tips))
                itemView.setBackgroundResource(android.R.color.white)
                itemView.tip_bg.setBackgroundResource(com.jaltero.inventory.R.color.text_green)
            }
            // Fade out the highlight on the most recently scanned row
            if (position == scanIndex) {
                // The highlight on the scanned row starts fully opaque, then fades to 0 over 500
                // ms while slowing down. Every other row is set to 0 so a recycled view does not
                // keep an old highlight.
                itemView.tip_bg.alpha = 1f
                val taskOut = ObjectAnimator.ofFloat(itemView.tip_bg, "alpha", 0f)
                taskOut.duration = 500
                taskOut.interpolator = DecelerateInterpolator()
                taskOut.start()
            } else {
                itemView.tip_bg.alpha = 0f
            }
        }
    }


    /**
     * There is only one row layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanViewHolder {
        return ScanViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return datalist.size
    }

    /**
     * All binding work happens in update, which reads the adapter's current fields when it runs.
     */
    override fun onBindViewHolder(holder: ScanViewHolder, position: Int) {
        holder.update(position)
    }

    /**
     * This keeps the caller's list reference rather than a copy, and notifyDataSetChanged rebinds
     * every visible row.
     */
    fun setData(tasks: List<CustomTaskBean<Record>>){
        datalist = tasks
        notifyDataSetChanged()
    }

}

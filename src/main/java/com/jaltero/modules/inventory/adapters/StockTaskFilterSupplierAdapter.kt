/*
 * Shows suppliers as a single-select list and remembers one chosen supplier per type key. A tap
 * marks only the tapped index as selected, clears every other flag and redraws all rows.
 * getSupplier(key) records the first flagged supplier, or null, in a map under key. setData(type,
 * data) looks up that type and re-marks the item with a matching id. reset clears the flags but
 * not the map, so the saved choice comes back on the next setData until getSupplier overwrites it.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.modules.inventory.entities.StockTaskFilterItemBean
import com.jaltero.newcorepro.R

import java.util.HashMap
import java.util.concurrent.TimeUnit

class StockTaskFilterSupplierAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mSupplierList = ArrayList<StockTaskFilterItemBean>()
    /**
     * A key mapped to null means getSupplier ran while nothing was selected; containsKey is then
     * true, but nothing is restored.
     */
    private var mSelectedSupplierMap = HashMap<String, StockTaskFilterItemBean?>()
    /**
     * Holds the type of the current data; setData uses it as the map key when restoring a
     * selection.
     */
    private var mType = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as ItemViewHolder
        h.setItemData(position)
    }

    override fun getItemCount(): Int {
        return mSupplierList.size
    }

    fun setData(type: String, data: List<StockTaskFilterItemBean>) {
        mType = type
        mSupplierList.clear()
        mSupplierList.addAll(data)
        // Restore the supplier saved for this type by getSupplier
        if (mSelectedSupplierMap.containsKey(mType)) {
            val selectedSupplier = mSelectedSupplierMap[mType]
            if (null != selectedSupplier) {
                for (supplier in mSupplierList) {
                    if (supplier.id == selectedSupplier.id) {
                        supplier.isSelected = true
                    }
                }
            }
        }
        notifyDataSetChanged()
    }

    fun reset(key: String) {
        for (supplier in mSupplierList) {
            supplier.isSelected = false
        }
        notifyDataSetChanged()
    }

    fun getSupplier(key: String): StockTaskFilterItemBean? {
        // The first flagged item is taken; taps keep at most one flagged, and null is returned
        // when none is.
        val supplier = mSupplierList.find { it.isSelected == true }
        mSelectedSupplierMap[key] = supplier
        return supplier
    }

    inner class ItemViewHolder constructor(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_stock_task_filter_supplier, parent, false)) {
        init {
            RxView.clicks(itemView)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        val position = itemView.tag as Int
                        // For example, tapping position 2 in a four-item list leaves flags false,
                        // false, true, false. Tapping a row that is already selected keeps it
                        // selected, so a tap cannot clear the choice.
                        for ((index, supplier) in mSupplierList.withIndex()) {
                            supplier.isSelected = index == position
                        }
                        // Every row is refreshed because the previously selected row, wherever it
                        // is, must lose its selected look.
                        notifyDataSetChanged()
                    }
        }

        fun setItemData(position: Int) {
            val supplier = mSupplierList[position]
            val name = itemView.findViewById<TextView>(R.id.stock_task_filter_supplier_item_name)
            name.text = supplier.name
            itemView.isSelected = supplier.isSelected == true
            itemView.tag = position
        }
    }
}

/*
 * Handles a tap on a warehouse row: it updates the right-hand panel, moves the check mark and the
 * selection to this warehouse, and gives the right list a fresh location adapter. A warehouse
 * without locations shows its name and an empty marker in place of the search box. Selection state
 * lives on SelectWarehouseActivity, reached through itemBinder.activity, and the location
 * listeners use the same path.
 */
package com.jaltero.modules.inventory

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.bean.Warehouse
import com.jaltero.bean.WarehouseLocation
import com.jaltero.ncui.adapters.CheckableAdapter
import com.jaltero.newcorepro.R

internal class WarehouseClickListener(
    val itemBinder: WarehouseBindViewCallback,
    private val warehouse: Warehouse
) : View.OnClickListener {
    override fun onClick(v: View) {
        itemBinder.activity.findViewById<ConstraintLayout>(R.id.rightTopBar).visibility =
            View.VISIBLE
        if (warehouse.warehouseLocations.isNullOrEmpty()) {
            itemBinder.activity.findViewById<LinearLayout>(R.id.searchContainer).visibility =
                View.GONE
            itemBinder.activity.findViewById<TextView>(R.id.warehouseName).visibility =
                View.VISIBLE
            itemBinder.activity.findViewById<ImageView>(R.id.selectedWarehouseIv).visibility =
                View.VISIBLE
            itemBinder.activity.findViewById<TextView>(R.id.warehouseName).text =
                warehouse.name
            itemBinder.activity.findViewById<ImageView>(R.id.noWarehousePosition).visibility =
                View.VISIBLE
        } else {
            itemBinder.activity.findViewById<LinearLayout>(R.id.searchContainer).visibility =
                View.VISIBLE
            itemBinder.activity.findViewById<TextView>(R.id.warehouseName).visibility =
                View.GONE
            itemBinder.activity.findViewById<ImageView>(R.id.selectedWarehouseIv).visibility =
                View.GONE
            itemBinder.activity.findViewById<ImageView>(R.id.noWarehousePosition).visibility =
                View.GONE
        }
        // Uncheck the previous warehouse before checking this one, so after the redraw only one
        // row shows as checked.
        if (itemBinder.activity.mSelectedWarehouse != null) {
            itemBinder.activity.mSelectedWarehouse!!.ischecked = false
        }
        itemBinder.activity.mSelectedWarehouse = warehouse
        warehouse.ischecked = true
        // Any earlier location belonged to the previous warehouse, so it is cleared.
        itemBinder.activity.mSelectedWarehouseLocation = null
        itemBinder.activity.mWarehouseAdapter.notifyDataSetChanged()

        // A new adapter for each tap; the text watcher is pointed at it before rows are submitted,
        // so the search filters this warehouse's locations.
        val adapter = CheckableAdapter<WarehouseLocation>(
            R.layout.item_warehouse_location2,
            WarehouseLocationBinder(this)
        )
        itemBinder.activity.mTextWatcher.updateAdapter(adapter)
        adapter.submitUnWrapperList(false, warehouse.warehouseLocations)
        itemBinder.activity.findViewById<RecyclerView>(R.id.rightList).adapter = adapter
    }
}

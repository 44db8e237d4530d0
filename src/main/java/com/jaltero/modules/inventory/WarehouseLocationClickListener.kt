/*
 * Makes the tapped location the single selected one: the previous selection is unflagged, this one
 * is stored on the activity and flagged, and the whole right list is redrawn so both icons update.
 * The activity is reached through the binder and warehouse listener chain.
 */
package com.jaltero.modules.inventory

import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.bean.WarehouseLocation
import com.jaltero.ncui.adapters.CheckableData
import com.jaltero.newcorepro.R

internal class WarehouseLocationClickListener(
    private val locationBinder: WarehouseLocationBinder,
    private val warehouseLocation: CheckableData<WarehouseLocation>
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (locationBinder.warehouseListener.itemBinder.activity.mSelectedWarehouseLocation != null) {
            locationBinder.warehouseListener.itemBinder.activity.mSelectedWarehouseLocation?.selected = false
        }
        locationBinder.warehouseListener.itemBinder.activity.mSelectedWarehouseLocation = warehouseLocation
        warehouseLocation.selected = true
        locationBinder.warehouseListener.itemBinder.activity
            .findViewById<RecyclerView>(R.id.rightList).adapter?.notifyDataSetChanged()
    }

}

/*
 * Binds one location row. A hidden row is collapsed to zero height rather than removed, which is
 * how InnerTextWatcher filtering shows on screen, and a visible row gets the dimen45 height. The
 * check icon follows item.selected, and a new click listener links the row back to this binder.
 */
package com.jaltero.modules.inventory

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.bean.WarehouseLocation
import com.jaltero.ncui.adapters.CheckableData
import com.jaltero.ncui.adapters.SimpleAdapter
import com.jaltero.newcorepro.R

internal class WarehouseLocationBinder(val warehouseListener: WarehouseClickListener) :
    SimpleAdapter.BindViewCallback<CheckableData<WarehouseLocation>> {
    override fun bindView(view: View, item: CheckableData<WarehouseLocation>) {
        if (!item.visible) {
            view.layoutParams.height = 0
        } else {
            view.layoutParams.height = warehouseListener.itemBinder.activity.resources.getDimensionPixelOffset(R.dimen.dimen45)
        }
        view.findViewById<TextView>(R.id.warehouseLocationName).text = item.backend.name
        if (item.selected) {
            view.findViewById<ImageView>(R.id.selectedIv).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageView>(R.id.selectedIv).visibility = View.GONE
        }
        view.setOnClickListener(WarehouseLocationClickListener(this, item))
    }

}

/*
 * Binds a warehouse row by attaching a WarehouseClickListener for that warehouse, built from a
 * WarehouseBindViewCallback around the same activity.
 */
package com.jaltero.modules.inventory

import android.view.View
import com.jaltero.bean.Warehouse
import com.jaltero.ncui.adapters.SimpleAdapter

internal class WarehouseItemBinder(val activity: SelectWarehouseActivity) :
    SimpleAdapter.BindViewCallback<Warehouse> {
    override fun bindView(view: View, item: Warehouse) {
        view.setOnClickListener(WarehouseClickListener(WarehouseBindViewCallback(activity), item))
    }
}

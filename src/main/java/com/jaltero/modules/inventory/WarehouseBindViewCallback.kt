/*
 * Binds one Warehouse row in a SimpleAdapter list: it writes the name, colours the row by its
 * checked flag, and attaches a WarehouseClickListener built from this callback and that row's
 * warehouse.
 */
package com.jaltero.modules.inventory

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.jaltero.bean.Warehouse
import com.jaltero.ncui.adapters.SimpleAdapter
import com.jaltero.newcorepro.R

class WarehouseBindViewCallback(val activity:SelectWarehouseActivity) : SimpleAdapter.BindViewCallback<Warehouse> {

    override fun bindView(view: View, warehouse: Warehouse) {
        view.findViewById<TextView>(R.id.warehouseName).text = warehouse.name
        // Both branches set the text and background colours, so a recycled row never keeps the
        // colours of the warehouse it showed before.
        if(warehouse.ischecked){
            view.findViewById<TextView>(R.id.warehouseName).setTextColor(ContextCompat.getColor(activity.applicationContext,com.minovia.materials.R.color.blue))
            view.setBackgroundColor(ContextCompat.getColor(activity.applicationContext,com.minovia.materials.R.color.gap_color))
        }else{
            view.findViewById<TextView>(R.id.warehouseName).setTextColor(ContextCompat.getColor(activity.applicationContext,com.minovia.materials.R.color.black_text))
            view.setBackgroundColor(ContextCompat.getColor(activity.applicationContext,R.color.background_white))
        }
        view.setOnClickListener(WarehouseClickListener(this,warehouse))

    }
}

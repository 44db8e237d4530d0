package com.jaltero.inventory.manage.ui

import android.view.View

/** The warehouse stock moves into: picked from the warehouse list, shown on the tapped view. */
internal class InWarehouseClickListener(private val activity: StockMoveActivity) : View.OnClickListener {
    override fun onClick(v: View) = pickWarehouse(v) { activity.mInWarehouseId = it.id }
}

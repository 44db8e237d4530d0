package com.jaltero.modules.inventory.salesout

import android.support.v4.app.Fragment

/** The screens of the sales-out flow, opened by its host activity. */
interface SaleOutNavigator {
    fun enterMaterialPrepareBill()

    fun enterEditMaterialPrepareBill(parentFragment: Fragment, layoutId: Int, productId: String)

    fun enterSearchFilter()

    fun enterStockOutBill(parentFragment: Fragment, layoutId: Int)
}

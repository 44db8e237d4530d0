package com.jaltero.modules.productiontask.entities

import com.jaltero.bean.ProductInfo

/** A material picked to add to a bill, with the quantity asked for; isChecked: ticked in a list. */
class CustomProductionInfo(var sourceData: ProductInfo, var quantity: Double) {
    var isChecked = false
}

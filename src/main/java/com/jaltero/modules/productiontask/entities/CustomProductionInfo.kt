package com.jaltero.modules.productiontask.entities

import com.jaltero.bean.ProductInfo

/** A material picked to add to a bill, with the quantity asked for. */
class CustomProductionInfo(var sourceData: ProductInfo, var quantity: Double)

package com.jaltero.bean

/** A material (product) as the material pickers hold it. */
class ProductInfo(var id: String? = null)

package com.jaltero.inventory.manage.model

/** One product's stock: qualified and unqualified (次品) quantities. */
class InventoryDetailData(
        val qualifiedQuantity: Double = 0.0,
        val unQualifiedQuantity: Double = 0.0,
        val product: Product = Product()
)

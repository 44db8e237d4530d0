package com.jaltero.bean

/** A page of the material list and the list's filter groups (types, categories, attributes). */
class SupplierProduct(
        var items: List<ProductInfo>? = null,
        var attributes: List<MaterialFilterAttributes>? = null
)

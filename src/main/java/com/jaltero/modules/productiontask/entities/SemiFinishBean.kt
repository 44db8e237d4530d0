package com.jaltero.modules.productiontask.entities

/** A procedure of a production order with the products whose WIP can go to stock. */
class SemiFinishBean(
        var procedureName: String = "",
        var productsPTs: List<ProductsPT> = emptyList()
)

package com.jaltero.modules.productiontask.entities

/**
 * One entry of a production order's operation log: who did what, and when.
 */
class ProductOpLogBean(
        var id: Long = 0,
        var operatorName: String? = null,
        var content: String? = null,
        var createTime: String? = null
)

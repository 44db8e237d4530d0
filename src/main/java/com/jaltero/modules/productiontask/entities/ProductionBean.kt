package com.jaltero.modules.productiontask.entities

/** A production order that can be linked to a sales order: its number and planned dates. */
class ProductionBean(
        var id: Long = 0,
        var number: String? = null,
        var startDate: String? = null,
        var dueDate: String? = null
)

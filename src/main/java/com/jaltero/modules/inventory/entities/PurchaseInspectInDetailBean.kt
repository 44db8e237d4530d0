package com.jaltero.modules.inventory.entities

/** The answer to a purchase-QC inspection's detail. */
class PurchaseInspectInDetailBean(
        var ret: Boolean? = null,
        var data: InspectDetailBean? = null
)

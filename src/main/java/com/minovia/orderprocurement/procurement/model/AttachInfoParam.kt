package com.minovia.orderprocurement.procurement.model

/** An uploaded attachment as the order form sends it. */
data class AttachInfoParam(var name: String?, var key: String?, var type: String?, var size: Long?)

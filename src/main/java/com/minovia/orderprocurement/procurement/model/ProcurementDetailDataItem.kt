package com.minovia.orderprocurement.procurement.model

/** One row of the procurement detail list: its view type and what it shows. */
class ProcurementDetailDataItem(val type: Int, var data: Any? = null)

package com.minovia.orderprocurement.comm.model

/** A currency the tenant trades in: its id (1 is the base currency ￥), name and sign. */
data class MultiCurrency(var id: Int = 0, var name: String? = null, var sign: String? = null)

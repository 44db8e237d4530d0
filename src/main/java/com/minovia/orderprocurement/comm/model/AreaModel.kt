package com.minovia.orderprocurement.comm.model

/** An area (country, province, city or district) with the areas one level down. */
data class AreaModel(var id: Long = 0, var name: String? = null, var child: List<AreaModel>? = null)

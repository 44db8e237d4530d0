package com.jaltero.bean

/** A country, province, city or district. */
class Area(var id: Long? = null, var name: String? = null)

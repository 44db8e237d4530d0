package com.minovia.nccomponents.model

/** An id and its name (a material type or category, ...). */
class CPIdNameModel(
        var id: Long? = null,
        var name: String? = null
)

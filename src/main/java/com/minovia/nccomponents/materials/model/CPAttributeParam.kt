package com.minovia.nccomponents.materials.model

/**
 * One attribute of the material filter: the attribute's name and the values picked for it.
 */
class CPAttributeParam(var name: String? = null, var values: List<String>? = null)

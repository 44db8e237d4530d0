package com.minovia.materials.model

/** A material attribute (规格) and the values it takes. */
data class MaterialAttribute(var name: String? = null, var values: List<String>? = null)

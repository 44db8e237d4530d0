package com.minovia.materials.parambean

/** The chosen values of one attribute in the material filter. */
class AttributeParam(var name: String? = null, var values: List<String>? = null)

package com.minovia.nccomponents.materials.model

/**
 * A node of the material category tree.
 */
class CPMaterialCategoryModel(var id: Long? = null,
                              var name: String? = null,
                              var children: List<CPMaterialCategoryModel>? = null)

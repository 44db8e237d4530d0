/*
 * Holds one category level, where index is its depth and nextIndex is the child level's depth.
 */
package com.minovia.nccomponents.materials.model

class CPMaterialCategoryItem(var name: String? = null,
    var selectChild: CPMaterialCategoryModel? = null,
    var children: List<CPMaterialCategoryModel>? = null,
    var index: Int = 1) {

    /**
     * For example, index 2 gives the third-level heading; index 5 or higher gives an empty string.
     */
    val nextSectionTitle: String get() = when (index) {
        1 -> "二级分类"
        2 -> "三级分类"
        3 -> "四级分类"
        4 -> "五级分类"
        else -> ""
    }

    val nextIndex: Int get() = index + 1
}

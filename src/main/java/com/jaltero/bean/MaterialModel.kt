package com.jaltero.bean

import com.jaltero.ncbase.network.NCResponse
import com.minovia.nccomponents.model.CPIdNameModel

/**
 * The material list answer: the envelope fields beside one page of materials (data) and what the
 * list can be filtered by (material types, categories and attributes).
 */
class MaterialModel(
        override var ret: Boolean? = null,
        var data: List<MaterialItemModel>? = null,
        override var errorCode: Int? = null,
        override var errorMsg: String? = null,
        var types: List<CPIdNameModel>? = null,
        var categories: List<CPIdNameModel>? = null,
        var attributes: List<MaterialAttributesMapModel>? = null
) : NCResponse

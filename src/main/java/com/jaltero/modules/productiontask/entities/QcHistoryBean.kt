package com.jaltero.modules.productiontask.entities

import com.jaltero.bean.ImageItem
import java.math.BigDecimal

/** One QC record of a product of a production order: who checked how many by which standard, and the result. */
class QcHistoryBean(
        var id: Long = 0,
        var procedureName: String? = null,
        var qcType: String? = null,
        var staffName: String? = null,
        var qcStandard: String? = null,
        var quantity: BigDecimal? = null,
        var resultType: String? = null,
        var snCodes: List<String>? = null,
        var images: List<ImageItem>? = null,
        var comments: String? = null,
        var createTime: Long? = null
)

package com.jaltero.procedure.module.entities

/**
 * A work order's procedure: its name, work guidance (text and images) and first-article check
 * (qcMethodType 1 = first article; headQcStatus -1 not done, 0 in progress, 1 passed).
 */
class ProcedureDetailNewBean(
        var id: Long? = null,
        var procedureName: String? = null,
        var guidance: String? = null,
        var guidanceImages: List<com.jaltero.bean.ImageItem>? = null,
        var qcMethodType: Int? = null,
        var headQcStatus: Int? = null
)

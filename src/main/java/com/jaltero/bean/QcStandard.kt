package com.jaltero.bean

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator

/** A QC standard: its inspection items and the reference files attached to it. */
class QcStandard(
        var id: Long? = null,
        var name: String? = null,
        var qcItems: List<QcItem>? = null,
        var attachFiles: List<ImageItem>? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(QcStandard::class.java)
    }
}

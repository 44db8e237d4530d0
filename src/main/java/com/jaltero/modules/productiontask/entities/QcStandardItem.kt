package com.jaltero.modules.productiontask.entities

import com.jaltero.bean.AttachInfo
import com.jaltero.bean.ProcedureBean
import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator

/** A QC standard (or QC plan) as the pickers list and return it ("qcStandard" / "qcPlanItem"). */
class QcStandardItem(
        var id: Long = 0,
        var name: String = "",
        var procedure: ProcedureBean = ProcedureBean(),
        var qcItems: List<Any> = emptyList(),
        var attachFiles: List<AttachInfo>? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(QcStandardItem::class.java)
    }
}

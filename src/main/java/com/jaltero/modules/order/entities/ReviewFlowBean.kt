package com.jaltero.modules.order.entities

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/** An approval flow as the flow list shows it: the flow and whether it is the chosen one. Parcelled as its JSON. */
class ReviewFlowBean(var sourceData: ApprovalProcesses = ApprovalProcesses(), var isSelected: Boolean = false) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(ReviewFlowBean::class.java)
    }
}

package com.jaltero.modules.order.entities

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/** An approval flow of a bill type; isDefault 1 marks the default one. Parcelled as its JSON. */
class ApprovalProcesses(var id: Long? = null, var name: String? = null, var isDefault: Int = 0) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(ApprovalProcesses::class.java)
    }
}

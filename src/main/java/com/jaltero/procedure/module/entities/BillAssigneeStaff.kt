package com.jaltero.procedure.module.entities

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator

/** A staff member of the bill's work team (the staff the tasks may be divided among). */
class BillAssigneeStaff(
        var staffId: Long? = null,
        var staffName: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(BillAssigneeStaff::class.java)
    }
}

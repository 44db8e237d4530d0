package com.jaltero.procedure.module.entities

/** A staff member of the bill's work team (the staff the tasks may be divided among). */
class BillAssigneeStaff(
        var staffId: Long? = null,
        var staffName: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator<BillAssigneeStaff>()
    }
}

package com.jaltero.procedure.module.entities

import java.io.Serializable

/** A staff member picked on the staff picker. */
class StaffInGroup(
        var id: Long? = null,
        var staffId: Long? = null,
        var staffName: String? = null
) : Serializable

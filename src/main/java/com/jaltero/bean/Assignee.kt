package com.jaltero.bean

/** A QC assignee of a procedure task: a staff member or a group, by id and name. */
class Assignee(
        var id: Long = 0,
        var name: String? = null
)

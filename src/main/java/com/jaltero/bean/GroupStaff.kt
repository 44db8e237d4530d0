package com.jaltero.bean

/**
 * A member of the group led by an assignee (the list the group staff call answers).
 */
class GroupStaff(
        var id: Long? = null,
        var name: String? = null
)

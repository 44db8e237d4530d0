package com.jaltero.modules.comm.entities

import com.jaltero.bean.Staff

/**
 * One group of the staff picker: the group's name and its members.
 */
class BillGroupStaff(
        var name: String? = null,
        var staffs: List<Staff>? = null
)

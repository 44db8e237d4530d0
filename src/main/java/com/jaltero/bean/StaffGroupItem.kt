package com.jaltero.bean

/**
 * Who a procedure task is given to: its staff (each with machines) or group, its QC staff, and
 * whether it is outsourced. productionType and qcType tell staff (0) from group (1).
 */
class StaffGroupItem(
        var outsourcing: Int = 0,
        var productionType: Int = 0,
        var qcType: Int = 0,
        var qcStaffs: List<Assignee> = listOf(),
        var productionStaffs: List<Assignee> = listOf(),
        var assigneeInfobeans: MutableList<AssigneeInfoBean> = mutableListOf()
)

package com.jaltero.modules.order.entities

/**
 * One approval step of a bill; status 0 is a step not yet passed.
 */
class Node(var name: String? = null, var status: Int = 0) {
    var id: Long = 0
    /** 2: a step any one of its auditors passes (the order's audit record names who). */
    var approvalType: Int = 0
    /** Each auditor of the step, with status 1 once they have approved. */
    var staffStatus: List<StaffStatus>? = null
}

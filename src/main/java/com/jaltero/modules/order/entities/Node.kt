package com.jaltero.modules.order.entities

/**
 * One approval step of a bill; status 0 is a step not yet passed. approvalType 2: a step any one
 * of its auditors passes (the order's audit record names who); staffStatus: each auditor of the
 * step, with status 1 once they have approved. The enable flags (1) say what the step allows:
 * printing, adding material requirements, shipping, invoicing.
 */
class Node(var id: Long = 0, var name: String = "", var approvalProcessId: Long = 0, var sort: Long = 0,
           var approvalType: Int = 0, var enablePrint: Int = 0, var enableAddMrp: Int = 0,
           var enableOutInventory: Int = 0, var status: Int = 0, var staffStatus: List<StaffStatus>? = null,
           var enableInvoice: Int = 0)

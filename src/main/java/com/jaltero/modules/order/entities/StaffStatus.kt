package com.jaltero.modules.order.entities

/** One auditor of an approval step; status 1 once approved. */
class StaffStatus(var staffId: Long? = null, var staffName: String? = null, var status: Int = 0)

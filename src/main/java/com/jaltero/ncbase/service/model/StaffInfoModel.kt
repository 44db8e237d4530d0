/*
 * A staff member's id, name and portrait, as getStaffInfo returns them.
 */
package com.jaltero.ncbase.service.model

class StaffInfoModel(var staffId: Long? = null, var name: String? = null, var headPortrait: String? = null)

package com.jaltero.ncbase.auth

/**
 * The current user as the screens show it; paid_type 0 is a free account.
 */
class UserModel(
        var staffId: Long? = null,
        var staffName: String? = null,
        var companyName: String? = null,
        var paid_type: Int = 0,
        var avatar: String? = null
)

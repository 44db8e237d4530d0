/*
 * Holds the logged-in account's fields and exposes paid and clientType under snake-case names.
 */
package com.jaltero.bean

/**
 * The logged-in account, as the login answer gives it.
 */
class AuthUser(
        var id: Long? = null,
        var staffId: Long? = null,
        var staffName: String? = null,
        var companyName: String? = null,
        var tenantID: String? = null,
        var mobile: String? = null,
        var paid: Int = 0,
        var clientType: Int = 0,
        var headPortrait: String? = null
) {
    /**
     * A read-only view of paid with no field of its own.
     */
    val paid_type get() = paid
    val client_type get() = clientType
}

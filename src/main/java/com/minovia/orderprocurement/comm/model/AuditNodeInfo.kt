package com.minovia.orderprocurement.comm.model

/** The approval step an order waits at. */
data class AuditNodeInfo(var id: Long? = null, var name: String? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(AuditNodeInfo::class.java)
    }
}

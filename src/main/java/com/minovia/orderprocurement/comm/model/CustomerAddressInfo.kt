package com.minovia.orderprocurement.comm.model

/** The delivery address of an order: its id, receiver, phone and the address by its parts. */
data class CustomerAddressInfo(
        var id: Long? = null,
        var receivePeople: String? = null,
        var contact: String? = null,
        var province: String? = null,
        var city: String? = null,
        var district: String? = null,
        var address: String? = null,
        var country: String? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(CustomerAddressInfo::class.java)
    }
}

/*
 * Holds one order comment as four nullable strings, passed through a Parcel as JSON via
 * JsonParcelable.
 */
package com.jaltero.bean

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator

/** A comment on an order. Parcelled as its JSON. */
class OrderComment(var comment: String? = null, var commentPeople: String? = null,
                   var commentTenant: String? = null, var commentTime: String? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(OrderComment::class.java)
    }
}

package com.jaltero.modules.order.entities

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator

/** The approval flow of an order: its steps in order. Parcelled as its JSON. */
class OrderProcessBean(var nodes: List<Node> = emptyList()) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(OrderProcessBean::class.java)
    }
}

package com.minovia.orderprocurement.comm.model

/** The approval flow of an order: its steps in order; a step of status 0 is not passed yet. */
data class OrderProcess(var id: Long? = null, var processId: Long? = null, var name: String? = null, var nodes: List<ProcessNode>? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(OrderProcess::class.java)
    }
}

/** One step of an approval flow: 0 waiting, 1 passed, 2 rejected. */
data class ProcessNode(var id: Long? = null, var name: String? = null, var status: Int = 0)

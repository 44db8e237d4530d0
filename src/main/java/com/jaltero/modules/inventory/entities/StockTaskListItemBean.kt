package com.jaltero.modules.inventory.entities

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator

/**
 * A stock task as the task lists give it: its batch (the task's id on the server), its type and
 * its product lines. It travels between screens as its JSON in a Parcel.
 */
class StockTaskListItemBean(
        var batchId: Long? = null,
        var type: Int? = null,
        var records: List<Record>? = null
) : JsonParcelable() {
    /** The order (purchase, sales) or bill (production) the task comes from. */
    var order: Ref? = null
    var bill: Ref? = null
    /** Production tasks: the job booking (processing) and the procedure execution behind them. */
    var processingId: Long? = null
    var exectionId: Long? = null
    /** Purchase-QC tasks: the inspection (execution) whose result the task stocks in. */
    var executionId: Long? = null

    /** An order or bill named by a task: id, number and the name shown with it (supplier, customer). */
    class Ref(var id: Long? = null, var number: String? = null, var name: String? = null)

    companion object {
        @JvmField
        val CREATOR = jsonCreator(StockTaskListItemBean::class.java)
    }
}

package com.jaltero.procedure.module.entities

import com.jaltero.bean.ImageItem
import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/**
 * The task a machine works on: the procedure task (worPtId) of a work order's procedure
 * (worProcedureId) for a product, its quantities (reported jbkQuantity and producedNum of
 * totalQuantity, defective), assignment, plan window (seconds; useDateHour 1: with hours), drawings
 * and comments, and the first-article check (qcMethodType 1: first article; headQcStatus -1 not
 * done, 0 in progress, 1 passed).
 */
class MachineTaskEntity(
        var worOrderId: Long? = null,
        var worProcedureId: Long? = null,
        var worPtId: Long? = null,
        var worOrderNumber: String? = null,
        var itemId: Long? = null,
        var unit: String? = null,
        var jbkQuantity: BigDecimal? = null,
        var totalQuantity: BigDecimal? = null,
        var needQc: Boolean = false,
        var assigneeType: Int? = null,
        var assigneeGroupId: Long? = null,
        var snWorkReport: Boolean? = null,
        var autoConsumeFeed: Int? = null,
        var qcMethodType: Int? = null,
        var headQcStatus: Int? = null,
        var headProductionQCQty: BigDecimal? = null,
        var defectiveQuantity: BigDecimal? = null,
        var itemName: String? = null,
        var itemCode: String? = null,
        var producedNum: BigDecimal? = null,
        var itemAttribute: LinkedHashMap<String, String>? = null,
        var comments: String? = null,
        var planStartTime: Long? = null,
        var planEndTime: Long? = null,
        var useDateHour: Int? = null,
        var imageList: ArrayList<ImageItem>? = null,
        var itemSkuId: Long? = null
) : JsonParcelable() {
    /** The procedure task's id (the one work is reported on). */
    val id get() = worPtId

    /** The work order's id. */
    val workOrderNumberId get() = worOrderId

    companion object {
        @JvmField
        val CREATOR = jsonCreator(MachineTaskEntity::class.java)
    }
}

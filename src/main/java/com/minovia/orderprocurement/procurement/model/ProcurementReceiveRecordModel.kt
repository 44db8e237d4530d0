package com.minovia.orderprocurement.procurement.model

import com.minovia.orderprocurement.comm.model.AbandonRecord
import com.minovia.orderprocurement.comm.model.PendingRecord

/** The receipts of an order, the voided ones, the lines still to receive and their products. */
data class ProcurementReceiveRecordModel(
        var receiveRecords: List<ReceiveRecord>? = null,
        var abandonRecords: List<AbandonRecord>? = null,
        var toReceive: List<PendingRecord>? = null,
        var products: Map<String?, ProcurementReceiveProduct>? = null
)

package com.minovia.orderprocurement.procurement.model

/**
 * An approval action on an order's step: type 1 approve, 2 revoke, 3 reject; delDraft drops the
 * receipts' draft on revoke; reason goes with a rejection.
 */
data class ProcurementAuditParams(
        var procurementOrderId: Long,
        var procurementNodeId: Long?,
        var type: Int,
        var delDraft: Boolean,
        var reason: String?
)

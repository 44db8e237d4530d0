package com.minovia.orderprocurement.procurement.model

import com.minovia.orderprocurement.comm.model.OrderProcess
import java.math.BigDecimal

/**
 * A procurement order as the list shows it: number, status (0/1 in approval, 2 approved, 3 done,
 * 4 void), type (1 general, 2 outsourced), supplier, lines, approval flow and totals.
 */
data class ProcurementListModel(
        var procurementOrderId: Long? = null,
        var procurementOrderNumber: String? = null,
        var orderStatus: Int = 0,
        var procurementOrderType: Int = 0,
        var outSourceOrderId: Long? = null,
        var receiveStatus: Int = 0,
        var isAllBatchAudit: Boolean = false,
        var customerName: String? = null,
        var orderProducts: List<ProcurementDetailProductModel>? = null,
        var orderProcess: OrderProcess? = null,
        var createTime: String? = null,
        var totalPrice: BigDecimal? = null
)

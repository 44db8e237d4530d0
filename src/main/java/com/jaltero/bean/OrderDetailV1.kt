/*
 * Holds the detail of one sales order as mutable properties. These cover the header numbers and
 * status codes, the customer and salesperson, and money in both the order currency and the base
 * currency. Nested beans carry the invoice, payment term, address, product lines, extra prices,
 * comments, attachments, process and audit data. The class itself is plain, but its product lines,
 * comments and nested AuditNodeInfo are JsonParcelable, so each can go through a Parcel on its
 * own.
 */
package com.jaltero.bean

import com.jaltero.modules.order.entities.OrderAuditNodeEntity
import com.jaltero.modules.order.entities.OrderProcessBean
import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/** The detail of a sales order. */
class OrderDetailV1 {
    var orderId: Long? = null
    var orderNumber: String? = null
    var customerOrderNumber: String? = null
    /**
     * These status and flag codes are plain Ints starting at 0, not nullable, so an unset code
     * reads as 0.
     */
    var orderStatus: Int = 0
    var rejectStatus: Int = 0
    var logisticsStockStatus: Int = 0
    var enableReceiptAudit: Int = 0
    var hasOneApproved: Int = 0
    var isHasReturn: Boolean = false
    var isAllBatchAudit: Boolean = false
    var customerId: Long? = null
    var customerName: String? = null
    var salesStaffId: Long? = null
    var salesStaffName: String? = null
    /**
     * currency starts at 1 rather than 0, so a detail that never sets it reads as currency 1.
     */
    var currency: Int = 1
    var exchangeRate: BigDecimal? = null
    var deadLine: String? = null
    var customerRequestDeadLine: String? = null
    var hasMoreDeadLine: Int = 0
    var hasSpecialPrice: Int = 0
    var specialPrice: BigDecimal? = null
    var realPrice: BigDecimal? = null
    var paidPrice: BigDecimal? = null
    var baseCurrencyRealPrice: BigDecimal? = null
    var baseCurrencyPaidPrice: BigDecimal? = null
    var invoice: Invoice? = null
    var payCondition: ItemNameId? = null
    var customerAddressId: Long? = null
    var customerAddressInfo: OrderCustomerAddressInfo? = null
    var products: List<OrderDetailProductV1>? = null
    var extraPrice: List<ExtraPrice>? = null
    var comment: List<OrderComment>? = null
    var attachFiles: List<AttachInfo>? = null
    var orderProcess: OrderProcessBean? = null
    var auditNodeInfo: AuditNodeInfo? = null
    /** The order's counts and its share link id (order_info.share_id). */
    var orderProcessStat: OrderProcessStat? = null

    /** invoiceType 1: an invoice is issued. */
    class Invoice(var invoiceType: Int? = null)

    /** Who audited which approval step of the order. Parcelled as its JSON. */
    class AuditNodeInfo(var records: List<OrderAuditNodeEntity>? = null) : JsonParcelable() {
        companion object {
            @JvmField
            val CREATOR = jsonCreator(AuditNodeInfo::class.java)
        }
    }
}

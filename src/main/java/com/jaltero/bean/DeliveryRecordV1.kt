package com.jaltero.bean

import java.math.BigDecimal

/**
 * The shipping side of a sales order: the order's delivery settings, its products by item id, the
 * lines still to ship, the delivery records and the voided ones.
 */
class DeliveryRecordV1 {
    var order: Order? = null
    var products: Map<String, RecordProduct>? = null
    var toInventory: List<ToInventory>? = null
    var deliveryRecords: List<DeliveryRecord>? = null
    var abandonRecords: List<AbandonRecord>? = null

    /** outInventoryProcess: the delivery steps the company uses ("1".."4"). */
    class Order(var currency: Int = 1, var customerName: String? = null, var customerAddress: String? = null,
                var customerContacts: String? = null, var customerPhone: String? = null,
                var enableOutInventory: Int = 0, var logisticsStockStatus: Int = 0,
                var outInventoryProcess: List<String> = emptyList())

    /** An order line with what is still to ship, by its deadline. */
    class ToInventory(var orderProductId: Long = 0, var itemId: String? = null, var rootItemId: String? = null,
                      var quantity: BigDecimal = BigDecimal.ZERO, var outQuantity: BigDecimal = BigDecimal.ZERO,
                      var deadLine: String? = null)

    /** A product line of a delivery. */
    class RecordInventory(var itemId: String? = null, var deadLine: String? = null, var quantity: BigDecimal? = null,
                          var outQuantity: BigDecimal? = null,
                          var totalTaxPrice: BigDecimal? = null, var baseCurrencyTotalTaxPrice: BigDecimal? = null)

    /** A delivery: batch, logistics, the step it is at and its lines. */
    class DeliveryRecord(var inventoryBatchId: Long? = null, var logisticsNumber: String? = null,
                         var deliveryTime: String? = null, var deliveryCompany: String? = null,
                         var deliveryCompanyId: String? = null, var deliveryOrderId: String? = null,
                         var comment: String? = null, var processStatus: Int = 0,
                         var outBatchMoney: BigDecimal? = null, var baseCurrencyOutBatchMoney: BigDecimal? = null,
                         var inventories: List<RecordInventory> = emptyList())

    /** A voided delivery and why. */
    class AbandonRecord(var inventoryBatchId: Long? = null, var logisticsNumber: String? = null,
                        var deliveryTime: String? = null, var deleteReason: String? = null,
                        var outBatchMoney: BigDecimal? = null, var inventories: List<RecordInventory> = emptyList())
}

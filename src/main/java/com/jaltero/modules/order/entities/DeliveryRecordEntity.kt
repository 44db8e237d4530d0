package com.jaltero.modules.order.entities

import com.jaltero.bean.RecordProduct
import com.jaltero.bean.Warehouse
import java.io.Serializable
import java.math.BigDecimal

/**
 * The shipping side of a sales order as the Kotlin delivery tab reads it: the order, its products
 * by item id, the lines still to ship, the deliveries and the voided ones.
 */
class DeliveryRecordEntity {
    var order: Order? = null
    var products: Map<String, Product>? = null
    var toInventory: List<ToInventory>? = null
    var deliveryRecords: List<DeliveryRecord>? = null
    var abandonRecords: List<AbandonRecord>? = null

    /** outInventoryProcess: the delivery steps the company uses ("1".."4"). */
    class Order(var orderStatus: Int? = null, var currency: Int = 1, var customerName: String? = null,
                var customerAddress: String? = null, var customerContacts: String? = null,
                var customerPhone: String? = null, var logisticsStockStatus: Int? = null,
                var outInventoryProcess: List<String>? = null)

    /** A product of the order. */
    class Product(var name: String? = null, var code: String? = null, var unit: String? = null,
                  var itemType: Int = 0, var costPrice: BigDecimal? = null,
                  var attributes: LinkedHashMap<String, String>? = null, var defaultWarehouse: Warehouse? = null,
                  var hasProcurementInspection: Boolean = false, var saleUnit: RecordProduct.SaleUnit? = null)

    /** An order line with what is still to ship, by its deadline. */
    class ToInventory(var orderProductId: Long = 0, var itemId: String? = null, var quantity: BigDecimal? = null,
                      var outQuantity: BigDecimal? = null, var deadLine: String? = null)

    /** A product line of a delivery. */
    class RecordInventory(var itemId: String? = null, var quantity: BigDecimal? = null,
                          var outQuantity: BigDecimal? = null, var totalTaxPrice: BigDecimal? = null,
                          var baseCurrencyTotalTaxPrice: BigDecimal? = null) : Serializable

    /** A delivery: its order, number, logistics, the step it is at (processStatus) and its lines. */
    class DeliveryRecord(var orderId: Long = 0, var order: Order? = null, var inventoryBatchId: Long? = null,
                         var logisticsNumber: String? = null, var deliveryTime: String? = null,
                         var deliveryCompany: String? = null, var deliveryOrderId: String? = null,
                         var comment: String? = null, var processStatus: Int = 0,
                         var outBatchMoney: BigDecimal? = null, var baseCurrencyOutBatchMoney: BigDecimal? = null,
                         var inventories: List<RecordInventory>? = null) : Serializable

    /** A voided delivery and why. */
    class AbandonRecord(var logisticsNumber: String? = null, var deliveryTime: String? = null,
                        var deleteReason: String? = null, var outBatchMoney: BigDecimal? = null,
                        var inventories: List<RecordInventory>? = null)
}

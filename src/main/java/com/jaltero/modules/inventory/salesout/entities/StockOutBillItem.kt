package com.jaltero.modules.inventory.salesout.entities

import com.jaltero.modules.inventory.entities.UnitBean
import java.math.BigDecimal

/** The stock-out bill of one order: product -> warehouse -> batch. */
class StockOutBillItem(
        var customerName: String = "",
        var orderNumber: String = "",
        var deliveryNumber: String = "",
        var records: List<StockOutBillRecord> = emptyList()
)

class StockOutBillRecord(
        var itemCode: String = "",
        var itemName: String = "",
        var warehouses: List<StockOutWarehouseDetail>? = null,
        var stockBatches: List<StockOutStockBatch>? = null
)

class StockOutWarehouseDetail(var warehouseName: String = "", var warehouseBinName: String? = null,
                              var details: List<StockOutBatchDetail> = emptyList())

class StockOutStockBatch(var warehouseName: String = "", var warehouseBinName: String? = null,
                         var batchDetails: List<StockOutBatchDetail> = emptyList())

class StockOutBatchDetail(
        var batchNumber: String? = null,
        var quantity: BigDecimal = BigDecimal.ZERO,
        var baseUnitName: String = "",
        var saleUnit: UnitBean? = null,
        var inventoryUnit: UnitBean? = null
)

/** The body of a stock-out (and its stored answer): the sales-out task batches and the bill of each order. */
class StockOutParam(var batchIds: List<Long> = emptyList(), var bills: List<StockOutBillItem> = emptyList())

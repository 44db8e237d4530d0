package com.jaltero.modules.inventory.salesout.entities

import com.jaltero.modules.inventory.entities.UnitBean
import java.math.BigDecimal

/** A product to send out. */
class Product(
        var id: String = "",
        var code: String = "",
        var name: String = "",
        var unit: String = "",
        var attributes: Map<String, String?>? = null,
        var imageUrl: String? = null,
        var rootItemId: String? = null
)

/** Stock of an item, or of one batch of it in one warehouse (and bin). */
class InventoryInfo(
        var id: Long = 0,
        var itemId: String? = null,
        var warehouse: Warehouse = Warehouse(),
        var batchNumber: String? = null,
        var inventoryQuantity: BigDecimal = BigDecimal.ZERO
)

class OrderInfo(var id: String = "", var number: String = "", var name: String = "", var customerName: String = "",
                var deliveryNumber: String = "")

/** One line of a sales-out task: quantity is the document's, count what is chosen to send. */
class Record(
        var id: Long = 0,
        val item: Product = Product(),
        var count: BigDecimal = BigDecimal.ZERO,
        var quantity: BigDecimal? = null,
        val unit: UnitBean? = null,
        var inventory: InventoryInfo = InventoryInfo(),
        var order: OrderInfo? = null
)

/**
 * A row of the sales-out list: in task view one order with its records, in product view one
 * product with the orders that want it.
 */
class Task(
        var id: Long = 0,
        var batchId: Long = 0,
        var item: Product = Product(),
        var count: BigDecimal = BigDecimal.ZERO,
        var order: OrderInfo = OrderInfo(),
        var orders: List<OrderInfo> = emptyList(),
        var inventory: InventoryInfo = InventoryInfo(),
        var records: List<Record> = emptyList()
)

/** The units of one product. */
class ProductUnitMap(var itemId: String = "", var productionEquivalent: com.jaltero.modules.inventory.entities.UnitBean? = null,
                     var inventoryEquivalent: com.jaltero.modules.inventory.entities.UnitBean? = null)

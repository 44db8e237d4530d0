/*
 * Turns the repository's per-item batch allocations into a prepare bill grouped by warehouse and
 * bin. It also lets one product's allocation be edited batch by batch, and builds and sends the
 * stock-out from those allocations. The state lives in repo.prepareAllocs, prepareRecords and
 * prepareNeeds, which must be filled before loadBill. adjustInventoryAlloc writes back to
 * prepareAllocs and then reloads the bill. The bill and the stock-out answer replay their latest
 * value to new subscribers, while the product rows and the edit check reach only subscribers
 * already present.
 */
package com.jaltero.modules.inventory.salesout.workers

import android.content.Context
import com.jaltero.api.Resource
import com.jaltero.modules.inventory.salesout.entities.InventoryInfo
import com.jaltero.modules.inventory.salesout.entities.Product
import com.jaltero.modules.inventory.salesout.entities.StockOutBillItem
import com.jaltero.modules.inventory.salesout.entities.StockOutBillRecord
import com.jaltero.modules.inventory.salesout.entities.StockOutBatchDetail
import com.jaltero.modules.inventory.salesout.entities.StockOutStockBatch
import com.jaltero.modules.inventory.salesout.entities.Warehouse
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.math.BigDecimal

/** One batch allocation of a product in a warehouse. */
class InventoryBatchOutItem(val batchInventoryInfo: InventoryInfo, val batchAllocCount: BigDecimal)

/** A product in one warehouse of the prepare bill; needCount is its whole need. */
class MaterialPrepareBillProductItem(val product: Product, val needCount: BigDecimal, val warehouseInventory: BigDecimal,
                                     val allocCount: BigDecimal, val batchsAlloc: List<InventoryBatchOutItem>?,
                                     var mark: Boolean = false)

/** A warehouse (and bin) of the prepare bill with the products taken from it. */
class MaterialPrepareBillItem(val warehouse: Warehouse, val productList: List<MaterialPrepareBillProductItem>)

/** One stock batch of a product being edited: how much is taken from it, and whether it is shown. */
class EditMaterialPrepareBillWarehouseItem(val inventoryInfo: InventoryInfo, var visibility: Boolean, var allocCount: BigDecimal)

/** The prepare bill of the sales-out flow: built from the repository's allocations, edited, sent out. */
class MaterialPrepareBillWorker(val context: Context, val repo: Repository) {
    val billObservable = BehaviorSubject.create<Resource<List<MaterialPrepareBillItem>>>()
    val productInventoryAllocObservable = PublishSubject.create<Resource<Pair<MaterialPrepareBillProductItem, List<EditMaterialPrepareBillWarehouseItem>>>>()
    val editProductInventoryObservable = PublishSubject.create<Resource<Boolean>>()
    val stockOutObservable = BehaviorSubject.create<Resource<List<StockOutBillItem>>>()
    val unitConverter = UnitConverter(repo)

    /**
     * Identifies a warehouse and bin: warehouse 5 with bin 2 gives "5|2", and warehouse 5 without
     * a bin gives "5|null".
     */
    private fun key(w: Warehouse) = "${w.id}|${w.warehouseBin?.id}"

    private fun product(itemId: String) = repo.prepareRecords[itemId]!!.first().item

    /** Groups the allocations by warehouse and bin; marks already set are kept. */
    fun loadBill() {
        // Marks are keyed by warehouse key and product id, for example "5|null|P1". A product
        // therefore keeps its mark after a reload only in the same warehouse and bin.
        val marked = billObservable.value?.data.orEmpty().flatMap { bill ->
            bill.productList.filter { it.mark }.map { key(bill.warehouse) + "|" + it.product.id }
        }.toSet()
        val warehouses = LinkedHashMap<String, Warehouse>()
        val products = LinkedHashMap<String, MutableList<MaterialPrepareBillProductItem>>()
        repo.prepareAllocs.forEach { (itemId, allocs) ->
            allocs.groupBy { key(it.first.warehouse) }.forEach { (wKey, list) ->
                warehouses[wKey] = list.first().first.warehouse
                // Each row's stock sums the item's batches in this warehouse and bin only, while
                // needCount is the item's whole need.
                val stock = repo.getStocks(itemId).filter { key(it.warehouse) == wKey }
                        .fold(BigDecimal.ZERO) { s, it -> s + it.inventoryQuantity }
                // Only allocations with a batch number are listed as batches, and when there are
                // none the row gets null rather than an empty list.
                val batches = list.filter { it.first.batchNumber != null }.map { InventoryBatchOutItem(it.first, it.second) }
                products.getOrPut(wKey) { mutableListOf() }.add(MaterialPrepareBillProductItem(product(itemId),
                        repo.prepareNeeds[itemId] ?: BigDecimal.ZERO, stock,
                        list.fold(BigDecimal.ZERO) { s, it -> s + it.second }, batches.takeIf { it.isNotEmpty() },
                        "$wKey|$itemId" in marked))
            }
        }
        // Warehouses keep the order in which they were first met, and each key also has a product
        // list, so the !! holds.
        billObservable.onNext(Resource.success(warehouses.map { (k, w) -> MaterialPrepareBillItem(w, products[k]!!) }))
    }

    /** The product's need and each of its stock batches with what is taken from it. */
    fun getInventoryAllocForProduct(productId: String?) {
        val allocs = repo.prepareAllocs[productId]
        // An unknown or null id emits an error and no rows.
        if (productId == null || allocs == null) {
            productInventoryAllocObservable.onNext(Resource.error("无此产品", null))
            return
        }
        val stocks = repo.getStocks(productId)
        // Every stock batch of the item gets a row, shown at first. Its allocation is matched by
        // stock id, or is 0 when there is none.
        val items = stocks.map { stock ->
            EditMaterialPrepareBillWarehouseItem(stock, true, allocs.firstOrNull { it.first.id == stock.id }?.second ?: BigDecimal.ZERO)
        }
        val item = MaterialPrepareBillProductItem(product(productId), repo.prepareNeeds[productId] ?: BigDecimal.ZERO,
                stocks.fold(BigDecimal.ZERO) { s, it -> s + it.inventoryQuantity },
                items.fold(BigDecimal.ZERO) { s, it -> s + it.allocCount }, null)
        productInventoryAllocObservable.onNext(Resource.success(Pair(item, items)))
    }

    /** Takes the product's allocation from the edited batches, when they add up to its need. */
    fun adjustInventoryAlloc(product: MaterialPrepareBillProductItem, inventoryInfos: List<EditMaterialPrepareBillWarehouseItem>) {
        val sum = inventoryInfos.fold(BigDecimal.ZERO) { s, it -> s + it.allocCount }
        // compareTo ignores scale, so 5.0 matches a need of 5.00 where equals would not. Any other
        // total is refused and nothing changes.
        if (sum.compareTo(product.needCount) != 0) {
            editProductInventoryObservable.onNext(Resource.error("分配数量不满足需求数量", false))
            return
        }
        repo.prepareAllocs[product.product.id] = inventoryInfos.filter { it.allocCount > BigDecimal.ZERO }
                .map { it.inventoryInfo to it.allocCount }.toMutableList()
        editProductInventoryObservable.onNext(Resource.success(true))
        loadBill()
    }

    /**
     * Sends the stock-out: each record, order by order, takes its count from its product's
     * allocations in turn; the bill comes back by order, product, warehouse and batch.
     */
    fun stockOut() {
        // Copies each item's allocations into a queue, so that taking from the queue leaves
        // repo.prepareAllocs unchanged.
        val queues = repo.prepareAllocs.mapValues { (_, allocs) -> allocs.map { it.first to it.second }.toMutableList() }
        val byOrder = LinkedHashMap<String, Pair<StockOutBillItem, MutableList<StockOutBillRecord>>>()
        repo.prepareRecords.forEach { (itemId, records) ->
            val queue = queues[itemId]!!
            val invUnit = repo.getUnitMap()?.get(itemId)?.inventoryEquivalent
            records.forEach { record ->
                var rest = unitConverter.saleToInventoryUnit(itemId, record.count, record.unit)
                val taken = mutableListOf<Pair<InventoryInfo, BigDecimal>>()
                // Takes from the front of the queue until the record is covered. With A 5 and B 10
                // and records of 3 and 8, the first record takes 3 from A, leaving A 2. The second
                // takes 2 from A, which leaves the queue, and 6 from B, leaving B 4. An emptied
                // queue ends the loop with the record only partly covered.
                while (rest > BigDecimal.ZERO && queue.isNotEmpty()) {
                    val (info, left) = queue.first()
                    val take = rest.min(left)
                    taken.add(info to take)
                    rest -= take
                    if (take.compareTo(left) == 0) queue.removeAt(0) else queue[0] = info to (left - take)
                }
                val order = record.order
                // Bills are keyed by order number, so records without an order all share one bill
                // under an empty number.
                val bill = byOrder.getOrPut(order?.number ?: "") {
                    StockOutBillItem(order?.customerName ?: "", order?.number ?: "", order?.deliveryNumber ?: "") to mutableListOf()
                }
                // The taken amounts are grouped by warehouse and bin, and each batch is turned
                // back into the record's sale unit.
                bill.second.add(StockOutBillRecord(record.item.code, record.item.name, null,
                        taken.groupBy { key(it.first.warehouse) }.map { (_, list) ->
                            val w = list.first().first.warehouse
                            StockOutStockBatch(w.name, w.warehouseBin?.name, list.map {
                                StockOutBatchDetail(it.first.batchNumber,
                                        unitConverter.inventoryToSalesUnit(itemId, it.second, record.unit),
                                        record.item.unit, record.unit, invUnit)
                            })
                        }))
            }
        }
        val bills = byOrder.values.map { (bill, records) -> bill.apply { this.records = records } }
        // Loading is emitted only after the bill is built. The answer then replaces it with the
        // server's bills or its error message.
        stockOutObservable.onNext(Resource.loading(null))
        repo.stockOut(context, bills).subscribe {
            if (it.isSuccess) stockOutObservable.onNext(Resource.success(it.data))
            else stockOutObservable.onNext(Resource.error(it.errMsg, null))
        }
    }
}

/*
 * Keeps one mutable SearchMap filter that several RxJava subjects write into, and reloads product
 * and task lists from the repository whenever a condition changes. Each condition subscriber
 * updates its part of searchCondition and calls autoQueryList. That method republishes the union
 * of all SearchItem lists and then queries both lists, emitting loading, success or error Resource
 * values. The blockSearch flag mutes those reloads while many values are pushed in a row.
 * Separately, checkInventoryAndPrePrepareMaterial allocates quantities off the main thread, checks
 * product inventory and stores the records only when every item passes.
 */
package com.jaltero.modules.inventory.salesout.workers

import android.content.Context

import com.google.gson.GsonBuilder
import com.jaltero.api.Resource
import com.jaltero.modules.inventory.salesout.entities.Record
import com.jaltero.modules.inventory.salesout.entities.SearchItem
import com.jaltero.modules.inventory.salesout.entities.SearchMap
import com.jaltero.modules.inventory.salesout.entities.Task
import com.jaltero.ncbase.utils.ncFormatDecimal

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.math.BigDecimal

class SelectProductListWorker(val context: Context, val repo: Repository) {
    /**
     * While true, autoQueryList returns at once, so a burst of onNext calls made by clearCondition
     * or the collect subscriber triggers no query per emission.
     */
    private var blockSearch = false

    /**
     * These are PublishSubjects, so a subscriber only sees results emitted after it subscribes.
     */
    val productViewListObservable = PublishSubject.create<Resource<List<Task>>>()
    val taskViewListObservable = PublishSubject.create<Resource<List<Task>>>()
    val materialPrepareCheckObservable = PublishSubject.create<Resource<Boolean>>()

    /**
     * The condition subjects are BehaviorSubjects with no initial value, so no subscriber runs at
     * construction, and autoQueryList can read each latest list through .value.
     */
    val inventoryConditionObservable = BehaviorSubject.create<Int>()
    val deliveryDateConditionObservable = BehaviorSubject.create<Pair<String, String>>()
    var createDateConditionObservable = BehaviorSubject.create<Pair<String, String>>()
    var productConditionObservable = BehaviorSubject.create<List<SearchItem>>()
    var orderConditionObservable = BehaviorSubject.create<List<SearchItem>>()
    var customerConditionObservable = BehaviorSubject.create<List<SearchItem>>()
    var batchConditionObservable = BehaviorSubject.create<List<SearchItem>>()
    /**
     * Starts with inventoryType 1 and empty date strings, is mutated in place by the subscribers
     * below, and is serialized afresh on every request.
     */
    private val searchCondition = SearchMap(1, null, null, null, null, "", "", null, null)

    /**
     * Carries the combined order, batch, product and customer items; pushing a list here
     * redistributes it into the four typed subjects.
     */
    val collectExtraConditionObservable = BehaviorSubject.create<List<SearchItem>>()

    init {
        // Subscribers run synchronously on the thread that calls onNext, so searchCondition is
        // already updated when autoQueryList reads it.
        inventoryConditionObservable.subscribe { index ->
            searchCondition.inventoryType = index
            autoQueryList()
        }
        deliveryDateConditionObservable.subscribe { pair ->
            searchCondition.startDeliveryDate = pair.first
            searchCondition.endDeliveryDate = pair.second
            autoQueryList()
        }
        createDateConditionObservable.subscribe { pair ->
            searchCondition.startCreateDate = pair.first
            searchCondition.endCreateDate = pair.second
            autoQueryList()
        }
        productConditionObservable.subscribe {
            searchCondition.itemIds = it.map { item ->
                item.id
            }
            autoQueryList()
        }
        orderConditionObservable.subscribe {
            searchCondition.orderIds = it.map { item ->
                item.id
            }
            autoQueryList()
        }
        batchConditionObservable.subscribe {
            searchCondition.batchNumbers = it.map { item ->
                item.id
            }
            autoQueryList()
        }
        customerConditionObservable.subscribe {
            searchCondition.customerIds = it.map { item ->
                item.id
            }
            autoQueryList()
        }
        collectExtraConditionObservable.subscribe {
            // Raised so the four clearing emissions and the regrouping below don't each start a
            // query.
            blockSearch = true
            // The lists are cleared first so a type missing from the new items ends empty instead
            // of keeping its old ids; items whose type is not 1 to 4 are dropped by the when.
            orderConditionObservable.onNext(emptyList())
            batchConditionObservable.onNext(emptyList())
            productConditionObservable.onNext(emptyList())
            customerConditionObservable.onNext(emptyList())
            // 按条目类型分发：3 订单，4 批次，1 产品，2 客户
            it.groupBy { item -> item.type }.forEach { (type, items) ->
                when (type) {
                    3 -> orderConditionObservable.onNext(items)
                    4 -> batchConditionObservable.onNext(items)
                    1 -> productConditionObservable.onNext(items)
                    2 -> customerConditionObservable.onNext(items)
                }
            }
            blockSearch = false
            // Passing false skips re-emitting into collectExtraConditionObservable, which would
            // call this subscriber again and recurse.
            autoQueryList(false)
        }
    }

    fun clearCondition() {
        blockSearch = true
        // Index 1 matches the inventoryType that searchCondition starts with.
        inventoryConditionObservable.onNext(1)
        deliveryDateConditionObservable.onNext(Pair("", ""))
        createDateConditionObservable.onNext(Pair("", ""))
        orderConditionObservable.onNext(emptyList())
        batchConditionObservable.onNext(emptyList())
        productConditionObservable.onNext(emptyList())
        customerConditionObservable.onNext(emptyList())
        // Every emission above ran while blocked, so this method resets the filter without issuing
        // any query.
        blockSearch = false
    }

    fun getSearchItemForOrderNumber(orderNumber: String?): SearchItem? {
        // Returns the first orderNumbers entry whose name equals orderNumber, or null when
        // searchInfo or orderNumbers is null or nothing matches.
        return repo.searchInfo?.orderNumbers?.filter { it.name == orderNumber }?.firstOrNull()
    }

    private fun autoQueryList(collect: Boolean = true) {
        if (blockSearch) return

        // 汇总当前所有筛选条目
        if (collect) {
            // Items are gathered in the order batch, customer, product, order, and each list is
            // taken from its subject's latest value.
            val extraItems = arrayListOf<SearchItem>()
            batchConditionObservable.value?.let {
                extraItems.addAll(it)
            }
            customerConditionObservable.value?.let {
                extraItems.addAll(it)
            }
            productConditionObservable.value?.let {
                extraItems.addAll(it)
            }
            orderConditionObservable.value?.let {
                extraItems.addAll(it)
            }
            collectExtraConditionObservable.onNext(extraItems)
        }
        getProductViewList()
        getTaskViewList()
    }

    fun getProductViewList() {
        // Only braces and double quotes are percent-encoded. For example, {"a":1} becomes
        // %7B%22a%22:1%7D, and every other character is left as is.
        val json = GsonBuilder().create().toJson(searchCondition)
                .replace("{", "%7B")
                .replace("}", "%7D")
                .replace("\"", "%22")
        // Loading is published before the request, so observers can show progress until the
        // repository's result arrives.
        productViewListObservable.onNext(Resource.loading(null))
        repo.getProductViewList(context, json).subscribe {
            if (it.isSuccess) {
                productViewListObservable.onNext(Resource.success(it.data))
            } else {
                productViewListObservable.onNext(Resource.error(it.errMsg, it.data))
            }
        }
    }

    fun getTaskViewList() {
        taskViewListObservable.onNext(Resource.loading(null))
        val json = GsonBuilder().create().toJson(searchCondition)
                .replace("{", "%7B")
                .replace("}", "%7D")
                .replace("\"", "%22")
        repo.getTaskViewList(context, json).subscribe {
            if (it.isSuccess) {
                taskViewListObservable.onNext(Resource.success(it.data))
            } else {
                taskViewListObservable.onNext(Resource.error(it.errMsg, it.data))
            }
        }
    }

    // 校验库存，通过后暂存备货产品
    fun checkInventoryAndPrePrepareMaterial(taskView: Boolean, tasks: List<Task>) {
        var skipError = ""
        materialPrepareCheckObservable.onNext(Resource.loading(false))
        // The body runs at subscription on the computation scheduler and emits exactly one
        // Resource.
        val observable = Observable.create<Resource<Boolean>> {
            if (tasks.isEmpty()) {
                it.onNext(Resource.error("未选中任何条目", false))
                return@create
            }

            val conv = UnitConverter(repo)
            // Maps are keyed by record.item.id; LinkedHashMap keeps first-seen order, which fixes
            // both the check order and the order passed to storage.
            val materialMap = LinkedHashMap<String, MutableList<Record>>()
            val inventoryCountMap = LinkedHashMap<String, BigDecimal>()
            // These maps keep the last value written per key. Tasks are walked in reverse, so the
            // earliest task in the list wins: with tasks [A, B] sharing item X, B is written first
            // and A overwrites it.
            val batchIdMap = HashMap<String, Long>()
            val rootItemIdMap = HashMap<String, String?>()

            tasks.asReversed().forEach { task ->
                var distCount = task.count
                task.records.forEach { record ->
                    if (taskView) {
                        /**
                         * In task view the record's own count is used as given, and non-positive
                         * counts are skipped.
                         */
                        if (record.count <= BigDecimal.ZERO) {
                            return@forEach
                        }
                    } else {
                        // Once the task's count is used up, its remaining records are skipped.
                        if (distCount <= BigDecimal.ZERO) {
                            return@forEach
                        }
                    }

                    val key = record.item.id
                    if (key !in materialMap) {
                        materialMap[key] = arrayListOf()
                    }

                    val records = materialMap[key]!!
                    batchIdMap[key] = task.batchId
                    rootItemIdMap[key] = record.item.rootItemId
                    records.add(record)

                    if (!taskView) {
                        // Each record gets the smaller of its quantity and what remains; this
                        // mutates the caller's Record objects. Example: count 10 with quantities 6
                        // and 8 gives 6, then 4, then 0 left. A null quantity throws here, and
                        // that error reaches the onError branch below.
                        if (distCount >= record.quantity!!) {
                            record.count = ncFormatDecimal(record.quantity).toBigDecimal()
                        } else {
                            record.count = ncFormatDecimal(distCount).toBigDecimal()
                        }
                        distCount -= record.count
                    }
                }
            }

            // Empty when every record was skipped for a non-positive count.
            if (materialMap.isEmpty()) {
                it.onNext(Resource.error("待发货数量为零，无法备货", false))
                return@create
            }

            var pass = true
            for (item in materialMap) {
                // Sums each record's count after UnitConverter turns it into the inventory unit.
                var inventoryCount = BigDecimal(0.0)
                item.value.forEach { record ->
                    inventoryCount += conv.saleToInventoryUnit(item.key, record.count, record.unit)
                }
                inventoryCountMap[item.key] = inventoryCount
                val budget = repo.queryProductInventory(item.key)
                // The first item whose need exceeds stock stops the loop, so later items stay
                // unchecked and the totals map stays partial.
                if (budget < inventoryCount) {  // 看的是产品库存
                    pass = false
                    skipError = "产品库存不足"
                    break
                }
            }

            if (pass) {
                // Storage happens only when all items passed.
                repo.storePrepareMaterialProducts(materialMap, inventoryCountMap, batchIdMap, rootItemIdMap)
                it.onNext(Resource.success(true))
            } else {
                it.onNext(Resource.error(skipError, false))
            }
        }
        // Results arrive on the main thread, and any thrown error becomes an error Resource
        // carrying its message or an empty string.
        observable.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    materialPrepareCheckObservable.onNext(it)
                }, { e ->
                    materialPrepareCheckObservable.onNext(Resource.error(e.message ?: "", false))
                })
    }
}

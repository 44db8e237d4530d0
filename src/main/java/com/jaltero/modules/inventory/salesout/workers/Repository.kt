package com.jaltero.modules.inventory.salesout.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.DataResp
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.salesout.entities.InventoryInfo
import com.jaltero.modules.inventory.salesout.entities.ProductUnitMap
import com.jaltero.modules.inventory.salesout.entities.Record
import com.jaltero.modules.inventory.salesout.entities.SearchInfo
import com.jaltero.modules.inventory.salesout.entities.SearchItem
import com.jaltero.modules.inventory.salesout.entities.StockOutBillItem
import com.jaltero.modules.inventory.salesout.entities.StockOutParam
import com.jaltero.modules.inventory.salesout.entities.Task
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal

/** An answer of the repository: the data, or the message of what went wrong. */
class RepoResult<T>(val isSuccess: Boolean, val data: T?, val errMsg: String?)

/**
 * The data of the sales-out flow: the lists from the server, the search conditions, the unit maps
 * and stock of the products, and the prepare bill the user builds before the stock-out.
 */
class Repository {
    private var appContext: Context? = null
    var searchInfo: SearchInfo? = null
    internal var unitMap: Map<String, UnitMapBean>? = null
    private val stocks = HashMap<String, List<InventoryInfo>>()

    /** The records put aside for the stock-out, by item id, and their need in inventory units. */
    var prepareRecords: Map<String, MutableList<Record>> = emptyMap()
    var prepareNeeds: Map<String, BigDecimal> = emptyMap()
    var prepareBatchIds: Map<String, Long> = emptyMap()
    /** The chosen batch allocations of each item. */
    val prepareAllocs = LinkedHashMap<String, MutableList<Pair<InventoryInfo, BigDecimal>>>()

    fun getUnitMap(): Map<String, UnitMapBean>? = unitMap

    fun getProductViewList(context: Context, json: String): Observable<RepoResult<List<Task>>> =
            query(context) { ApiManager.getApiService(context).salesOutProductView(json) }

    fun getTaskViewList(context: Context, json: String): Observable<RepoResult<List<Task>>> =
            query(context) { ApiManager.getApiService(context).salesOutTaskView(json) }

    /** The search conditions and unit maps are fetched with the first list. */
    private fun <T> query(context: Context, call: () -> Observable<DataResp<T>>): Observable<RepoResult<T>> {
        appContext = context.applicationContext
        return Observable.fromCallable { loadBasics(context) }
                .flatMap { call() }
                .map { RepoResult(it.ret == true, it.data, it.errorMsg) }
                .onErrorReturn { RepoResult(false, null, it.message) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    @Synchronized
    private fun loadBasics(context: Context): Boolean {
        val api = ApiManager.getApiService(context)
        if (searchInfo == null) {
            api.salesOutConditions().blockingFirst().data?.let { items ->
                val byType = items.groupBy { it.type }
                searchInfo = SearchInfo(byType[1].orEmpty(), byType[2].orEmpty(), byType[3].orEmpty(), byType[4].orEmpty())
            }
        }
        if (unitMap == null) {
            unitMap = api.salesOutUnitMaps().blockingFirst().data?.associate {
                it.itemId to UnitMapBean(it.productionEquivalent, it.inventoryEquivalent)
            }
        }
        return true
    }

    /** The conditions of one kind whose name or code contains the key. */
    fun searchConditions(type: Int, key: String): Observable<List<SearchItem>> =
            Observable.fromCallable {
                loadBasics(appContext!!)
                val info = searchInfo ?: SearchInfo()
                when (type) {
                    1 -> info.products
                    2 -> info.customers
                    3 -> info.orderNumbers
                    else -> info.batchNumbers
                }.filter { it.name.contains(key) || it.code?.contains(key) == true }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /** The stock batches of an item (fetched once, blocking: call it off the main thread). */
    fun getStocks(itemId: String): List<InventoryInfo> = stocks.getOrPut(itemId) {
        ApiManager.getApiService(appContext!!).salesOutStocks(itemId).blockingFirst().data.orEmpty()
    }

    /** The stock of an item over all its batches, in inventory units. */
    fun queryProductInventory(itemId: String): BigDecimal =
            getStocks(itemId).fold(BigDecimal.ZERO) { sum, it -> sum + it.inventoryQuantity }

    /**
     * Keeps the checked records for the stock-out and allocates each item's need over its stock
     * batches in order.
     */
    fun storePrepareMaterialProducts(materialMap: Map<String, MutableList<Record>>, inventoryCountMap: Map<String, BigDecimal>,
                                     batchIdMap: Map<String, Long>, rootItemIdMap: Map<String, String?>) {
        prepareRecords = LinkedHashMap(materialMap)
        prepareNeeds = LinkedHashMap(inventoryCountMap)
        prepareBatchIds = HashMap(batchIdMap)
        prepareAllocs.clear()
        inventoryCountMap.forEach { (itemId, need) ->
            var rest = need
            val allocs = mutableListOf<Pair<InventoryInfo, BigDecimal>>()
            getStocks(itemId).forEach { stock ->
                if (rest > BigDecimal.ZERO && stock.inventoryQuantity > BigDecimal.ZERO) {
                    val take = rest.min(stock.inventoryQuantity)
                    allocs.add(stock to take)
                    rest -= take
                }
            }
            prepareAllocs[itemId] = allocs
        }
    }

    /** Sends the stock-out of the prepared records; the answer is the bill by order. */
    fun stockOut(context: Context, bills: List<StockOutBillItem>): Observable<RepoResult<List<StockOutBillItem>>> =
            ApiManager.getApiService(context)
                    .salesOutStockOut(StockOutParam(prepareBatchIds.values.distinct(), bills))
                    .map { RepoResult(it.ret == true, it.data?.bills, it.errorMsg) }
                    .onErrorReturn { RepoResult(false, null, it.message) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
}


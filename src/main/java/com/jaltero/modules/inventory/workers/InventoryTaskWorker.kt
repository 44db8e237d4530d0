package com.jaltero.modules.inventory.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.CommonResultObserver
import com.jaltero.api.Resource
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.Warehouse
import com.jaltero.bean.ItemFetchInventoryInfo
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.InventoryTaskSize
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.StockTaskFilterBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

/**
 * Loads what the stock-task screens share. The warehouse list (with each warehouse's bins) is
 * published on warehousesObservable by fetchWarehouses, or handed to a callback by loadWareHouse;
 * both deliver on the main thread.
 */
class InventoryTaskWorker(val context: Context) {
    private val disposables = CompositeDisposable()

    /** LOADING while a fetchWarehouses runs, then SUCCESS with the list or ERROR with the message. */
    val warehousesObservable: BehaviorSubject<Resource<List<Warehouse>>> = BehaviorSubject.create()

    fun fetchWarehouses(type: Int) {
        warehousesObservable.onNext(Resource.loading(warehousesObservable.value?.data))
        loadWareHouse(type) { success, msg, list ->
            if (success) {
                warehousesObservable.onNext(Resource.success(list ?: emptyList()))
            } else {
                warehousesObservable.onNext(Resource.error(msg, null))
            }
        }
    }

    /**
     * The callback gets true and the warehouses, or false and the server's message.
     */
    fun loadWareHouse(type: Int, callback: (Boolean, String?, List<Warehouse>?) -> Unit) {
        ApiManager.getApiService(context).getWarehouses(type)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<Warehouse>>() {
                    override fun onSuccess(data: List<Warehouse>?) {
                        callback(true, null, data ?: emptyList())
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * The filter drawer's choices for a task type (PURCHASE, SALES_RETURN, MATERIAL_REQUIREMENT,
     * ...), by name when query is given. The callback gets (success, the choices, the message).
     */
    fun getFilterData(query: String?, type: String, callback: (Boolean, StockTaskFilterBean?, String) -> Unit) {
        ApiManager.getApiService(context).getStockTaskFilter(type, query)
                .compose(RxSchedulers.io_main())
                .subscribe(object : CommonResultObserver<StockTaskFilterBean>() {
                    override fun onNext(t: StockTaskFilterBean) {
                        if (t.ret) onSuccess(t) else onFailed(0, "")
                    }

                    override fun onSuccess(data: StockTaskFilterBean?) {
                        callback(true, data, "")
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback(false, null, msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    private var materialCallback: ((Boolean, String?, Int, MutableList<CustomTaskBean<Record>>, LinkedHashMap<String, UnitMapBean>, Int) -> Unit)? = null

    /**
     * Takes the callback of getTaskList and getWipTaskList: (success, message, page, tasks, unit
     * map, pending count).
     */
    fun bindMaterail(callback: (Boolean, String?, Int, MutableList<CustomTaskBean<Record>>, LinkedHashMap<String, UnitMapBean>, Int) -> Unit) {
        materialCallback = callback
    }

    /**
     * Page (from 0) of the material tasks of taskType (MATERIAL_REQUIREMENT preparation,
     * MATERIAL_RETURN return, or "1" for WIP), by product code, bills, bill number and
     * procedures or bins (JSON id arrays).
     */
    fun getTaskList(page: Int, itemCode: String?, billIds: String?, billNumber: String?, procedureIds: String?, taskType: String) {
        ApiManager.getApiService(context)
                .getMaterialTaskList(itemCode, billIds, billNumber, procedureIds, taskType, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(materialObserver(page))
    }

    /** As getTaskList, of the WIP (半成品) material tasks. */
    fun getWipTaskList(page: Int, itemCode: String?, billIds: String?, billNumber: String?, procedureIds: String?, taskType: String) {
        ApiManager.getApiService(context)
                .getWipMaterialTaskList(itemCode, billIds, billNumber, procedureIds, taskType, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(materialObserver(page))
    }

    private fun materialObserver(page: Int) = listObserver(page, disposables) {
        materialCallback?.let { cb -> { ok: Boolean, msg: String, p: Int, total: Int, list: List<CustomTaskBean<Record>>?, map: LinkedHashMap<String, UnitMapBean>? ->
            cb(ok, msg, p, list.orEmpty().toMutableList(), map ?: LinkedHashMap(), total) } }
    }

    /**
     * The stock of the product (rootItemId) in the warehouse, or in its bin. The callback gets
     * (true, null, the stock) or (false, the message, null).
     */
    fun fetchInventory(rootItemId: String?, warehouseId: Long?, warehouseBinId: Long?,
                       callback: (Boolean, String?, ItemFetchInventoryInfo?) -> Unit, recordId: Long?, itemId: String?) {
        ApiManager.getApiService(context).getItemFetchInventoryInfo(rootItemId, warehouseId, warehouseBinId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<ItemFetchInventoryInfo>() {
                    override fun onSuccess(data: ItemFetchInventoryInfo?) {
                        callback(true, null, data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /** The number of pending tasks of each kind. The callback gets (true, null, the counts) or (false, the message, null). */
    fun getInventoryTaskSize(callback: (Boolean, String?, InventoryTaskSize?) -> Unit) {
        ApiManager.getApiService(context).getInventoryTaskSize()
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<InventoryTaskSize>() {
                    override fun onSuccess(data: InventoryTaskSize?) {
                        callback(true, null, data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /** Drops the pending requests; their callbacks are not called. */
    fun unBind() {
        disposables.clear()
    }

    companion object {
        const val PAGE_SIZE = 30
    }
}

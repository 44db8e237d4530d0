package com.jaltero.modules.inventory.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.CommonResultObserver
import com.jaltero.api.Resource
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.Warehouse
import com.jaltero.modules.inventory.entities.StockTaskFilterBean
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

    /** Drops the pending requests; their callbacks are not called. */
    fun unBind() {
        disposables.clear()
    }
}

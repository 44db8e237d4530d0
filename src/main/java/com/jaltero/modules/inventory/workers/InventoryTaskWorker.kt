package com.jaltero.modules.inventory.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.Resource
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.Warehouse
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
}

/*
 * Loads zero-based pages of workshop warehouses, optionally filtered by a name text, and wraps
 * each one as an unselected choice for the callback set with setWorkshopWarehouseCallback. unBind
 * cancels a pending request.
 */
package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.productiontask.entities.CanSelectWorkshopWarehouseBean
import com.jaltero.modules.productiontask.entities.WorkshopWarehouseBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Pages of workshop warehouses, by name. */
class SelectWorkshopWarehouseWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    /**
     * The list parameter is non-null, and both outcomes supply a list.
     */
    private var callback: ((Boolean, String, List<CanSelectWorkshopWarehouseBean>) -> Unit)? = null

    fun setWorkshopWarehouseCallback(cb: (Boolean, String, List<CanSelectWorkshopWarehouseBean>) -> Unit) {
        callback = cb
    }

    fun getWorkshopWarehouse(page: Int, text: String?) {
        // Blank text is sent as null, so it does not filter; the offset is page * 30, so page 2
        // starts at 60.
        ApiManager.getApiService(context).workshopWarehouses(if (text.isNullOrBlank()) null else text, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<WorkshopWarehouseBean>>() {
                    override fun onSuccess(data: List<WorkshopWarehouseBean>?) {
                        // Every warehouse starts unselected; null data gives an empty list.
                        callback?.invoke(true, "", data?.map { CanSelectWorkshopWarehouseBean(false, it) } ?: emptyList())
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // Failure also delivers an empty list rather than null, which matches the
                        // callback's non-null list type.
                        callback?.invoke(false, msg, emptyList())
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun unBind() {
        // Cancels pending requests; the callback stays set.
        disposables.clear()
    }

    companion object {
        const val PAGE_SIZE = 30
    }
}

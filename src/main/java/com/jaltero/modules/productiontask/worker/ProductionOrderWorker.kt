package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.Tag
import com.jaltero.modules.productiontask.entities.CustomProductionOrderItemBean
import com.jaltero.modules.productiontask.entities.OrderCompleteCheckBean
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The production order calls of the list and the detail: pages of orders (to the callback given
 * to bind), the tags to filter by, the finish and void checks, finish and delete. Callbacks get
 * (success, message, data); unBind cancels what is pending and drops the page callback.
 */
class ProductionOrderWorker(var context: Context) {

    private val disposables = CompositeDisposable()
    private var callback: ((Boolean, String, List<CustomProductionOrderItemBean>?) -> Unit)? = null

    fun bind(callback: (Boolean, String, List<CustomProductionOrderItemBean>?) -> Unit) {
        this.callback = callback
    }

    fun unBind() {
        callback = null
        disposables.clear()
    }

    /** Page [page] (30 orders a page) of the orders matching the search and filters. */
    fun getData(page: Int, search: String?, status: List<Int>?, tags: String?, order: String, sort: String,
                type: Int, start: String?, end: String?) {
        call(ApiManager.getApiService(context).productionOrders(page * PAGE_SIZE, PAGE_SIZE, search,
                status?.joinToString(","), tags, order, sort, type, start, end)) { ok, msg, data ->
            callback?.invoke(ok, msg, data)
        }
    }

    /** The tags production orders carry (type 6). */
    fun getFilterAttributes(callback: (Boolean, String?, List<Tag>?) -> Unit) {
        call(ApiManager.getApiService(context).tags(6), callback)
    }

    fun checkComplete(orderId: Long, callback: (Boolean, String, OrderCompleteCheckBean?) -> Unit) {
        call(ApiManager.getApiService(context).checkOrderComplete(orderId), callback)
    }

    /** Whether the order still holds material that must be returned or consumed before voiding it. */
    fun checkAbandon(orderId: Long, callback: (Boolean, String, Boolean?) -> Unit) {
        call(ApiManager.getApiService(context).checkOrderAbandon(orderId), callback)
    }

    fun finishOrder(orderId: Long, callback: (Boolean, String, Any?) -> Unit) {
        call(ApiManager.getApiService(context).finishOrder(orderId), callback)
    }

    fun deleteOrder(orderId: Long, callback: (Boolean, String, Any?) -> Unit) {
        call(ApiManager.getApiService(context).deleteOrder(orderId), callback)
    }

    private fun <T> call(request: Observable<com.jaltero.api.DataResp<T>>, callback: (Boolean, String, T?) -> Unit) {
        request.compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<T>() {
                    override fun onSuccess(data: T?) {
                        callback(true, "", data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    companion object {
        const val PAGE_SIZE = 30
    }
}

/*
 * Keeps the current filters of the sales-order list and fetches one page of orders under them,
 * giving each page to the callback set through bind. Every filter or sort setter stores its value
 * and calls refresh, which loads page 0 again, so each result for page 0 should replace the shown
 * list. The audit actions share act and report to their own callbacks. unBind drops the callback
 * and disposes every pending request.
 */
package com.jaltero.modules.order.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.OrderItem
import com.jaltero.modules.order.entities.OrderProcessAuditParam
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Loads the sales orders, PAGE_SIZE a page, under the filters set so far (order states,
 * production states, customer, order number, sort), and runs the audit actions on one order. Each
 * page goes to the callback given to bind: (success, error message, orders).
 */
class OrderListWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var callback: ((Boolean, String?, List<OrderItem>?) -> Unit)? = null

    private var states: List<Int>? = null
    private var productionStates: List<Int>? = null
    private var customerId: Long? = null
    private var query: String? = null
    /** 0 newest first, 1 oldest first, 2 by due date. */
    private var sort = 0
    /**
     * The subscription of the newest page load, kept separately so that a new load can take the
     * old one out of disposables.
     */
    private var loadDisposable: Disposable? = null

    fun bind(callback: (Boolean, String?, List<OrderItem>?) -> Unit) {
        this.callback = callback
    }

    fun unBind() {
        callback = null
        disposables.clear()
    }

    fun refresh() = loadData(0)

    /**
     * page counts from 0 and is turned into an offset: page 2 asks for offset 40 with limit 20.
     */
    fun loadData(page: Int) {
        ApiManager.getApiService(context)
                .getOrders(states, productionStates, customerId, query, sort, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<OrderItem>>() {
                    override fun onSuccess(data: List<OrderItem>?) {
                        // A null list from the server arrives as an empty list, so the caller can
                        // tell an empty page apart from a failure, where the list is null.
                        callback?.invoke(true, null, data ?: emptyList())
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Removing the previous load from the composite also disposes it, so its
                        // answer is never delivered. Only the newest page load reaches the
                        // callback.
                        loadDisposable?.let { disposables.remove(it) }
                        loadDisposable = d
                        disposables.add(d)
                    }
                })
    }

    /** Order states; an empty list means all. */
    fun filter(states: List<Int>) {
        this.states = if (states.isEmpty()) null else states
        refresh()
    }

    fun productionStateFilter(states: List<Int>) {
        // Same rule as filter: an empty list is stored as null.
        productionStates = if (states.isEmpty()) null else states
        refresh()
    }

    fun selectCustomer(customerId: Long?) {
        this.customerId = customerId
        refresh()
    }

    /** Order number or customer order number; null or blank clears it. */
    fun search(query: String?) {
        this.query = if (query.isNullOrBlank()) null else query
        refresh()
    }

    fun sortDescByCreateTime() = sortBy(0)

    fun sortAscByCreateTime() = sortBy(1)

    fun sortAscByDueDate() = sortBy(2)

    /**
     * Changing the sort restarts the list at page 0.
     */
    private fun sortBy(sort: Int) {
        this.sort = sort
        refresh()
    }

    fun processAudit(param: OrderProcessAuditParam, cb: (Boolean, String?) -> Unit) =
            act(ApiManager.getApiService(context).processAudit(param), cb)

    fun orderAuditFinish(param: OrderProcessAuditParam, cb: (Boolean, String?) -> Unit) =
            act(ApiManager.getApiService(context).orderAuditFinish(param), cb)

    fun orderConfirmReceive(param: OrderProcessAuditParam, cb: (Boolean, String?) -> Unit) =
            act(ApiManager.getApiService(context).orderConfirmReceive(param), cb)

    /**
     * Only true, or false with the server's message, reaches cb. The subscription joins
     * disposables, so unBind also cancels pending actions.
     */
    private fun act(call: Observable<com.jaltero.api.DataResp<Any>>, cb: (Boolean, String?) -> Unit) {
        call.compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) = cb(true, null)

                    override fun onFailed(code: Int, msg: String) = cb(false, msg)

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}

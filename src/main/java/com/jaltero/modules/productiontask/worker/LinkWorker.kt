/*
 * Pages through the production orders that can be linked, filtered by a search number, and links a
 * chosen set of them to a sales order. The page counter pageNum starts at 1. refresh (also reached
 * through getProductions) resets it to 1, loadData advances it, and load turns it into an offset.
 * Each page goes to the callback set with initParam. LinkProduction takes its own callback and
 * shares only the disposables, which cancel clears.
 */
package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.google.gson.Gson
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.productiontask.entities.ProductionBean
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Lists the production orders a sales order can be linked to (by number, PAGE_SIZE a page, pages
 * counted from 1) and links the picked ones to it.
 */
class LinkWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var callback: ((Boolean, ArrayList<ProductionBean>?, String?) -> Unit)? = null
    private var pageNum = 1
    /**
     * Null means no search filter; setearchNumber stores blank input as null.
     */
    private var number: String? = null

    fun initParam(cb: (Boolean, ArrayList<ProductionBean>?, String?) -> Unit) {
        callback = cb
    }

    fun getPageNum() = pageNum

    fun getPageSize() = PAGE_SIZE

    fun setearchNumber(number: String?) {
        this.number = if (number.isNullOrBlank()) null else number
    }

    fun getProductions() = refresh()

    fun refresh() {
        pageNum = 1
        load()
    }

    fun loadData() {
        // pageNum advances before the request and stays advanced whatever the result.
        pageNum++
        load()
    }

    private fun load() {
        // Offset is (pageNum - 1) * PAGE_SIZE, so page 1 starts at 0 and page 3 starts at 40.
        ApiManager.getApiService(context).linkableProductions(number, (pageNum - 1) * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<ProductionBean>>() {
                    override fun onSuccess(data: List<ProductionBean>?) {
                        // A null body becomes an empty list, so success always delivers a non-null
                        // list.
                        callback?.invoke(true, ArrayList(data ?: emptyList()), null)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // An empty failure message is replaced by a fixed fallback text, so the
                        // callback always has a message to show.
                        callback?.invoke(false, null, if (msg.isEmpty()) "加载失败" else msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /** Links the production orders ids to the sales order orderId. */
    fun LinkProduction(orderId: Long?, ids: List<Long>, cb: (Boolean, Any?, String?) -> Unit) {
        // The ids are sent as one JSON array string; for ids 3 and 7 this is [3,7].
        ApiManager.getApiService(context).linkProductions(orderId, Gson().toJson(ids))
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any?>() {
                    override fun onSuccess(data: Any?) = cb(true, data, null)

                    override fun onFailed(code: Int, msg: String) = cb(false, null, msg)

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun cancel() = disposables.clear()

    companion object {
        const val PAGE_SIZE = 20
    }
}

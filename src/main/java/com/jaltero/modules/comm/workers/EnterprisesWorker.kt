/*
 * Pages through customers or suppliers, filtered by name. page and text are shared state. refresh
 * resets page to 0, loadData moves to the next page, and search stores the text (blank as null),
 * cancels running loads and refreshes. load asks for offset page × PAGE_SIZE and passes each
 * answer to the callback, which is not told which page it got.
 */
package com.jaltero.modules.comm.workers

import android.content.Context
import com.jaltero.ENTERPRISE_SUPPLIER
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.CustomerItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Loads the customers (ENTERPRISE_CUSTOMER) or suppliers (ENTERPRISE_SUPPLIER), PAGE_SIZE a page,
 * by the name searched last; the callback gets (success, error message, enterprises).
 */
class EnterprisesWorker(val context: Context, val type: Int) {
    private val disposables = CompositeDisposable()
    private var callback: ((Boolean, String?, List<CustomerItem>?) -> Unit)? = null
    private var text: String? = null
    private var page = 0

    fun bind(callback: (Boolean, String?, List<CustomerItem>?) -> Unit) {
        this.callback = callback
    }

    fun unBind() {
        callback = null
        disposables.clear()
    }

    fun refresh() {
        page = 0
        load()
    }

    /** The next page. */
    fun loadData() {
        page++
        load()
    }

    fun search(text: String?) {
        // Cancels the old search's loads so their pages do not reach the callback after the new
        // text is set.
        disposables.clear()
        this.text = if (text.isNullOrBlank()) null else text
        refresh()
    }

    private fun load() {
        // Any type other than ENTERPRISE_SUPPLIER asks for customers.
        val kind = if (type == ENTERPRISE_SUPPLIER) "suppliers" else "customers"
        // Remembers the page this request was sent for, so a failure can step back only that page.
        val requested = page
        // For example, page 2 asks for offset 40 with limit 20.
        ApiManager.getApiService(context).getEnterprises(kind, text, type, page * PAGE_SIZE, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<CustomerItem>>() {
                    override fun onSuccess(data: List<CustomerItem>?) {
                        callback?.invoke(true, null, data ?: emptyList())
                    }

                    override fun onFailed(code: Int, msg: String) {
                        // A failed next page steps page back: if page 2 fails, page returns to 1
                        // and the next loadData asks for 2 again. Nothing changes if page 0
                        // failed, or if page moved on since the request was sent (for example, a
                        // refresh set it to 0).
                        if (page == requested && requested > 0) page--
                        callback?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}

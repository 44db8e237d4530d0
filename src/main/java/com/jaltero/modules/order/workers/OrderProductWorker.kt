/*
 * Asks the server for the price and tax rate of a single item and picks that item's entry out of
 * the answer. The currency set by initParam applies to every later lookup and is 1 until then.
 * Each lookup takes its own callback, and its subscription joins disposables.
 */
package com.jaltero.modules.order.workers

import android.content.Context
import com.google.gson.Gson
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.ParamObj
import com.jaltero.modules.order.entities.ProductPriceAndTaxrate
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.math.BigDecimal
import java.net.URLEncoder

/**
 * Looks up the customer's price and tax rate of one order line at a quantity, in the order's
 * currency; the callback gets (entry, whether the entry carries a tax rate, error message).
 */
class OrderProductWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var currency = 1

    fun initParam(currency: Int) {
        this.currency = currency
    }

    fun getProductTaxPriceList(rootItemId: String?, quantity: BigDecimal?, customerId: Long?,
                               cb: (ProductPriceAndTaxrate?, Boolean?, String?) -> Unit) {
        val param = ParamObj()
        param.rootItemId = rootItemId
        param.quantity = quantity
        // The item goes out as a one-element JSON list, URL-encoded as UTF-8, before being passed
        // to the service.
        val json = URLEncoder.encode(Gson().toJson(listOf(param)), "utf-8")
        ApiManager.getApiService(context).getProductsPriceList(currency, json, customerId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<ProductPriceAndTaxrate>>() {
                    override fun onSuccess(data: List<ProductPriceAndTaxrate>?) {
                        // The answer may hold several entries. Only the first whose rootItemId
                        // equals the requested one counts. If none matches, the callback gets a
                        // null entry and false.
                        val entry = data?.firstOrNull { it.rootItemId == rootItemId }
                        cb(entry, entry?.taxRate != null, null)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        cb(null, false, msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }
}

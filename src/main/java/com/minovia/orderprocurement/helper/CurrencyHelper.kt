package com.minovia.orderprocurement.helper

import android.content.Context
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.RxSchedulers
import com.minovia.orderprocurement.api.commApiService
import com.minovia.orderprocurement.comm.model.MultiCurrency
import io.reactivex.disposables.Disposable

/**
 * The tenant's currencies, loaded from the server once and kept. getMultiCurrency answers the
 * currency of an id (null if unknown or the load failed) on the main thread.
 */
object CurrencyHelper {
    private var mCurrencies: List<MultiCurrency>? = null

    fun getMultiCurrency(context: Context, id: Int, callback: (MultiCurrency?) -> Unit) {
        mCurrencies?.let {
            callback(it.firstOrNull { c -> c.id == id })
            return
        }
        commApiService().currencies()
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<List<MultiCurrency>>() {
                    override fun onSuccess(data: List<MultiCurrency>?) {
                        mCurrencies = data
                        callback(data?.firstOrNull { it.id == id })
                    }

                    override fun onFailed(code: Int, msg: String) = callback(null)

                    override fun onSubscribe(d: Disposable) {}
                })
    }
}

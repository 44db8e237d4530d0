package com.jaltero.helper

import android.content.Context
import android.widget.TextView
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.MultiCurrency
import io.reactivex.disposables.Disposable

/** The company's currencies, loaded once from the server and kept. */
object CurrencyHelper {
    private var currencies: List<MultiCurrency>? = null

    /** Shows the name of the currency with this id in textView, once the currencies are known. */
    fun setCurrencyDescTextView(context: Context, currency: Int, textView: TextView) {
        val known = currencies
        if (known != null) {
            textView.text = known.firstOrNull { it.id == currency }?.name ?: ""
            return
        }
        ApiManager.getApiService(context).getCurrencies()
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<MultiCurrency>>() {
                    override fun onSuccess(data: List<MultiCurrency>?) {
                        currencies = data ?: emptyList()
                        textView.text = data?.firstOrNull { it.id == currency }?.name ?: ""
                    }

                    override fun onFailed(code: Int, msg: String) {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }
                })
    }
}

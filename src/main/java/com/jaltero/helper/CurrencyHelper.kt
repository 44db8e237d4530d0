package com.jaltero.helper

import android.content.Context
import android.widget.TextView
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.MultiCurrency
import com.jaltero.ncbase.utils.ncFormatMoney
import com.jaltero.ncbase.utils.ncFormatSpecialMoney
import io.reactivex.disposables.Disposable
import java.math.BigDecimal

/** The company's currencies, loaded once from the server and kept. */
object CurrencyHelper {
    private var currencies: List<MultiCurrency>? = null

    /** Shows the name of the currency with this id in textView, once the currencies are known. */
    fun setCurrencyDescTextView(context: Context, currency: Int, textView: TextView) {
        getMultiCurrency(context, currency) { textView.text = it?.desc ?: "" }
    }

    /** Shows money with the sign of the currency in textView. */
    fun setCurrencyMoneyTextView(context: Context, money: BigDecimal?, currency: Int, textView: TextView) {
        getCurrencyMoneyText(context, currency, money) { textView.text = it }
    }

    /** The name of the currency with this id, once the currencies are known. */
    fun getCurrencyDescText(context: Context, currency: Int, cb: (String) -> Unit) {
        getMultiCurrency(context, currency) { cb(it?.desc ?: "") }
    }

    /** money as a money text with the currency's sign. */
    fun getCurrencyMoneyText(context: Context, currency: Int, money: BigDecimal?, cb: (String) -> Unit) {
        getMultiCurrency(context, currency) { cb("${it?.sign ?: "￥"}${ncFormatMoney(money)}") }
    }

    /** A unit price with the currency's sign. */
    fun getCurrencySpecialMoneyText(context: Context, currency: Int, money: BigDecimal?, cb: (String) -> Unit) {
        getMultiCurrency(context, currency) { cb("${it?.sign ?: "￥"}${ncFormatSpecialMoney(money)}") }
    }

    /** The currency with this id (null when the company has none such or loading fails), once the currencies are known. */
    fun getMultiCurrency(context: Context, currency: Int, cb: (MultiCurrency?) -> Unit) {
        load(context, { cb(known?.firstOrNull { it.id == currency }) }, { cb(null) })
    }

    /** The currencies once loaded, else null. */
    val known get() = currencies

    /** Loads the currencies unless known, then calls success (or failed). */
    fun load(context: Context, success: () -> Unit, failed: () -> Unit) {
        if (currencies != null) {
            success()
            return
        }
        ApiManager.getApiService(context).getCurrencies()
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<MultiCurrency>>() {
                    override fun onSuccess(data: List<MultiCurrency>?) {
                        currencies = data ?: emptyList()
                        success()
                    }

                    override fun onFailed(code: Int, msg: String) = failed()

                    override fun onSubscribe(d: Disposable) {
                    }
                })
    }
}

package com.jaltero.helper

import android.content.Context
import com.jaltero.bean.MultiCurrency
import com.jaltero.ncbase.utils.ncFormatMoney
import java.math.BigDecimal

/** The Java screens' access to the company's currencies (kept by CurrencyHelper). */
class MultiCurrencyHelper private constructor() {
    interface OnGetMultiCurrencyListener {
        fun onGetMultiCurrencySuccess()
        fun onGetMultiCurrencyFailed()
    }

    /** The currency with this id, or null while unknown. */
    fun getMultiCurrency(id: Int?): MultiCurrency? = CurrencyHelper.known?.firstOrNull { it.id == id }

    /** money with the sign of the currency id and digits decimals. */
    @JvmOverloads
    fun getMultiCurrencyMoney(id: Int?, money: BigDecimal?, digits: Int = 2): String =
            "${getMultiCurrency(id)?.sign ?: "￥"}${ncFormatMoney(money, digits)}"

    @JvmOverloads
    fun getMultiCurrencyMoney(id: Int?, money: Double, digits: Int = 2): String =
            getMultiCurrencyMoney(id, BigDecimal.valueOf(money), digits)

    companion object {
        private val instance = MultiCurrencyHelper()

        @JvmStatic
        fun getInstance(context: Context): MultiCurrencyHelper = instance

        /** Loads the currencies (unless known), then tells listener. */
        @JvmStatic
        fun getInstance(context: Context, listener: OnGetMultiCurrencyListener): MultiCurrencyHelper {
            CurrencyHelper.load(context, { listener.onGetMultiCurrencySuccess() }, { listener.onGetMultiCurrencyFailed() })
            return instance
        }
    }
}

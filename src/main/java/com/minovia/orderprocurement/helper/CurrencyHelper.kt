package com.minovia.orderprocurement.helper

import android.content.Context
import com.minovia.orderprocurement.comm.model.MultiCurrency

/**
 * The tenant's currencies, as com.jaltero.helper.CurrencyHelper loads and keeps them. getMultiCurrency
 * answers the currency of an id (null if unknown or the load failed) on the main thread.
 */
object CurrencyHelper {
    fun getMultiCurrency(context: Context, id: Int, callback: (MultiCurrency?) -> Unit) {
        val shared = com.jaltero.helper.CurrencyHelper
        shared.load(context, {
            callback(shared.known?.firstOrNull { it.id == id })
        }, { callback(null) })
    }
}

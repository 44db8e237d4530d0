package com.minovia.orderprocurement.helper

import com.minovia.orderprocurement.base.ICurrencyChangeObserver
import com.minovia.orderprocurement.comm.model.MultiCurrency

/** Passes the order's currency to every registered view when it changes. */
class CurrencyChangeControlHelper {
    private val mObservers = ArrayList<ICurrencyChangeObserver>()

    fun registerObservers(observer: ICurrencyChangeObserver) {
        if (!mObservers.contains(observer)) mObservers.add(observer)
    }

    fun notification(currency: MultiCurrency) = mObservers.forEach { it.notificationCurrency(currency) }
}

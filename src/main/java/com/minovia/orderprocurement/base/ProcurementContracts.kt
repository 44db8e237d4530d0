package com.minovia.orderprocurement.base

import com.minovia.orderprocurement.comm.model.MultiCurrency
import java.math.BigDecimal

/** A view that redraws its amounts when the order's currency changes. */
interface ICurrencyChangeObserver {
    fun notificationCurrency(data: MultiCurrency)
}

/** Told of each price or rate edit; rate edits come as "汇率" + the typed rate. */
interface IObservePrice {
    fun priceChange(info: String)
}

/** The material total in the order's currency. */
interface ICurrencyTotalPrice {
    fun getForeignCurrencyPrice(): BigDecimal
}

/** How far a procurement order has gone: not yet approved, approved (in progress), finished. */
enum class PROCUREMENTSTATUS { UNREVISED, REVISED, COMPLETE }

/** A charge row shown as text or as inputs. */
enum class DISTYPE { DISPLAY, INPUT }

package com.minovia.orderprocurement.comm.model

/** An extra charge of an order (freight ...), in the order's currency and in the base currency. */
typealias ExtraPrice = com.jaltero.bean.ExtraPrice

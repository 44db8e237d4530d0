package com.minovia.orderprocurement.comm.model

/**
 * A currency the tenant trades in: its id (1 is the base currency ￥), name, English code, sign
 * and its rate to the base currency.
 */
typealias MultiCurrency = com.jaltero.bean.MultiCurrency

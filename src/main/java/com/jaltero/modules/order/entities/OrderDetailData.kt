/*
 * Bundles one order detail entity with flags, amount strings and optional product and extra-price
 * lists, all mutable, for use as a single value.
 */
package com.jaltero.modules.order.entities

/**
 * Unset amounts read differently by group: the plain and should amounts default to empty strings,
 * the base amounts and both lists default to null, and the three flags default to false.
 */
data class OrderDetailData(
    var orderDetail: OrderDetailEntity,
    var hasCurrencyPrice : Boolean = false,
    var hasShouldPrice : Boolean = false,
    var hasTax : Boolean = false,

    var totalTaxMoney : String = "",
    var totalPrice : String = "",
    var totalNoTaxPrice : String = "",
    var deliveryPrice : String = "",
    var unpaidPrice : String = "",


    var shouldTotalTaxMoney : String = "",
    var shouldTotalPrice : String = "",
    var shouldTotalNoTaxPrice : String = "",

    var baseTotalTaxMoney : String? = null,
    var baseTotalPrice : String? = null,
    var baseTotalNoTaxPrice : String? = null,
    var baseDeliveryPrice : String? = null,
    var baseUnpaidPrice : String? = null,

    var products : List<OrderDetailProductEntity>? = null,
    var extraPrices : List<OrderExtraPriceEntity>? = null
)

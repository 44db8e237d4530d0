/*
 * Carries one product line of an order detail as mutable properties, each starting at null or zero
 * and set one by one. Each price comes tax-included and without tax, as unit and total, and as
 * plain, discounted and special. The whole set appears once in the order's currency and again in
 * the base currency. The line is parcelled as JSON through JsonParcelable, with CREATOR built by
 * jsonCreator for this class.
 */
package com.jaltero.bean

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/**
 * A line of the order detail: item, quantities (ordered, shipped, returned, locked qualified),
 * tax rate (percent), discount and the prices in the order's currency and in the base currency.
 * Parcelled as its JSON.
 */
class OrderDetailProductV1 : JsonParcelable() {
    var id: Long? = null
    var itemId: String? = null
    var rootItemId: String? = null
    var code: String? = null
    var name: String? = null
    /**
     * LinkedHashMap keeps the attributes in the order they were put in.
     */
    var attributes: LinkedHashMap<String, String>? = null
    var imageUrl: String? = null
    var unit: String? = null
    var saleUnit: SaleEquivalent? = null
    var comment: String? = null
    var deadLine: String? = null
    var customerRequestDeadLine: String? = null
    var quantity: BigDecimal? = null
    var outQuantity: BigDecimal? = null
    var returnQuantity: BigDecimal? = null
    var lockQualifiedQuantity: BigDecimal? = null
    /**
     * Unlike the amounts, which are nullable BigDecimal, taxRate is a non-null Double starting at
     * 0.0.
     */
    var taxRate: Double = 0.0
    var discount: BigDecimal? = null
    var price: BigDecimal? = null
    var noTaxPrice: BigDecimal? = null
    var discountPrice: BigDecimal? = null
    var noTaxDiscountPrice: BigDecimal? = null
    var specialPrice: BigDecimal? = null
    var noTaxSpecialPrice: BigDecimal? = null
    var totalTaxPrice: BigDecimal? = null
    var totalNoTaxPrice: BigDecimal? = null
    var totalDiscountTaxPrice: BigDecimal? = null
    var totalDiscountNoTaxPrice: BigDecimal? = null
    var totalSpecialTaxPrice: BigDecimal? = null
    var totalSpecialNoTaxPrice: BigDecimal? = null
    /**
     * The twelve base-currency fields below mirror the twelve order-currency price fields above,
     * one for one.
     */
    var baseCurrencyPrice: BigDecimal? = null
    var baseCurrencyNoTaxPrice: BigDecimal? = null
    var baseCurrencyDiscountPrice: BigDecimal? = null
    var baseCurrencyNoTaxDiscountPrice: BigDecimal? = null
    var baseCurrencySpecialPrice: BigDecimal? = null
    var baseCurrencyNoTaxSpecialPrice: BigDecimal? = null
    var baseCurrencyTotalTaxPrice: BigDecimal? = null
    var baseCurrencyTotalNoTaxPrice: BigDecimal? = null
    var baseCurrencyTotalDiscountTaxPrice: BigDecimal? = null
    var baseCurrencyTotalDiscountNoTaxPrice: BigDecimal? = null
    var baseCurrencyTotalSpecialTaxPrice: BigDecimal? = null
    var baseCurrencyTotalSpecialNoTaxPrice: BigDecimal? = null

    companion object {
        @JvmField
        val CREATOR = jsonCreator(OrderDetailProductV1::class.java)
    }
}

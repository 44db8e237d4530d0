package com.jaltero.bean

import java.math.BigDecimal

/**
 * One product held in a stock batch: its qualified and unqualified stock and its shelf life
 * (untilExpiration days left; expirationType 1 expired, 3 expiring soon, other values fine).
 * item is read-only, as the list only shows it.
 */
class StockBatchChild(
        val item: StockBatchProduct = StockBatchProduct(),
        var qualified: BigDecimal? = null,
        var unqualified: BigDecimal? = null,
        var untilExpiration: Int = 0,
        var expirationType: Int = 0
)

/**
 * The product of a StockBatchChild. Read-only: the batch list only shows it (its category is
 * checked for null before use).
 */
class StockBatchProduct(
        val name: String? = null,
        val code: String? = null,
        val unit: String? = null,
        val category: String? = null,
        val attributes: LinkedHashMap<String, String>? = null
)

package com.jaltero.modules.inventory.salesout.entities

/** One search condition of the sales-out list; type 1 product, 2 customer, 3 order, 4 batch. */
class SearchItem(var id: String = "", var name: String = "", var code: String? = null, var type: Int = 0)

/** The conditions the sales-out search offers, by kind. */
class SearchInfo(
        var products: List<SearchItem> = emptyList(),
        var customers: List<SearchItem> = emptyList(),
        var orderNumbers: List<SearchItem> = emptyList(),
        var batchNumbers: List<SearchItem> = emptyList()
)

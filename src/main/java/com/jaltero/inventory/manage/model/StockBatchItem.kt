package com.jaltero.inventory.manage.model

/** The stock batches the batch picker (SelectGroupStockOutActivity) hands back. */
typealias StockBatchItem = com.jaltero.bean.StockBatchItem

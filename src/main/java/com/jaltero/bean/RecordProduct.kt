package com.jaltero.bean

import java.math.BigDecimal

/** A product of an order's delivery records. */
class RecordProduct(var itemId: String? = null, var rootItemId: String? = null, var name: String? = null,
                    var code: String? = null, var unit: String? = null, var itemType: Int = 0,
                    var costPrice: BigDecimal? = null, var attributes: LinkedHashMap<String, String>? = null,
                    var defaultWarehouse: Warehouse? = null, var isHasProcurementInspection: Boolean = false,
                    var saleUnit: SaleUnit? = null) {
    /** The unit the product is sold in (no id when it has none). */
    class SaleUnit(var unitId: Long? = null, var unitName: String? = null) : java.io.Serializable
}

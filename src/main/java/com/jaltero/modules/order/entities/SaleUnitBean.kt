package com.jaltero.modules.order.entities

import java.math.BigDecimal

/** The sale unit an order line is sent in, with its conversion to the base unit. */
class SaleUnitBean(var saleUnitId: Long? = null, var saleUnitName: String? = null,
                   var baseUnitQuantity: BigDecimal? = null, var saleUnitQuantity: BigDecimal? = null)

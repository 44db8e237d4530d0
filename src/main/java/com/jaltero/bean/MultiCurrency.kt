package com.jaltero.bean

import java.math.BigDecimal

/** A currency the company trades in: id, name, code, symbol and exchange rate. */
class MultiCurrency(var id: Int = 1, var name: String? = null, var code: String? = null,
                    var symbol: String? = null, var rate: BigDecimal? = null)

package com.jaltero.bean

import com.minovia.orderprocurement.comm.model.JsonParcelable
import com.minovia.orderprocurement.comm.model.jsonCreator
import java.math.BigDecimal

/**
 * One inspection item of a QC standard: what is checked and how; a measured item has limits
 * (maxValue, minValue, standardValue). In a QC record it also carries the result: status 1 failed,
 * actualResult the measured value. The limits are read-only, as the views compare them.
 */
class QcItem(
        var id: Long? = null,
        var name: String? = null,
        var requirements: String? = null,
        val maxValue: BigDecimal? = null,
        val minValue: BigDecimal? = null,
        val standardValue: BigDecimal? = null,
        var status: Int? = null,
        var actualResult: BigDecimal? = null
) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(QcItem::class.java)
    }
}

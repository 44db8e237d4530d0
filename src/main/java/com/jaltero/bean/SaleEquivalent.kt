package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

/**
 * 销售单位换算: the sale unit of a product and how it converts to the base unit (null id when the
 * product has no separate sale unit).
 */
class SaleEquivalent(
        var sale_unit_id: Long? = null,
        var sale_unit_name: String? = null,
        var base_to_sale_quantity: BigDecimal? = null,
        var sale_to_base_quantity: BigDecimal? = null
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(),
            source.readSerializable() as BigDecimal?,
            source.readSerializable() as BigDecimal?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(sale_unit_id)
        dest.writeString(sale_unit_name)
        dest.writeSerializable(base_to_sale_quantity)
        dest.writeSerializable(sale_to_base_quantity)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SaleEquivalent> = object : Parcelable.Creator<SaleEquivalent> {
            override fun createFromParcel(source: Parcel): SaleEquivalent = SaleEquivalent(source)
            override fun newArray(size: Int): Array<SaleEquivalent?> = arrayOfNulls(size)
        }
    }
}

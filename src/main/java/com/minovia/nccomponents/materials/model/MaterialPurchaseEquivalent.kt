/*
 * Holds a purchase unit conversion: both direction factors, both unit ids and the purchase unit
 * name. It is Parcelable, so MaterialProductUnit can nest it. Fields are written and read in the
 * same fixed order: factor, id, factor, id, name.
 */
package com.minovia.nccomponents.materials.model

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

/**
 * 采购单位换算: the purchase unit of a material and how it converts to the base unit.
 */
data class MaterialPurchaseEquivalent(
        var base_to_purchase_quantity: BigDecimal? = null,
        var base_unit_id: Long? = null,
        var purchase_to_base_quantity: BigDecimal? = null,
        var purchase_unit_id: Long? = null,
        var purchase_unit_name: String? = null
) : Parcelable {

    /**
     * BigDecimal travels through readSerializable and Long through readValue. Both forms keep
     * null, so an absent factor or id stays null.
     */
    constructor(source: Parcel) : this(
            source.readSerializable() as BigDecimal?,
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readSerializable() as BigDecimal?,
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString()
    )

    override fun describeContents() = 0

    /**
     * The order must mirror the constructor exactly; a swap would misread types, for example a
     * Long read as a BigDecimal.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(base_to_purchase_quantity)
        dest.writeValue(base_unit_id)
        dest.writeSerializable(purchase_to_base_quantity)
        dest.writeValue(purchase_unit_id)
        dest.writeString(purchase_unit_name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MaterialPurchaseEquivalent> = object : Parcelable.Creator<MaterialPurchaseEquivalent> {
            override fun createFromParcel(source: Parcel): MaterialPurchaseEquivalent = MaterialPurchaseEquivalent(source)
            override fun newArray(size: Int): Array<MaterialPurchaseEquivalent?> = arrayOfNulls(size)
        }
    }
}

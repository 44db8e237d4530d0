/*
 * Holds a material's base unit id, its inventory unit name and two optional conversions, and is
 * Parcelable. The write order is id, name, inventory conversion, purchase conversion. The Parcel
 * constructor must read the same order, because Parcel fields carry no names.
 */
package com.minovia.nccomponents.materials.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 辅助计量单位: the base unit of a material, its inventory unit and the conversions to the
 * inventory and purchase units (null when the material has none).
 */
data class MaterialProductUnit(
        var base_unit_id: Long? = null,
        var inventory_unit: String? = null,
        var inventory_equivalent: MaterialPurchaseEquivalent? = null,
        var purchase_equivalent: MaterialPurchaseEquivalent? = null
) : Parcelable {

    /**
     * Each nested conversion is read with its own class's loader; writeParcelable of null reads
     * back as null.
     */
    constructor(source: Parcel) : this(
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(),
            source.readParcelable<MaterialPurchaseEquivalent>(MaterialPurchaseEquivalent::class.java.classLoader),
            source.readParcelable<MaterialPurchaseEquivalent>(MaterialPurchaseEquivalent::class.java.classLoader)
    )

    override fun describeContents() = 0

    /**
     * Changing this order without changing the constructor would shift every field read after it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(base_unit_id)
        dest.writeString(inventory_unit)
        dest.writeParcelable(inventory_equivalent, flags)
        dest.writeParcelable(purchase_equivalent, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MaterialProductUnit> = object : Parcelable.Creator<MaterialProductUnit> {
            override fun createFromParcel(source: Parcel): MaterialProductUnit = MaterialProductUnit(source)
            override fun newArray(size: Int): Array<MaterialProductUnit?> = arrayOfNulls(size)
        }
    }
}

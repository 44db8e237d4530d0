package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable
import com.minovia.nccomponents.materials.model.MaterialPurchaseEquivalent

/**
 * 辅助计量单位 of a catalogue product: its sale and purchase units with their conversions. Sales
 * orders show the sale unit, purchases the purchase unit, each only when its unit id is set.
 */
class ProductUnit(
        var sale_equivalent: SaleEquivalent? = null,
        var purchase_equivalent: MaterialPurchaseEquivalent? = null
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readParcelable<SaleEquivalent>(SaleEquivalent::class.java.classLoader),
            source.readParcelable<MaterialPurchaseEquivalent>(MaterialPurchaseEquivalent::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(sale_equivalent, flags)
        dest.writeParcelable(purchase_equivalent, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductUnit> = object : Parcelable.Creator<ProductUnit> {
            override fun createFromParcel(source: Parcel): ProductUnit = ProductUnit(source)
            override fun newArray(size: Int): Array<ProductUnit?> = arrayOfNulls(size)
        }
    }
}

/*
 * A stock-list row that can travel in an Intent or Bundle. writeToParcel writes the two quantities
 * as doubles and the Product as a Serializable. The Parcel constructor, reached through CREATOR,
 * reads them back in the same order.
 */
package com.jaltero.inventory.manage.model

import android.os.Parcel
import android.os.Parcelable

/** A row of the stock list: a product and its qualified and unqualified (次品) quantities. */
class ProductInventoryInfo(
        val qualifiedQuantity: Double = 0.0,
        val unQualifiedQuantity: Double = 0.0,
        val product: Product = Product()
) : Parcelable {
    /**
     * The reads must follow writeToParcel's order (qualified, unqualified, product); if two of
     * them were swapped, the quantities would silently trade places.
     */
    constructor(source: Parcel) : this(source.readDouble(), source.readDouble(), source.readSerializable() as Product)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(qualifiedQuantity)
        dest.writeDouble(unQualifiedQuantity)
        dest.writeSerializable(product)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductInventoryInfo> = object : Parcelable.Creator<ProductInventoryInfo> {
            override fun createFromParcel(source: Parcel) = ProductInventoryInfo(source)
            override fun newArray(size: Int) = arrayOfNulls<ProductInventoryInfo>(size)
        }
    }
}

/*
 * Carries a picked stock batch between Android components as a Parcelable. writeToParcel flattens
 * the wrapped StockBatchItem's six fields and then type, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.jaltero.modules.inventory.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * A batch chosen for a stock line: type 0 is a batch that exists (sent by its id), type 1 a new
 * batch number the user typed (sent by its number).
 */
class CustomStockBatchItem(
        var stockBatchItem: StockBatchItem = StockBatchItem(),
        var type: Int = 0
) : Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes. id, originOrder and warehouseId go through
     * readValue, so a null written by writeValue comes back as null rather than 0.
     */
    constructor(source: Parcel) : this(
            StockBatchItem(
                    source.readValue(Long::class.java.classLoader) as Long?,
                    source.readString(),
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readString(),
                    source.readString(),
                    source.readValue(Long::class.java.classLoader) as Long?),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A field added, removed or moved here needs the same change in the Parcel constructor, or
        // every later field is read from the wrong place.
        dest.writeValue(stockBatchItem.id)
        dest.writeString(stockBatchItem.number)
        dest.writeValue(stockBatchItem.originOrder)
        dest.writeString(stockBatchItem.createTime)
        dest.writeString(stockBatchItem.itemId)
        dest.writeValue(stockBatchItem.warehouseId)
        dest.writeInt(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomStockBatchItem> = object : Parcelable.Creator<CustomStockBatchItem> {
            override fun createFromParcel(source: Parcel): CustomStockBatchItem = CustomStockBatchItem(source)
            override fun newArray(size: Int): Array<CustomStockBatchItem?> = arrayOfNulls(size)
        }
    }
}

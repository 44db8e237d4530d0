package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A stock batch of one product in one warehouse, as the batch pickers list it: its number, the
 * qualified stock it holds (quantity is what can be taken in the current operation), and its
 * shelf life: untilExpire days left, expirationType 1 expired, 3 expiring soon, 0 fine.
 * type 0 is a batch that exists, 1 a new batch number typed by the user.
 */
class StockBatchItem(
        var id: Long? = null,
        var number: String? = null,
        var type: Int? = null,
        var qualified: Double = 0.0,
        var quantity: Double = 0.0,
        var untilExpire: Int = 0,
        var expirationType: Int = 0,
        /** The part of the outbound quantity the picker allots to this batch (not from the server). */
        @JvmField var usedQualified: Double = 0.0
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readDouble(),
            source.readDouble(),
            source.readInt(),
            source.readInt(),
            source.readDouble()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(number)
        dest.writeValue(type)
        dest.writeDouble(qualified)
        dest.writeDouble(quantity)
        dest.writeInt(untilExpire)
        dest.writeInt(expirationType)
        dest.writeDouble(usedQualified)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StockBatchItem> = object : Parcelable.Creator<StockBatchItem> {
            override fun createFromParcel(source: Parcel): StockBatchItem = StockBatchItem(source)
            override fun newArray(size: Int): Array<StockBatchItem?> = arrayOfNulls(size)
        }
    }
}

/*
 * Pairs a nullable Long id with a name and parcels them for passing between Android components.
 */
package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/** An id with its name (a payment term, a customer's default term). */
class ItemNameId(var id: Long? = null, var name: String? = null) : Parcelable {
    /**
     * readValue restores the boxed id, so a null id survives the round trip.
     */
    constructor(source: Parcel) : this(source.readValue(Long::class.java.classLoader) as Long?, source.readString())

    override fun describeContents() = 0

    /**
     * Field order must match the constructor's reads: id first, then name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemNameId> = object : Parcelable.Creator<ItemNameId> {
            override fun createFromParcel(source: Parcel): ItemNameId = ItemNameId(source)
            override fun newArray(size: Int): Array<ItemNameId?> = arrayOfNulls(size)
        }
    }
}

/*
 * Makes a warehouse's bin location Parcelable: writeToParcel writes the id and then the name, and
 * the Parcel constructor reads them back in that order. CREATOR rebuilds it, both for Warehouse's
 * location list and for its picked bin.
 */
package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A bin location (库位) inside a warehouse.
 */
class WarehouseLocation(
        var id: Long? = null,
        var name: String = ""
) : Parcelable {
    /**
     * writeValue/readValue keep a null id null, while a null name read back becomes an empty
     * string, because name is non-null.
     */
    constructor(source: Parcel) : this(
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString() ?: ""
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WarehouseLocation> = object : Parcelable.Creator<WarehouseLocation> {
            override fun createFromParcel(source: Parcel): WarehouseLocation = WarehouseLocation(source)
            override fun newArray(size: Int): Array<WarehouseLocation?> = arrayOfNulls(size)
        }
    }
}

/*
 * Lets a warehouse bin location travel through a Parcel, for example inside an Intent or Bundle.
 */
package com.jaltero.ncoutsourcing.module.entities

import android.os.Parcel
import android.os.Parcelable

/** A bin location of a Warehouse. */
class WarehouseLocation(var id: Long = 0, var name: String = "") : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readString() ?: "")

    /**
     * The write order must match the Parcel constructor's read order: the long first, then the
     * string, whose missing value is read back as "".
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<WarehouseLocation> {
        override fun createFromParcel(parcel: Parcel) = WarehouseLocation(parcel)
        override fun newArray(size: Int): Array<WarehouseLocation?> = arrayOfNulls(size)
    }
}

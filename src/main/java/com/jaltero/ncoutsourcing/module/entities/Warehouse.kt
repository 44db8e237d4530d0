/*
 * Carries a warehouse record, with its locations and a checked flag, between Android components.
 * It packs the record into a Parcel and rebuilds it field by field through the CREATOR.
 */
package com.jaltero.ncoutsourcing.module.entities

import android.os.Parcel
import android.os.Parcelable

data class Warehouse(var id: Long, var name: String, var comments: String ?= null, var system_default:Boolean = false, var warehouse_type: Int = 0, var warehouseLocations: List<WarehouseLocation>? = null, var isIschecked: Boolean = false): Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing either side alone
     * shifts every later value. A null name or null comments comes back as an empty string, so the
     * rebuilt object can differ from the one written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.createTypedArrayList(WarehouseLocation.CREATOR),
        parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(comments)
        parcel.writeByte(if (system_default) 1 else 0)
        parcel.writeInt(warehouse_type)
        parcel.writeTypedList(warehouseLocations)
        parcel.writeByte(if (isIschecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Warehouse> {
        override fun createFromParcel(parcel: Parcel): Warehouse {
            return Warehouse(parcel)
        }

        override fun newArray(size: Int): Array<Warehouse?> {
            return arrayOfNulls(size)
        }
    }

}

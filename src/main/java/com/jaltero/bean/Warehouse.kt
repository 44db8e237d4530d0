package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A warehouse of the tenant, as the warehouse list gives it. warehouse_type 3 is the QC
 * warehouse; isWarehouseBinOpened says whether it is managed by bin locations.
 */
class Warehouse(
        var id: Long? = null,
        var name: String? = null,
        var warehouse_type: Int = 0,
        var isWarehouseBinOpened: Boolean = false,
        /** Its bin locations, as the warehouse list gives them (null or empty when it has none). */
        var warehouseLocations: List<WarehouseLocation>? = null,
        /** The bin picked in the warehouse picker; it travels back with the warehouse. */
        var selectedWarehouseLocation: WarehouseLocation? = null,
        /** Whether the warehouse picker shows this warehouse as the chosen one. */
        var ischecked: Boolean = false
) : Parcelable {
    /** The company's default warehouse. */
    var system_default: Boolean = false
    var comments: String? = null

    constructor(source: Parcel) : this(
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(),
            source.readInt(),
            source.readByte() != 0.toByte(),
            source.createTypedArrayList(WarehouseLocation.CREATOR),
            source.readParcelable<WarehouseLocation>(WarehouseLocation::class.java.classLoader),
            source.readByte() != 0.toByte()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(name)
        dest.writeInt(warehouse_type)
        dest.writeByte(if (isWarehouseBinOpened) 1 else 0)
        dest.writeTypedList(warehouseLocations)
        dest.writeParcelable(selectedWarehouseLocation, flags)
        dest.writeByte(if (ischecked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Warehouse> = object : Parcelable.Creator<Warehouse> {
            override fun createFromParcel(source: Parcel): Warehouse = Warehouse(source)
            override fun newArray(size: Int): Array<Warehouse?> = arrayOfNulls(size)
        }
    }
}

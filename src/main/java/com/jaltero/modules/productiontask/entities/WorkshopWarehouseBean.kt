/*
 * Carries a workshop warehouse between screens as a Parcel. `writeToParcel` writes the id, then
 * the name, and `CREATOR` rebuilds the object through the Parcel constructor, which reads them
 * back in that order.
 */
package com.jaltero.modules.productiontask.entities

import android.os.Parcel
import android.os.Parcelable

/** A workshop warehouse (the "warehouse" result extra of SelectWorkshopWarehouseActivity). */
class WorkshopWarehouseBean(
        var id: Long = 0,
        var name: String? = null
) : Parcelable {
    /**
     * The read order must match `writeToParcel` (long id, then name), or the fields are misread.
     */
    constructor(source: Parcel) : this(source.readLong(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WorkshopWarehouseBean> = object : Parcelable.Creator<WorkshopWarehouseBean> {
            override fun createFromParcel(source: Parcel): WorkshopWarehouseBean = WorkshopWarehouseBean(source)
            override fun newArray(size: Int): Array<WorkshopWarehouseBean?> = arrayOfNulls(size)
        }
    }
}

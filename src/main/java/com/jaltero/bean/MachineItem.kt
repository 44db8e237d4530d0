package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A machine that can run a procedure or a task. Two items are the same machine when their ids are
 * equal, so a selection kept from an earlier list still matches a freshly loaded one.
 */
class MachineItem(
        var id: Long = 0,
        var name: String? = null,
        var isChecked: Boolean = false
) : Parcelable {
    constructor(source: Parcel) : this(source.readLong(), source.readString(), source.readInt() == 1)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeInt(if (isChecked) 1 else 0)
    }

    override fun equals(other: Any?): Boolean = other is MachineItem && other.id == id

    override fun hashCode(): Int = id.hashCode()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MachineItem> = object : Parcelable.Creator<MachineItem> {
            override fun createFromParcel(source: Parcel): MachineItem = MachineItem(source)
            override fun newArray(size: Int): Array<MachineItem?> = arrayOfNulls(size)
        }
    }
}

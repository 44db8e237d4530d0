package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A staff member as the pickers list and return them (the "staff" / "staffs" result extras).
 */
class Staff(
        var id: Long = 0,
        var name: String? = null
) : Parcelable {
    constructor(source: Parcel) : this(source.readLong(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Staff> = object : Parcelable.Creator<Staff> {
            override fun createFromParcel(source: Parcel): Staff = Staff(source)
            override fun newArray(size: Int): Array<Staff?> = arrayOfNulls(size)
        }
    }
}

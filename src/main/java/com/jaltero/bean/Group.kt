package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A production group (team) that work can be assigned to as a whole (the "group" result extra).
 */
class Group(
        var id: Long = 0,
        var groupName: String? = null
) : Parcelable {
    constructor(source: Parcel) : this(source.readLong(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(groupName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Group> = object : Parcelable.Creator<Group> {
            override fun createFromParcel(source: Parcel): Group = Group(source)
            override fun newArray(size: Int): Array<Group?> = arrayOfNulls(size)
        }
    }
}

/*
 * Makes a bill tag Parcelable: writeToParcel writes the id and then the name, and the Parcel
 * constructor, which CREATOR calls, reads them back in that order.
 */
package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/** A tag (label) on a bill; production orders carry them (type 6). */
class Tag(
        var id: Long = 0,
        var name: String? = null
) : Parcelable {
    /**
     * id is a primitive long, so it is never null and a tag made without one carries 0.
     */
    constructor(source: Parcel) : this(source.readLong(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Tag> = object : Parcelable.Creator<Tag> {
            override fun createFromParcel(source: Parcel): Tag = Tag(source)
            override fun newArray(size: Int): Array<Tag?> = arrayOfNulls(size)
        }
    }
}

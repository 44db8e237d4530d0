package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A country, province, city or district. getArea answers one area with its child areas (the next
 * level down, each without children of its own); an address carries its four levels as areas.
 */
class Area(
        var id: Int? = null,
        var name: String? = null,
        var child: List<Area>? = null
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.createTypedArrayList(CREATOR)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(name)
        dest.writeTypedList(child)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Area> = object : Parcelable.Creator<Area> {
            override fun createFromParcel(source: Parcel): Area = Area(source)
            override fun newArray(size: Int): Array<Area?> = arrayOfNulls(size)
        }
    }
}

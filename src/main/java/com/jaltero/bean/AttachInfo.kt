package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * An attached file (a QC photo, an order attachment): its name, its url and its MIME type.
 */
class AttachInfo(
        var name: String? = null,
        var url: String? = null,
        var type: String? = null
) : Parcelable {

    constructor(source: Parcel) : this(source.readString(), source.readString(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(url)
        dest.writeString(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AttachInfo> = object : Parcelable.Creator<AttachInfo> {
            override fun createFromParcel(source: Parcel): AttachInfo = AttachInfo(source)
            override fun newArray(size: Int): Array<AttachInfo?> = arrayOfNulls(size)
        }
    }
}

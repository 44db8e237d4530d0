package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * An attachment of an order, bill or inspection (the "attachFiles" extra): its file name, full URL
 * and MIME type.
 */
class AttachInfo(
        var name: String? = null,
        var url: String? = null,
        var type: String? = null
) : Parcelable {
    /** a design drawing's file size and the procedures that see it (not parcelled) */
    var size: String? = null
    var procedures: List<Procedure> = emptyList()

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

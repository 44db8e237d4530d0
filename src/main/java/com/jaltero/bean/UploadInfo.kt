package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * An uploaded file as the server knows it: name is its stored key, which the static file URL
 * (ApiConstants.getStaticUrl) is completed with.
 */
class UploadInfo(var name: String? = null) : Parcelable {
    constructor(source: Parcel) : this(source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UploadInfo> = object : Parcelable.Creator<UploadInfo> {
            override fun createFromParcel(source: Parcel): UploadInfo = UploadInfo(source)
            override fun newArray(size: Int): Array<UploadInfo?> = arrayOfNulls(size)
        }
    }
}

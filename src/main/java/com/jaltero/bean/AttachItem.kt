package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * One image attached on the attachment screen (the "attachItems" extra): the uploaded file's
 * record, and the local full-size and thumbnail paths it was picked from.
 */
class AttachItem(
        var imageInfo: UploadInfo = UploadInfo(),
        var path: String? = null,
        var thumbnail: String? = null
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readParcelable<UploadInfo>(UploadInfo::class.java.classLoader) ?: UploadInfo(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(imageInfo, flags)
        dest.writeString(path)
        dest.writeString(thumbnail)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AttachItem> = object : Parcelable.Creator<AttachItem> {
            override fun createFromParcel(source: Parcel): AttachItem = AttachItem(source)
            override fun newArray(size: Int): Array<AttachItem?> = arrayOfNulls(size)
        }
    }
}

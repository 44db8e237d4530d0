package com.minovia.nccomponents.photoview.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * One page of the photo viewer: where the file is (a remote http(s) Uri or a local file Uri), its
 * name and its MIME type ("application/pdf" and "image/tiff" get an open button, anything else is
 * shown as an image).
 */
class ViewPhotoModel(var uri: Uri?, var name: String?, var type: String?) : Parcelable {

    constructor(source: Parcel) : this(
            source.readParcelable<Uri>(Uri::class.java.classLoader),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeString(name)
        dest.writeString(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ViewPhotoModel> = object : Parcelable.Creator<ViewPhotoModel> {
            override fun createFromParcel(source: Parcel): ViewPhotoModel = ViewPhotoModel(source)
            override fun newArray(size: Int): Array<ViewPhotoModel?> = arrayOfNulls(size)
        }
    }
}

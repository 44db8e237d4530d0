/*
 * Holds one attachment's name, size, kind, address, uploader and time, and lets it travel between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor form a pair. The
 * constructor reads the fields back in exactly the order writeToParcel writes them. CREATOR is how
 * the framework rebuilds instances and arrays.
 */
package com.minovia.nccomponents.model

import android.os.Parcel
import android.os.Parcelable

/** An attached file as the server keeps it: name, size, kind, address, who added it and when. */
data class AttachmentModel(
        var name: String? = null,
        var size: Long? = null,
        var type: String? = null,
        var url: String? = null,
        var user: String? = null,
        var time: Long? = null
) : Parcelable {
    /**
     * The fields are read in the order writeToParcel writes them. The two Long fields go through
     * readValue, so a null size or time comes back as null rather than 0.
     */
    constructor(source: Parcel) : this(source.readString(), source.readValue(Long::class.java.classLoader) as Long?, source.readString(),
            source.readString(), source.readString(), source.readValue(Long::class.java.classLoader) as Long?)

    override fun describeContents() = 0

    /**
     * The write order here must match the read order of the Parcel constructor. Changing one
     * without the other shifts every field after it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeValue(size)
        dest.writeString(type)
        dest.writeString(url)
        dest.writeString(user)
        dest.writeValue(time)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AttachmentModel> = object : Parcelable.Creator<AttachmentModel> {
            override fun createFromParcel(source: Parcel) = AttachmentModel(source)
            override fun newArray(size: Int): Array<AttachmentModel?> = arrayOfNulls(size)
        }
    }
}

/*
 * An id and a name that can travel in a Parcel. writeToParcel and the Parcel constructor must
 * handle id, then name, in the same order.
 */
package com.jaltero.ncbase.service.model

import android.os.Parcel
import android.os.Parcelable

data class IdNameModel(val id: Long? = null, val name: String? = null) : Parcelable {
    /**
     * readValue paired with writeValue keeps a null id null.
     */
    constructor(source: Parcel) : this(source.readValue(Long::class.java.classLoader) as Long?, source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdNameModel> = object : Parcelable.Creator<IdNameModel> {
            override fun createFromParcel(source: Parcel): IdNameModel = IdNameModel(source)
            override fun newArray(size: Int): Array<IdNameModel?> = arrayOfNulls(size)
        }
    }
}

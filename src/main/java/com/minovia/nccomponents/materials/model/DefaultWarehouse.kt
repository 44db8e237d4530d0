/*
 * Carries a warehouse id and name, and implements Parcelable so it can travel inside Intents and
 * Bundles. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.minovia.nccomponents.materials.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 默认仓库: the warehouse a material goes to unless another is chosen.
 */
data class DefaultWarehouse(
        var id: Long? = null,
        var name: String? = null
) : Parcelable {

    /**
     * readValue pairs with writeValue, so a null id comes back as null.
     */
    constructor(source: Parcel) : this(
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString()
    )

    override fun describeContents() = 0

    /**
     * The write order must stay id, then name, to match the constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DefaultWarehouse> = object : Parcelable.Creator<DefaultWarehouse> {
            override fun createFromParcel(source: Parcel): DefaultWarehouse = DefaultWarehouse(source)
            override fun newArray(size: Int): Array<DefaultWarehouse?> = arrayOfNulls(size)
        }
    }
}

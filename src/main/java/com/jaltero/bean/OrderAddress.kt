/*
 * Holds a delivery address with four area levels, street, receiver details and a default flag, and
 * flattens it into a Parcel. writeToParcel and the Parcel constructor must list the same eleven
 * fields in the same order: four nested Areas, then street, id, label, contacts, mobile, calling
 * code and the default flag. A new field goes at the same position in both.
 */
package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A customer's delivery address: its area levels and street, the receiver (contacts, mobile with
 * its calling code "86", "49" or "00") and a label. default_address 1 marks the customer's
 * default. The address picker hands it back as the "orderAddress" extra.
 */
class OrderAddress(
        var country: Area? = null,
        var province: Area? = null,
        var city: Area? = null,
        var district: Area? = null,
        var address: String? = null,
        var id: Long? = null,
        var label: String? = null,
        var contacts: String? = null,
        var mobile: String? = null,
        var calling_code: String? = null,
        var default_address: Int = 0
) : Parcelable {
    /**
     * Each Area is read back through its own CREATOR, and a null Area written by writeParcelable
     * reads back as null.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<Area>(Area::class.java.classLoader),
            source.readParcelable<Area>(Area::class.java.classLoader),
            source.readParcelable<Area>(Area::class.java.classLoader),
            source.readParcelable<Area>(Area::class.java.classLoader),
            source.readString(),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(country, flags)
        dest.writeParcelable(province, flags)
        dest.writeParcelable(city, flags)
        dest.writeParcelable(district, flags)
        dest.writeString(address)
        // writeValue keeps a null id apart from zero, which writeLong could not do.
        dest.writeValue(id)
        dest.writeString(label)
        dest.writeString(contacts)
        dest.writeString(mobile)
        dest.writeString(calling_code)
        // default_address is a plain Int, so it never reads back as null.
        dest.writeInt(default_address)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderAddress> = object : Parcelable.Creator<OrderAddress> {
            override fun createFromParcel(source: Parcel): OrderAddress = OrderAddress(source)
            override fun newArray(size: Int): Array<OrderAddress?> = arrayOfNulls(size)
        }
    }
}

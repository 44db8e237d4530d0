/*
 * Makes a stock bill's delivery address Parcelable as seven nullable strings: writeToParcel writes
 * them in declaration order, and the Parcel constructor, which CREATOR calls, reads them back in
 * that same order.
 */
package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A delivery address of a stock bill: the contact, the phone and the address parts from country
 * down to the street address.
 */
class StockAddress(
        var contacts: String? = null,
        var mobile: String? = null,
        var country: String? = null,
        var province: String? = null,
        var city: String? = null,
        var district: String? = null,
        var address: String? = null
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly; since every field is a String, a swapped
     * pair would not fail but would silently mix fields, such as city landing in province.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString(), source.readString(),
            source.readString(), source.readString(), source.readString(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(contacts)
        dest.writeString(mobile)
        dest.writeString(country)
        dest.writeString(province)
        dest.writeString(city)
        dest.writeString(district)
        dest.writeString(address)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StockAddress> = object : Parcelable.Creator<StockAddress> {
            override fun createFromParcel(source: Parcel): StockAddress = StockAddress(source)
            override fun newArray(size: Int): Array<StockAddress?> = arrayOfNulls(size)
        }
    }
}

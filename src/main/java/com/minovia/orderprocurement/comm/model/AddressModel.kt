/*
 * Address record that can be written to and rebuilt from an Android Parcel; the Parcel constructor
 * and writeToParcel must keep the same field order, and the companion CREATOR rebuilds instances
 * through that constructor.
 */
package com.minovia.orderprocurement.comm.model

import android.os.Parcel
import android.os.Parcelable
import com.jaltero.ncbase.service.model.IdNameModel

data class AddressModel(
    val id: Long = 0,
    val default_address: Int = 0,
    val phone: String = "",
    val address: String = "",
    val province: IdNameModel? = null,
    val label: String? = "",
    val district: IdNameModel? = null,
    val city: IdNameModel? = null,
    val country: IdNameModel? = null,
    val mobile: String? = "",
    val contacts: String? = "",
    val calling_code: String? = ""
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; the IdNameModel fields use that
     * class's loader so its Parcelable type can be resolved.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readParcelable<IdNameModel>(IdNameModel::class.java.classLoader),
        source.readString(),
        source.readParcelable<IdNameModel>(IdNameModel::class.java.classLoader),
        source.readParcelable<IdNameModel>(IdNameModel::class.java.classLoader),
        source.readParcelable<IdNameModel>(IdNameModel::class.java.classLoader),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nested IdNameModel values go through writeParcelable with flags 0, so a null region is
     * written as a null marker and read back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeInt(default_address)
        dest.writeString(phone)
        dest.writeString(address)
        dest.writeParcelable(province, 0)
        dest.writeString(label)
        dest.writeParcelable(district, 0)
        dest.writeParcelable(city, 0)
        dest.writeParcelable(country, 0)
        dest.writeString(mobile)
        dest.writeString(contacts)
        dest.writeString(calling_code)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddressModel> = object : Parcelable.Creator<AddressModel> {
            override fun createFromParcel(source: Parcel): AddressModel =
                AddressModel(source)

            override fun newArray(size: Int): Array<AddressModel?> = arrayOfNulls(size)
        }
    }
}

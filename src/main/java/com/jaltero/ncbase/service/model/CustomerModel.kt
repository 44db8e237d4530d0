/*
 * Carries one customer's id, name, currency code, procurement tax rate and default pay condition,
 * and can be written to and rebuilt from a Parcel. The secondary constructor reads the fields back
 * in exactly the order writeToParcel writes them.
 */
package com.jaltero.ncbase.service.model

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

data class CustomerModel(
    val id: Long? = null,
    val name: String = "",
    val currency: Int = 0,
    val procurement_tax_rate: BigDecimal = BigDecimal.ZERO,
    val defaultPayCondition: IdNameModel? = null

) : Parcelable {
    /**
     * Keep this read order in step with writeToParcel, since Parcel fields carry no names and any
     * shift hands a value to the wrong property.
     */
    constructor(source: Parcel) : this(
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readInt(),
        source.readSerializable() as BigDecimal,
        source.readParcelable<IdNameModel>(IdNameModel::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(id)
        writeString(name)
        writeInt(currency)
        writeSerializable(procurement_tax_rate)
        writeParcelable(defaultPayCondition, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomerModel> = object : Parcelable.Creator<CustomerModel> {
            override fun createFromParcel(source: Parcel): CustomerModel = CustomerModel(source)
            override fun newArray(size: Int): Array<CustomerModel?> = arrayOfNulls(size)
        }
    }
}

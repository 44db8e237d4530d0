/*
 * Payment condition with nullable id, name and rule codes, made Parcelable so it can be written to
 * and rebuilt from a Parcel.
 */
package com.minovia.orderprocurement.comm.model

import android.os.Parcel
import android.os.Parcelable

data class PayConditionModel(
    var id: Long?,
    var name: String?,
    var type: Int? = 0,
    var dueType: Int? = 0,
    var dueRule: Int? = 0
) : Parcelable {
    /**
     * readValue matches writeValue, which stores a type tag before each value, so null Long and
     * Int fields survive the round trip.
     */
    constructor(source: Parcel) : this(
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must stay id, name, type, dueType, dueRule to line up with the Parcel
     * constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(name)
        dest.writeValue(type)
        dest.writeValue(dueType)
        dest.writeValue(dueRule)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PayConditionModel> =
            object : Parcelable.Creator<PayConditionModel> {
                override fun createFromParcel(source: Parcel): PayConditionModel =
                    PayConditionModel(source)

                override fun newArray(size: Int): Array<PayConditionModel?> = arrayOfNulls(size)
            }
    }
}

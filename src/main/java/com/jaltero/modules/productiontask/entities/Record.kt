package com.jaltero.modules.productiontask.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.math.BigDecimal

/** One material of a material use: the material, how much, and whether it is confirmed (state 1) or not (0). */
class Record(
        var id: Long = 0,
        var item: RecordItem = RecordItem(),
        var quantity: BigDecimal = BigDecimal.ZERO,
        var state: Int = 0
) : Parcelable {
    override fun describeContents() = 0

    // the record travels as its JSON form
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Gson().toJson(this))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Record> = object : Parcelable.Creator<Record> {
            override fun createFromParcel(source: Parcel): Record = Gson().fromJson(source.readString(), Record::class.java)
            override fun newArray(size: Int): Array<Record?> = arrayOfNulls(size)
        }
    }
}

/** The material of a Record: its name and attributes. */
class RecordItem(
        var name: String? = null,
        var attributes: Map<String, String>? = null
)

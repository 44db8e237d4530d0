package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.math.BigDecimal

/** A currency the company trades in: id, name, code, symbol and exchange rate. Parcelled as its JSON. */
class MultiCurrency(var id: Int? = 1, var desc: String? = null, var engDesc: String? = null,
                    var sign: String? = null, var rate: BigDecimal? = null) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MultiCurrency> {
        override fun createFromParcel(source: Parcel): MultiCurrency = Gson().fromJson(source.readString(), MultiCurrency::class.java)
        override fun newArray(size: Int) = arrayOfNulls<MultiCurrency>(size)
    }
}

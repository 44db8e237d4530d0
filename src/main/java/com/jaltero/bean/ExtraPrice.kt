package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.math.BigDecimal

/** An extra charge of an order: name and amount (also in the base currency). Parcelled as its JSON. */
class ExtraPrice(var name: String? = null, var price: BigDecimal? = null, var baseCurrencyPrice: BigDecimal? = null) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ExtraPrice> {
        override fun createFromParcel(source: Parcel): ExtraPrice = Gson().fromJson(source.readString(), ExtraPrice::class.java)
        override fun newArray(size: Int) = arrayOfNulls<ExtraPrice>(size)
    }
}

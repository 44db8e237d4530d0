package com.jaltero.modules.order.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.math.BigDecimal

/** An extra charge of an order: name, price and tax rate. Parcelled as its JSON. */
class OrderExtraPriceEntity(var name: String? = null, var price: BigDecimal? = null, var taxRate: BigDecimal? = null) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<OrderExtraPriceEntity> {
        override fun createFromParcel(source: Parcel): OrderExtraPriceEntity = Gson().fromJson(source.readString(), OrderExtraPriceEntity::class.java)
        override fun newArray(size: Int) = arrayOfNulls<OrderExtraPriceEntity>(size)
    }
}

package com.jaltero.modules.order.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** The approval flow of an order: its steps in order. Parcelled as its JSON. */
class OrderProcessBean(var nodes: List<Node> = emptyList()) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<OrderProcessBean> {
        override fun createFromParcel(source: Parcel): OrderProcessBean = Gson().fromJson(source.readString(), OrderProcessBean::class.java)
        override fun newArray(size: Int) = arrayOfNulls<OrderProcessBean>(size)
    }
}

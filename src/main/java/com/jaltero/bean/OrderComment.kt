package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** A comment on an order. Parcelled as its JSON. */
class OrderComment(var comment: String? = null, var commentPeople: String? = null,
                   var commentTenant: String? = null, var commentTime: String? = null) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<OrderComment> {
        override fun createFromParcel(source: Parcel): OrderComment = Gson().fromJson(source.readString(), OrderComment::class.java)
        override fun newArray(size: Int) = arrayOfNulls<OrderComment>(size)
    }
}

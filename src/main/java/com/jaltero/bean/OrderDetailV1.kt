package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.jaltero.modules.order.entities.OrderAuditNodeEntity

/** The detail of a sales order. */
class OrderDetailV1 {
    /** Who audited which approval step of the order. Parcelled as its JSON. */
    class AuditNodeInfo(var records: List<OrderAuditNodeEntity>? = null) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<AuditNodeInfo> {
            override fun createFromParcel(source: Parcel): AuditNodeInfo = Gson().fromJson(source.readString(), AuditNodeInfo::class.java)
            override fun newArray(size: Int) = arrayOfNulls<AuditNodeInfo>(size)
        }
    }
}

package com.jaltero.modules.order.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.math.BigDecimal

/** An approval flow as the flow list shows it: the flow and whether it is the chosen one. Parcelled as its JSON. */
class ReviewFlowBean(var sourceData: ApprovalProcesses = ApprovalProcesses(), var isSelected: Boolean = false) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ReviewFlowBean> {
        override fun createFromParcel(source: Parcel): ReviewFlowBean = Gson().fromJson(source.readString(), ReviewFlowBean::class.java)
        override fun newArray(size: Int) = arrayOfNulls<ReviewFlowBean>(size)
    }
}

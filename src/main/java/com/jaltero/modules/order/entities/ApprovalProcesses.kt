package com.jaltero.modules.order.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.math.BigDecimal

/** An approval flow of a bill type; isDefault 1 marks the default one. Parcelled as its JSON. */
class ApprovalProcesses(var id: Long? = null, var name: String? = null, var isDefault: Int = 0) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ApprovalProcesses> {
        override fun createFromParcel(source: Parcel): ApprovalProcesses = Gson().fromJson(source.readString(), ApprovalProcesses::class.java)
        override fun newArray(size: Int) = arrayOfNulls<ApprovalProcesses>(size)
    }
}

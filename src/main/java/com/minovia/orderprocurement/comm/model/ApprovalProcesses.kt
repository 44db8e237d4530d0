/*
 * An approval flow as the server lists it, made Parcelable by writing its three fields and reading
 * them back in the same order.
 */
package com.minovia.orderprocurement.comm.model

import android.os.Parcel
import android.os.Parcelable

/** An approval flow of a bill type; isDefault 1 marks the default one. */
data class ApprovalProcesses(var id: Long = 0, var name: String = "", var isDefault: Int = 0) : Parcelable {
    /**
     * Fields are read in the order writeToParcel writes them; a null name comes back as "".
     */
    constructor(source: Parcel) : this(source.readLong(), source.readString() ?: "", source.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeInt(isDefault)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ApprovalProcesses> {
            override fun createFromParcel(source: Parcel) = ApprovalProcesses(source)
            override fun newArray(size: Int) = arrayOfNulls<ApprovalProcesses>(size)
        }
    }
}

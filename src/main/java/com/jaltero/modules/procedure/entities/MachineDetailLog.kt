/*
 * Carries one change-log entry of a machine across a Parcel. writeToParcel writes the three
 * strings in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back
 * in that same order, so the two sides must always change together.
 */
package com.jaltero.modules.procedure.entities

import android.os.Parcel
import android.os.Parcelable

/** One entry of a machine's change log: who, when and what. */
class MachineDetailLog(
        var operator: String? = null,
        var operationTime: String? = null,
        var operationLog: String? = null
) : Parcelable {
    constructor(source: Parcel) : this(source.readString(), source.readString(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(operator)
        dest.writeString(operationTime)
        dest.writeString(operationLog)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MachineDetailLog> = object : Parcelable.Creator<MachineDetailLog> {
            override fun createFromParcel(source: Parcel): MachineDetailLog = MachineDetailLog(source)
            override fun newArray(size: Int): Array<MachineDetailLog?> = arrayOfNulls(size)
        }
    }
}

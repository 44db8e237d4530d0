package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/** A procedure task of a production order (one procedure of its route). */
class ProcessTask(
        var id: Long = 0,
        var procedure: Procedure = Procedure()
) : Parcelable {
    constructor(source: Parcel) : this(source.readLong(), source.readParcelable<Procedure>(Procedure::class.java.classLoader)!!)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeParcelable(procedure, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProcessTask> = object : Parcelable.Creator<ProcessTask> {
            override fun createFromParcel(source: Parcel): ProcessTask = ProcessTask(source)
            override fun newArray(size: Int): Array<ProcessTask?> = arrayOfNulls(size)
        }
    }
}

package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** A QC standard: its inspection items and the reference files attached to it. */
class QcStandard(
        var id: Long? = null,
        var name: String? = null,
        var qcItems: List<QcItem>? = null,
        var attachFiles: List<ImageItem>? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QcStandard> = object : Parcelable.Creator<QcStandard> {
            override fun createFromParcel(source: Parcel): QcStandard = Gson().fromJson(source.readString(), QcStandard::class.java)
            override fun newArray(size: Int): Array<QcStandard?> = arrayOfNulls(size)
        }
    }
}

package com.jaltero.modules.productiontask.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.jaltero.bean.AttachInfo
import com.jaltero.bean.Procedure

/** A design drawing in the drawings grid, with whether it is ticked (edit mode). */
class CustomAttachInfo(var isSelected: Boolean, var soreData: AttachInfo) : Parcelable {

    val url: String? get() = soreData.url

    /** The drawing's stored key: the last "_" segment of its url. */
    val key: String? get() = soreData.url?.split("_")?.last()

    val procedures: List<Procedure> get() = soreData.procedures

    override fun describeContents() = 0

    // the drawing travels as JSON, so its size and procedures travel with it
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (isSelected) 1 else 0)
        dest.writeString(Gson().toJson(soreData))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomAttachInfo> = object : Parcelable.Creator<CustomAttachInfo> {
            override fun createFromParcel(source: Parcel) =
                    CustomAttachInfo(source.readByte().toInt() == 1, Gson().fromJson(source.readString(), AttachInfo::class.java))
            override fun newArray(size: Int): Array<CustomAttachInfo?> = arrayOfNulls(size)
        }
    }
}

package com.jaltero.modules.productiontask.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.jaltero.bean.AttachInfo
import com.jaltero.bean.ProcedureBean

/** A QC standard (or QC plan) as the pickers list and return it ("qcStandard" / "qcPlanItem"). */
class QcStandardItem(
        var id: Long = 0,
        var name: String = "",
        var procedure: ProcedureBean = ProcedureBean(),
        var qcItems: List<Any> = emptyList(),
        var attachFiles: List<AttachInfo>? = null
) : Parcelable {
    override fun describeContents() = 0

    // travels as its JSON form
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Gson().toJson(this))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QcStandardItem> = object : Parcelable.Creator<QcStandardItem> {
            override fun createFromParcel(source: Parcel): QcStandardItem = Gson().fromJson(source.readString(), QcStandardItem::class.java)
            override fun newArray(size: Int): Array<QcStandardItem?> = arrayOfNulls(size)
        }
    }
}

/*
 * Holds one QC plan check item's name and its image attachments, and passes them through a Parcel
 * by hand.
 */
package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * One check item of a QC plan (the "planItems" extra): its name and reference images.
 */
class QcPlanItem(
        var name: String? = null,
        var image: List<AttachInfo>? = null
) : Parcelable {
    /**
     * Reads the name, then the AttachInfo list, matching writeToParcel's order. A null list
     * written by writeTypedList comes back as null.
     */
    constructor(source: Parcel) : this(source.readString(), source.createTypedArrayList(AttachInfo.CREATOR))

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeTypedList(image)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QcPlanItem> = object : Parcelable.Creator<QcPlanItem> {
            override fun createFromParcel(source: Parcel): QcPlanItem = QcPlanItem(source)
            override fun newArray(size: Int): Array<QcPlanItem?> = arrayOfNulls(size)
        }
    }
}

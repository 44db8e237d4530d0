package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.math.BigDecimal

/**
 * One inspection item of a QC standard: what is checked and how; a measured item has limits
 * (maxValue, minValue, standardValue). In a QC record it also carries the result: status 1 failed,
 * actualResult the measured value. The limits are read-only, as the views compare them.
 */
class QcItem(
        var id: Long? = null,
        var name: String? = null,
        var requirements: String? = null,
        val maxValue: BigDecimal? = null,
        val minValue: BigDecimal? = null,
        val standardValue: BigDecimal? = null,
        var status: Int? = null,
        var actualResult: BigDecimal? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QcItem> = object : Parcelable.Creator<QcItem> {
            override fun createFromParcel(source: Parcel): QcItem = Gson().fromJson(source.readString(), QcItem::class.java)
            override fun newArray(size: Int): Array<QcItem?> = arrayOfNulls(size)
        }
    }
}

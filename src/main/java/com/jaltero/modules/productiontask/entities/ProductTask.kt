package com.jaltero.modules.productiontask.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.math.BigDecimal

/**
 * One procedure of a product of a production order: its plan (seconds; 0 = none) and how much of
 * the product it has made of what it should.
 */
class ProductTask(
        var procedureId: Long = 0,
        var procedureName: String? = null,
        var planStartTime: Long = 0,
        var planEndTime: Long = 0,
        var producedNum: BigDecimal = BigDecimal.ZERO,
        var ideallyNum: BigDecimal = BigDecimal.ZERO
) : Parcelable {
    override fun describeContents() = 0

    // the task travels as its JSON form
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Gson().toJson(this))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductTask> = object : Parcelable.Creator<ProductTask> {
            override fun createFromParcel(source: Parcel): ProductTask = Gson().fromJson(source.readString(), ProductTask::class.java)
            override fun newArray(size: Int): Array<ProductTask?> = arrayOfNulls(size)
        }
    }
}

package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * One work report in full: what ProcessRecordItem shows plus its bill number, procedure, remark
 * and the QC records made on it (qcDetail).
 */
class ProcessRecordDetail(
        var processingId: Long = 0,
        var item: Item? = null,
        var processingNumber: Double = 0.0,
        var qcStatus: Int = 0,
        var yield: Double = 0.0,
        var createTime: String? = null,
        var billNumber: String? = null,
        var procedureName: String? = null,
        var comment: String? = null,
        var qcDetail: List<QcDetail>? = null
) {

    /**
     * One inspection of the report: status 0 = failed (failedItems names the failed check items),
     * otherwise passed; the quantity inspected, who inspected it and when, a remark and photos.
     */
    class QcDetail(
            var status: Int = 0,
            var quantity: Double = 0.0,
            var staffName: String? = null,
            var createTime: String? = null,
            var comment: String? = null,
            var failedItems: List<String>? = null,
            var imageUrl: List<AttachInfo>? = null
    ) : Parcelable {

        constructor(source: Parcel) : this(
                source.readInt(),
                source.readDouble(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.createStringArrayList(),
                source.createTypedArrayList(AttachInfo.CREATOR)
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(status)
            dest.writeDouble(quantity)
            dest.writeString(staffName)
            dest.writeString(createTime)
            dest.writeString(comment)
            dest.writeStringList(failedItems)
            dest.writeTypedList(imageUrl)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<QcDetail> = object : Parcelable.Creator<QcDetail> {
                override fun createFromParcel(source: Parcel): QcDetail = QcDetail(source)
                override fun newArray(size: Int): Array<QcDetail?> = arrayOfNulls(size)
            }
        }
    }
}

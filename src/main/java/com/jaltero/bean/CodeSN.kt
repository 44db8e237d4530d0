/*
 * Carries a scanned code id and a serial number across Android Parcels as two strings.
 */
package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/** A scanned product code: its internal code id and the product's serial number. */
class CodeSN(
        var codeId: String? = null,
        var sn: String? = null
) : Parcelable {
    /**
     * Reads in the same order that writeToParcel writes: codeId, then sn.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString())

    override fun describeContents() = 0

    /**
     * Either string may be null, and writeString keeps null apart from an empty string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(codeId)
        dest.writeString(sn)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CodeSN> = object : Parcelable.Creator<CodeSN> {
            override fun createFromParcel(source: Parcel): CodeSN = CodeSN(source)
            override fun newArray(size: Int): Array<CodeSN?> = arrayOfNulls(size)
        }
    }
}

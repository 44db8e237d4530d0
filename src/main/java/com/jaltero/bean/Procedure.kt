/*
 * Holds a procedure's id and name and can travel either as a Parcelable or through Java
 * serialization.
 */
package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/** A procedure (工序) of a production order (Serializable: EditMaterialActivity gets a map of them). */
class Procedure(
        var id: Long = 0,
        var procedureName: String? = null
) : Parcelable, java.io.Serializable {
    /**
     * Reads id, then name, in the same order that writeToParcel writes them. Changing one side
     * without the other misreads the parcel.
     */
    constructor(source: Parcel) : this(source.readLong(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(procedureName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Procedure> = object : Parcelable.Creator<Procedure> {
            override fun createFromParcel(source: Parcel): Procedure = Procedure(source)
            override fun newArray(size: Int): Array<Procedure?> = arrayOfNulls(size)
        }
    }
}

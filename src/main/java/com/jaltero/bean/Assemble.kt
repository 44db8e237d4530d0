package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import java.math.BigDecimal

/**
 * A planned material of a production bill: planned, used and returned quantities, and its tags;
 * its id and the procedure (Procedure.id) it is planned for.
 */
class Assemble(
        var item: Item = Item(),
        var quantity: BigDecimal = BigDecimal.ZERO,
        var used_quantity: BigDecimal = BigDecimal.ZERO,
        var return_quantity: BigDecimal = BigDecimal.ZERO,
        var tags: MutableList<Tag>? = null
) : Parcelable {
    var id: Long? = null
    var procedure_id: Long? = null

    override fun describeContents() = 0
    // the whole material travels as its JSON form
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Gson().toJson(this))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Assemble> = object : Parcelable.Creator<Assemble> {
            override fun createFromParcel(source: Parcel): Assemble = Gson().fromJson(source.readString(), Assemble::class.java)
            override fun newArray(size: Int): Array<Assemble?> = arrayOfNulls(size)
        }
    }
}

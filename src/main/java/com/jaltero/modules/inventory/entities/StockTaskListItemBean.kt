package com.jaltero.modules.inventory.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A stock task as the task lists give it: its batch (the task's id on the server), its type and
 * its product lines. It travels between screens as its JSON in a Parcel.
 */
class StockTaskListItemBean(
        var batchId: Long? = null,
        var type: Int? = null,
        var records: List<Record>? = null
) : Parcelable {
    /** The order (purchase, sales) or bill (production) the task comes from. */
    var order: Ref? = null
    var bill: Ref? = null
    /** Production tasks: the job booking (processing) and the procedure execution behind them. */
    var processingId: Long? = null
    var exectionId: Long? = null
    /** Purchase-QC tasks: the inspection (execution) whose result the task stocks in. */
    var executionId: Long? = null

    /** An order or bill named by a task: id, number and the name shown with it (supplier, customer). */
    class Ref(var id: Long? = null, var number: String? = null, var name: String? = null)


    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Gson().toJson(this))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StockTaskListItemBean> = object : Parcelable.Creator<StockTaskListItemBean> {
            override fun createFromParcel(source: Parcel): StockTaskListItemBean =
                    Gson().fromJson(source.readString(), StockTaskListItemBean::class.java)

            override fun newArray(size: Int): Array<StockTaskListItemBean?> = arrayOfNulls(size)
        }
    }
}

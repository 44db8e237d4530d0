package com.minovia.orderprocurement.comm.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** A model carried in a Parcel as its JSON text (the form the server sends it in). */
abstract class JsonParcelable : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))
}

/** The Parcelable.Creator of a JsonParcelable model. */
fun <T> jsonCreator(type: Class<T>): Parcelable.Creator<T> = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = Gson().fromJson(source.readString(), type)

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T?> = java.lang.reflect.Array.newInstance(type, size) as Array<T?>
}

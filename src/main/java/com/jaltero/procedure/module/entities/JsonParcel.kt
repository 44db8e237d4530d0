package com.jaltero.procedure.module.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** An entity handed between screens: it travels in a Parcel as its JSON. */
abstract class JsonParcelable : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))
}

/** The Parcelable.Creator of a JsonParcelable entity. */
inline fun <reified T> jsonCreator(): Parcelable.Creator<T> = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = Gson().fromJson(source.readString(), T::class.java)
    override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
}

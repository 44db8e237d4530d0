package com.jaltero.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A product (material) as the bills, work reports and product QR codes carry it: its code, name
 * and unit, its attributes (attribute name -> value, in the server's order) and category, its
 * picture and the id of the root material its batches are kept under.
 */
class Item(
        var id: String? = null,
        var name: String? = null,
        var code: String? = null,
        var unit: String? = null,
        var attributes: LinkedHashMap<String, String>? = null,
        var category: String? = null,
        var imageUrl: String? = null,
        var rootItemId: String? = null
) : Parcelable {
    /** Stock tasks: the product's stock and the warehouse its stock goes to by default. */
    var inventory: java.math.BigDecimal? = null
    var defaultWarehouse: Warehouse? = null

    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            readAttributes(source),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(code)
        dest.writeString(unit)
        val attrs = attributes
        // -1 marks "no attributes", so null and an empty map stay apart.
        dest.writeInt(attrs?.size ?: -1)
        attrs?.forEach { (key, value) ->
            dest.writeString(key)
            dest.writeString(value)
        }
        dest.writeString(category)
        dest.writeString(imageUrl)
        dest.writeString(rootItemId)
    }

    companion object {
        private fun readAttributes(source: Parcel): LinkedHashMap<String, String>? {
            val size = source.readInt()
            if (size < 0) return null
            val map = LinkedHashMap<String, String>()
            repeat(size) { map[source.readString() ?: ""] = source.readString() ?: "" }
            return map
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Item> = object : Parcelable.Creator<Item> {
            override fun createFromParcel(source: Parcel): Item = Item(source)
            override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
        }
    }
}

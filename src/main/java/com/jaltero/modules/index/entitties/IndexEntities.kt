package com.jaltero.modules.index.entitties

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal

/** A waiting-task count of the task tab: alias names the kind (ALIAS_* in Constants.kt). */
class IndexTaskEntity(var alias: String? = null, var quantity: BigDecimal? = null)

/** One module of the menu tab with its entries. */
class IndexMenuEntity(var moduleName: String? = null, var list: List<IndexMenuItem>? = null)

/** A menu entry: map_version is the module version the server offers; sort orders the entries. */
class IndexMenuItem(var alias: String? = null, var name: String? = null, var map_version: String = "", var sort: Int = 0)

/** A statistics dashboard of the menu tab; url is where the web ones live. */
class DashboardEntity(var alias: String? = null, var name: String? = null, var url: String? = null)

/**
 * A system message. status 1 is read; msg_type says what user_object points at (ids and numbers of
 * the document the message is about).
 */
class MessageEntity(var id: Long = 0, var title: String? = null, var content: String? = null,
                    var create_time: String? = null, var status: Int? = null, var msg_type: String? = null,
                    var user_object: Map<String, String>? = null) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(title)
        dest.writeString(content)
        dest.writeString(create_time)
        dest.writeValue(status)
        dest.writeString(msg_type)
        dest.writeValue(user_object)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MessageEntity> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel) = MessageEntity(source.readLong(), source.readString(),
                source.readString(), source.readString(), source.readValue(null) as Int?, source.readString(),
                source.readValue(null) as Map<String, String>?)

        override fun newArray(size: Int) = arrayOfNulls<MessageEntity>(size)
    }
}

/** A row of the message list: the message and whether it is selected in edit mode. */
class MessageItemData(var messageItem: MessageEntity? = null, var isSelect: Boolean = false)

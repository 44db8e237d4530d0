/*
 * Builder gathers the items, a label function (toString by default) and a listener. show() then
 * lists each item's label in an AlertDialog. A tap hands the item at the tapped position to the
 * listener and closes the dialog.
 */
package com.jaltero.ncui.dialog

import android.content.Context
import android.support.v7.app.AlertDialog

/** A list of choices in a dialog; picking one tells the listener and closes it. */
class SelectorDialog {
    class Builder<T>(private val context: Context) {
        private var mData: List<T> = emptyList()
        private var mLabel: (T) -> String = { it.toString() }
        private var mListener: ((T) -> Unit)? = null

        fun setData(data: List<T>) = apply { mData = data }

        fun setOnGetItemLabel(label: (T) -> String) = apply { mLabel = label }

        fun setOnSelectListener(listener: (T) -> Unit) = apply { mListener = listener }

        /**
         * Labels are mapped in mData's order, so the tapped index which picks the item at that
         * same position in mData.
         */
        fun show(): AlertDialog = AlertDialog.Builder(context)
                .setItems(mData.map { mLabel(it) }.toTypedArray()) { dialog, which ->
                    mListener?.invoke(mData[which])
                    dialog.dismiss()
                }
                .show()
    }
}

package com.jaltero.ncui.dialog

import android.content.Context
import android.support.v7.app.AlertDialog
import android.text.InputFilter
import android.widget.EditText

/**
 * A dialog asking for a text of several lines (at most maxLength characters): the positive button
 * hands the text to onConfirm, cancel drops it.
 */
fun Context.showMultiEditDialog(title: String, hint: String, positive: String,
                                onConfirm: (String) -> Unit, maxLength: Int = Int.MAX_VALUE): AlertDialog {
    val edit = EditText(this).apply {
        this.hint = hint
        minLines = 3
        filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }
    return AlertDialog.Builder(this)
            .setTitle(title)
            .setView(edit)
            .setPositiveButton(positive) { _, _ -> onConfirm(edit.text.toString()) }
            .setNegativeButton("取消", null)
            .show()
}

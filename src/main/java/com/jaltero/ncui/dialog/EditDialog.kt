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

/**
 * A dialog asking for one number. The positive button hands the text to onConfirm and leaves the
 * dialog open (onConfirm dismisses it when the value is taken); the negative one runs onCancel.
 */
fun createEditDialog(context: Context, title: () -> String, positive: () -> String, negative: () -> String,
                     onConfirm: (CharSequence) -> Unit, onCancel: () -> Unit): AlertDialog {
    val edit = EditText(context).apply {
        inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
    }
    val dialog = AlertDialog.Builder(context)
            .setTitle(title())
            .setView(edit)
            .setPositiveButton(positive(), null)
            .setNegativeButton(negative()) { _, _ -> onCancel() }
            .setCancelable(false)
            .create()
    dialog.setOnShowListener {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onConfirm(edit.text.toString().trim()) }
    }
    return dialog
}

package com.jaltero.ncui.dialog

import android.content.Context
import android.support.v7.app.AlertDialog
import android.widget.EditText

/**
 * Asks for a multi-line text (a reason) of at most maxLength characters; positive hands the
 * trimmed text to onConfirm, negative runs onCancel.
 */
fun showMultiEditDialog(context: Context, title: String, hint: String, positive: String, onConfirm: (String) -> Unit,
                        negative: String, onCancel: (() -> Unit)?, maxLength: Int) {
    val edit = EditText(context)
    edit.hint = hint
    edit.minLines = 3
    edit.filters = arrayOf(android.text.InputFilter.LengthFilter(maxLength))
    AlertDialog.Builder(context)
            .setTitle(title)
            .setView(edit)
            .setPositiveButton(positive) { _, _ -> onConfirm(edit.text.toString().trim()) }
            .setNegativeButton(negative) { _, _ -> onCancel?.invoke() }
            .show()
}

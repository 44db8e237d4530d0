/*
 * Inflates the remark layout into itself. comment reads the trimmed text of etComment on every
 * access, so it always reflects the current input.
 */
package com.minovia.orderprocurement.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.minovia.orderprocurement.R

/** The remark of a new procurement order. */
class CommentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        View.inflate(context, R.layout.opt_layout_comment, this)
    }

    val comment: String get() = findViewById<EditText>(R.id.etComment).text.toString().trim()
}

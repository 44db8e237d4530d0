/*
 * A search box built in code. A single-line EditText fills the width, and the keyboard shows a
 * search key. Only that key's action hands the current text to the listener set with
 * `setOnQueryListener`.
 */
package com.jaltero.modules.productiontask.views

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout

/** A search box over a list: the query goes to the listener when the keyboard's search key is hit. */
class SearchHeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val editText = EditText(context)
    /**
     * Stays null until `setOnQueryListener` runs, so a search before then is swallowed silently.
     */
    private var listener: ((String?) -> Unit)? = null

    init {
        editText.setSingleLine()
        editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Returning true consumes the search action. Any other action returns false and keeps its
        // default handling.
        editText.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                listener?.invoke(v.text.toString())
                true
            } else false
        }
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setQueryHint(hint: String) {
        editText.hint = hint
    }

    fun setOnQueryListener(listener: (String?) -> Unit) {
        this.listener = listener
    }
}

package com.jaltero.ncui.input

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet

/** A text field whose length is limited by the layout (android:maxLength); inputText is what was typed. */
class NCLimitEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatEditText(context, attrs) {
    val inputText: CharSequence
        get() = text ?: ""
}

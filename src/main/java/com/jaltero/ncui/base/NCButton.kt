/*
 * Defines a centred button whose background drawable is chosen by an integer type, set in code or
 * through the ncbtnType XML attribute. Every constructor centres the text and applies the type-1
 * background first, so the button looks like the default type before any attributes are read.
 */
package com.jaltero.ncui.base

import android.content.Context
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.Gravity
import com.jaltero.ncui.R

class NCButton : AppCompatButton {
    /**
     * Only 0, 1 and 2 change the background; other values are stored but leave the previous
     * drawable. The initial 1 bypasses the setter, so the constructors apply the drawable
     * themselves.
     */
    var type = 1
        set(value) {
            when (value) {
                0 -> setBackgroundResource(R.drawable.primary_line_btn_ripple)
                1 -> setBackgroundResource(R.drawable.stateful_primary_btn)
                2 -> setBackgroundResource(R.drawable.light_btn_ripple)
            }
            field = value
        }

    constructor(context: Context?) : super(context) {
        this.gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.stateful_primary_btn)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        this.gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.stateful_primary_btn)

        initAttrs(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.stateful_primary_btn)

        initAttrs(attrs)
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        val typedArray = this.context?.obtainStyledAttributes(attrs, R.styleable.NCButton)
        // A missing attribute falls back to 1, and assigning through the setter applies the
        // matching drawable.
        type = typedArray?.getInt(R.styleable.NCButton_ncbtnType, 1) ?: 1
        typedArray?.recycle()
    }
}

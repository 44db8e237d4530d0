package com.jaltero.ncui.base

import android.content.Context
import android.support.v7.widget.AppCompatRadioButton
import android.util.AttributeSet

/**
 * The radio button of the ncui list rows (e.g. the address picker marks the chosen row with it);
 * an AppCompat radio button tinted with the theme's accent.
 */
class NCRadioButton : AppCompatRadioButton {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}

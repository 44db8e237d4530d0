package com.jaltero.ncui.base

import android.content.Context
import android.support.v7.widget.AppCompatCheckBox
import android.util.AttributeSet

/** The app's check box. */
class NCCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatCheckBox(context, attrs)

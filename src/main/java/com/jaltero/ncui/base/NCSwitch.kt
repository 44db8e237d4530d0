package com.jaltero.ncui.base

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet

/** The app's on/off switch. */
class NCSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwitchCompat(context, attrs)

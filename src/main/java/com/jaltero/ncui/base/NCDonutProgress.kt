package com.jaltero.ncui.base

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** An upload's progress (0..100). */
class NCDonutProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal)

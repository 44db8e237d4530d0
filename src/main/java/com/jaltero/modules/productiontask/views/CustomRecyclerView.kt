package com.jaltero.modules.productiontask.views

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/** A grid inside a tab's scroll view: it does not scroll itself, the page around it does. */
class CustomRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    init {
        isNestedScrollingEnabled = false
    }
}

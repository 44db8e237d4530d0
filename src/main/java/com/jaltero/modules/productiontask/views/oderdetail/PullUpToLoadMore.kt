package com.jaltero.modules.productiontask.views.oderdetail

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The order detail's page body: its header and its tabs stacked vertically. refresh() lays it out
 * again once loaded content has changed its height.
 */
class PullUpToLoadMore @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun refresh() {
        requestLayout()
        invalidate()
    }
}

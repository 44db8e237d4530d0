package com.jaltero.modules.productiontask.views.oderdetail

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A ScrollView that reports its scrolling: to a ScrollListener (the new vertical offset) or to a
 * function of (left, top, oldLeft, oldTop).
 */
class MyScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    private var scrollListener: ((Int, Int, Int, Int) -> Unit)? = null

    fun setScrollListener(listener: ScrollListener) {
        scrollListener = { _, t, _, _ -> listener.onScroll(t) }
    }

    fun setScrollListener(listener: (Int, Int, Int, Int) -> Unit) {
        scrollListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.invoke(l, t, oldl, oldt)
    }

    interface ScrollListener {
        fun onScroll(scrollY: Int)
    }
}

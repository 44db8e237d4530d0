package com.jaltero.modules.productiontask.views.oderdetail

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A ScrollView of an order-detail tab that tells its listener where it has scrolled to: either the
 * new vertical offset (ScrollListener) or the new and old offsets as onScrollChanged gives them.
 */
class MyScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    interface ScrollListener {
        fun onScroll(scrollY: Int)
    }

    private var listener: ((Int, Int, Int, Int) -> Unit)? = null

    fun setScrollListener(listener: ScrollListener) {
        this.listener = { _, t, _, _ -> listener.onScroll(t) }
    }

    fun setScrollListener(listener: (l: Int, t: Int, oldl: Int, oldt: Int) -> Unit) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.invoke(l, t, oldl, oldt)
    }
}

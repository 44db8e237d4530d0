/*
 * Supplies the two hooks of FlexibleDividerDecoration for rows stacked top to bottom: setOffsets
 * reserves the divider's height above or below a row, and dividerBounds gives the strip the base
 * onDraw paints. The Builder collects settings and passes itself to the private constructor.
 */
package com.jaltero.ncui.list.divider

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Divider lines under the rows of a vertical list, inset by the left and right margins.
 */
class HorizontalDividerItemDecoration private constructor(builder: Builder) : FlexibleDividerDecoration(
        builder.color, builder.size, builder.marginStart, builder.marginEnd, builder.showFirst, builder.showLast) {

    /**
     * before becomes space above the row and after becomes space below it; nothing is reserved at
     * the sides.
     */
    override fun setOffsets(outRect: Rect, before: Int, after: Int) {
        outRect.set(0, before, 0, after)
    }

    /**
     * Example: width 1080, no padding, margins 16 and 16, child bottom 200, bottomMargin 0,
     * translationY 0 and size 2 give Rect(16, 200, 1064, 202). translationY moves the strip along
     * with an animating row.
     */
    override fun dividerBounds(parent: RecyclerView, child: View, first: Boolean): Rect {
        val params = child.layoutParams as RecyclerView.LayoutParams
        val left = parent.paddingLeft + marginStart
        val right = parent.width - parent.paddingRight - marginEnd
        val ty = child.translationY.toInt()
        return if (first) {
            val bottom = child.top - params.topMargin + ty
            Rect(left, bottom - size, right, bottom)
        } else {
            val top = child.bottom + params.bottomMargin + ty
            Rect(left, top, right, top + size)
        }
    }

    /**
     * A null context throws here, because the base builder reads colour and size resources through
     * it.
     */
    class Builder(context: Context?) : FlexibleDividerDecoration.Builder<Builder>(context!!) {
        /** Insets in pixels from the list's left and right edges. */
        fun margin(leftMargin: Int, rightMargin: Int): Builder {
            marginStart = leftMargin
            marginEnd = rightMargin
            return this
        }

        fun build(): HorizontalDividerItemDecoration = HorizontalDividerItemDecoration(this)
    }
}

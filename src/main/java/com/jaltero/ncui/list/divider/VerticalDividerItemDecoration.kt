/*
 * Mirrors the horizontal decoration for items laid out left to right. The divider takes width
 * instead of height, sits beside an item and spans the list's height less its padding. marginStart
 * and marginEnd inset the strip from the top and bottom.
 */
package com.jaltero.ncui.list.divider

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Divider lines to the right of the items of a horizontal list.
 */
class VerticalDividerItemDecoration private constructor(builder: Builder) : FlexibleDividerDecoration(
        builder.color, builder.size, builder.marginStart, builder.marginEnd, builder.showFirst, builder.showLast) {

    /**
     * before becomes space on the left of the item and after becomes space on the right.
     */
    override fun setOffsets(outRect: Rect, before: Int, after: Int) {
        outRect.set(before, 0, after, 0)
    }

    /**
     * Example: height 400, no padding or margins, child right 300, rightMargin 0, translationX 0
     * and size 2 give Rect(300, 0, 302, 400). With first set, the strip instead ends at the
     * child's left edge less its leftMargin.
     */
    override fun dividerBounds(parent: RecyclerView, child: View, first: Boolean): Rect {
        val params = child.layoutParams as RecyclerView.LayoutParams
        val top = parent.paddingTop + marginStart
        val bottom = parent.height - parent.paddingBottom - marginEnd
        val tx = child.translationX.toInt()
        return if (first) {
            val right = child.left - params.leftMargin + tx
            Rect(right - size, top, right, bottom)
        } else {
            val left = child.right + params.rightMargin + tx
            Rect(left, top, left + size, bottom)
        }
    }

    class Builder(context: Context) : FlexibleDividerDecoration.Builder<Builder>(context) {
        fun build(): VerticalDividerItemDecoration = VerticalDividerItemDecoration(this)
    }
}

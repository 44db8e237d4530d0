package com.jaltero.ncui.list.divider

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Solid divider between the rows of a linear list. Each row gets a divider after it, except the
 * last unless showLastDivider was asked for; showFirstDivider adds one before the first row.
 * Subclasses place the divider below (horizontal) or beside (vertical) a row.
 */
abstract class FlexibleDividerDecoration internal constructor(
        protected val color: Int,
        protected val size: Int,
        protected val marginStart: Int,
        protected val marginEnd: Int,
        private val showFirst: Boolean,
        private val showLast: Boolean) : RecyclerView.ItemDecoration() {

    protected val paint = Paint().apply {
        this.color = this@FlexibleDividerDecoration.color
        style = Paint.Style.FILL
    }

    /** Space reserved for the divider after (and with first=true, before) the given child. */
    protected abstract fun setOffsets(outRect: Rect, before: Int, after: Int)

    /** Bounds of the divider drawn after (or before when first is true) the child. */
    protected abstract fun dividerBounds(parent: RecyclerView, child: View, first: Boolean): Rect

    private fun hasDividerAfter(position: Int, count: Int) = position < count - 1 || (showLast && position == count - 1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val before = if (showFirst && position == 0) size else 0
        val after = if (hasDividerAfter(position, count)) size else 0
        setOffsets(outRect, before, after)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (size <= 0) return
        val count = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            if (showFirst && position == 0) {
                c.drawRect(dividerBounds(parent, child, true), paint)
            }
            if (hasDividerAfter(position, count)) {
                c.drawRect(dividerBounds(parent, child, false), paint)
            }
        }
    }

    /** Settings shared by both builders; the setters return the concrete builder for chaining. */
    abstract class Builder<T : Builder<T>> internal constructor(protected val context: android.content.Context) {
        internal var color = DEFAULT_COLOR
        internal var size = DEFAULT_SIZE
        internal var marginStart = 0
        internal var marginEnd = 0
        internal var showFirst = false
        internal var showLast = false

        @Suppress("UNCHECKED_CAST")
        private fun self(): T = this as T

        fun color(color: Int): T {
            this.color = color
            return self()
        }

        fun colorResId(colorId: Int): T = color(android.support.v4.content.ContextCompat.getColor(context, colorId))

        /** Thickness in pixels. */
        fun size(size: Int): T {
            this.size = size
            return self()
        }

        fun sizeResId(sizeId: Int): T = size(context.resources.getDimensionPixelSize(sizeId))

        fun showFirstDivider(): T {
            showFirst = true
            return self()
        }

        fun showLastDivider(): T {
            showLast = true
            return self()
        }
    }

    companion object {
        const val DEFAULT_COLOR = 0xFFDDDDDD.toInt()
        const val DEFAULT_SIZE = 2
    }
}

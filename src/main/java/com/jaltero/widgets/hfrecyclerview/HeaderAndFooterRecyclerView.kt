/*
 * Positions in the wrapped list run: the header row if any, then the caller's rows shifted by
 * headerViewCount, then the footer row if any. Every position-based call and each data
 * notification is translated across that offset. The two containers are made once per view and
 * handed out as the only view of their row types. Any change of adapter has to go through
 * setAdapter, which unregisters the old wrapper's observer before the new wrapper registers its
 * own.
 */
package com.jaltero.widgets.hfrecyclerview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.h6ah4i.android.widget.advrecyclerview.adapter.AdapterPathSegment
import com.h6ah4i.android.widget.advrecyclerview.adapter.UnwrapPositionResult
import com.h6ah4i.android.widget.advrecyclerview.adapter.WrapperAdapter

/**
 * RecyclerView with header and footer views. All headers sit in one vertical container shown as the
 * first row, all footers in one shown as the last row; each row exists only while its container has
 * a child. The adapter given to setAdapter is wrapped, and its notifications are passed on with the
 * header row counted in.
 */
class HeaderAndFooterRecyclerView : RecyclerView {

    /**
     * Made during construction, before any adapter exists; headers added before setAdapter are
     * counted when the wrapper first reports its item count.
     */
    val headerContainer: LinearLayout = newContainer(context)
    val footerContainer: LinearLayout = newContainer(context)

    /**
     * Null until setAdapter gets a non-null adapter; addHeaderView and addFooterView skip
     * notifying while it is null.
     */
    private var wrapAdapter: WrapAdapter? = null

    /** 1 while there is at least one header view, else 0. */
    val headerViewCount: Int
        get() = if (headerContainer.childCount > 0) 1 else 0

    /** 1 while there is at least one footer view, else 0. */
    val footerViewCount: Int
        get() = if (footerContainer.childCount > 0) 1 else 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun addHeaderView(header: View) {
        // Only the first header creates the row; later headers go into the existing container,
        // which lays itself out again without any adapter notification.
        val hadHeader = headerViewCount == 1
        headerContainer.addView(header)
        if (!hadHeader) wrapAdapter?.notifyItemInserted(0)
    }

    fun addFooterView(footer: View) {
        // itemCount already counts the new footer when notifying, so itemCount - 1 is its row.
        // Example: 1 header and 5 inner rows give 7 after the first footer, so the insert is at 6.
        val hadFooter = footerViewCount == 1
        footerContainer.addView(footer)
        if (!hadFooter) wrapAdapter?.let { it.notifyItemInserted(it.itemCount - 1) }
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        // Stops the old wrapper from forwarding its inner adapter's changes to this view once it
        // is replaced.
        wrapAdapter?.release()
        // A null adapter leaves no wrapper, so the view shows nothing, not even the headers or
        // footers.
        @Suppress("UNCHECKED_CAST")
        wrapAdapter = if (adapter == null) null else WrapAdapter(adapter as Adapter<ViewHolder>)
        super.setAdapter(wrapAdapter)
    }

    /**
     * Holds a header or footer container; the type checks on it keep recycle and attach callbacks
     * from reaching the inner adapter.
     */
    private class ContainerHolder(view: View) : ViewHolder(view)

    /**
     * Tells the expandable list's item manager (through WrapperAdapter) where the wrapped adapter's
     * rows sit, so a tap on a group finds that group.
     */
    private inner class WrapAdapter(val inner: Adapter<ViewHolder>) : Adapter<ViewHolder>(), WrapperAdapter<ViewHolder> {
        /**
         * Moves the start of each inner change past the header row. Example: with a header, an
         * insert of 3 rows at inner 0 becomes an insert at 1.
         */
        private val observer = object : AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                    notifyItemRangeChanged(positionStart + headerViewCount, itemCount)
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                    notifyItemRangeChanged(positionStart + headerViewCount, itemCount, payload)
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
                    notifyItemRangeInserted(positionStart + headerViewCount, itemCount)
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
                    notifyItemRangeRemoved(positionStart + headerViewCount, itemCount)
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                // A moved range of one item is the only case RecyclerView reports.
                for (i in 0 until itemCount) {
                    notifyItemMoved(fromPosition + headerViewCount + i, toPosition + headerViewCount + i)
                }
            }
        }

        init {
            // RecyclerView refuses a change of stable ids once observers are registered, so this
            // runs here, before setAdapter attaches the wrapper.
            setHasStableIds(inner.hasStableIds())
            inner.registerAdapterDataObserver(observer)
        }

        override fun release() {
            inner.unregisterAdapterDataObserver(observer)
        }

        override fun unwrapPosition(result: UnwrapPositionResult, position: Int) {
            // Header and footer rows map to no inner position, so result is left untouched.
            if (isHeader(position) || isFooter(position)) return
            result.adapter = inner
            // Example: with a header, wrapped position 3 is inner position 2.
            result.position = position - headerViewCount
        }

        /**
         * The inverse of unwrapPosition; the segment is not needed because there is one wrapped
         * adapter.
         */
        override fun wrapPosition(segment: AdapterPathSegment, position: Int) = position + headerViewCount

        override fun getWrappedAdapters(adapters: MutableList<Adapter<*>>) {
            adapters.add(inner)
        }

        /**
         * These viewType variants pass to the single-argument forms below, which filter out
         * container holders.
         */
        override fun onViewRecycled(holder: ViewHolder, viewType: Int) = onViewRecycled(holder)

        override fun onViewAttachedToWindow(holder: ViewHolder, viewType: Int) = onViewAttachedToWindow(holder)

        override fun onViewDetachedFromWindow(holder: ViewHolder, viewType: Int) = onViewDetachedFromWindow(holder)

        override fun onFailedToRecycleView(holder: ViewHolder, viewType: Int) = onFailedToRecycleView(holder)

        /**
         * Example: 1 header, 5 inner rows and no footer give 6.
         */
        override fun getItemCount(): Int = headerViewCount + inner.itemCount + footerViewCount

        private fun isHeader(position: Int) = position < headerViewCount

        /**
         * Anything past the inner rows counts as the footer, so position must be within
         * getItemCount.
         */
        private fun isFooter(position: Int) = position >= headerViewCount + inner.itemCount

        /**
         * The container rows get their own types, so the inner adapter's onCreateViewHolder is
         * never asked for them.
         */
        override fun getItemViewType(position: Int): Int = when {
            isHeader(position) -> TYPE_HEADER
            isFooter(position) -> TYPE_FOOTER
            else -> inner.getItemViewType(position - headerViewCount)
        }

        /**
         * When stable ids are on, the two container rows get fixed ids at the bottom of the long
         * range.
         */
        override fun getItemId(position: Int): Long = when {
            isHeader(position) -> Long.MIN_VALUE
            isFooter(position) -> Long.MIN_VALUE + 1
            else -> inner.getItemId(position - headerViewCount)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
            // The container itself becomes the row view.
            TYPE_HEADER -> ContainerHolder(detached(headerContainer))
            TYPE_FOOTER -> ContainerHolder(detached(footerContainer))
            else -> inner.onCreateViewHolder(parent, viewType)
        }

        /**
         * Container rows need no binding; their content is the views added to them.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (!isHeader(position) && !isFooter(position)) {
                inner.onBindViewHolder(holder, position - headerViewCount)
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
            if (!isHeader(position) && !isFooter(position)) {
                inner.onBindViewHolder(holder, position - headerViewCount, payloads)
            }
        }

        override fun onViewRecycled(holder: ViewHolder) {
            if (holder !is ContainerHolder) inner.onViewRecycled(holder)
        }

        override fun onViewAttachedToWindow(holder: ViewHolder) {
            if (holder !is ContainerHolder) inner.onViewAttachedToWindow(holder)
        }

        override fun onViewDetachedFromWindow(holder: ViewHolder) {
            if (holder !is ContainerHolder) inner.onViewDetachedFromWindow(holder)
        }

        /**
         * Passed straight through so the inner adapter sees the RecyclerView it is shown in.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = inner.onAttachedToRecyclerView(recyclerView)

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) = inner.onDetachedFromRecyclerView(recyclerView)
    }

    companion object {
        // Far from the inner adapters' types, which the expandable list flags with the sign bit.
        private const val TYPE_HEADER = 0x7FFFFFF0
        private const val TYPE_FOOTER = 0x7FFFFFF1

        private fun newContainer(context: Context) = LinearLayout(context).apply {
            // Vertical so that several headers or footers stack; the RecyclerView.LayoutParams let
            // the container serve directly as a row view.
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        /** A container held by an older row (e.g. during a change animation) is taken back from it. */
        private fun detached(container: View): View {
            (container.parent as? ViewGroup)?.removeView(container)
            return container
        }
    }
}

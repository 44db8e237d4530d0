package com.jaltero.ncui.list

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.View
import android.widget.FrameLayout
import com.jaltero.ncui.R
import com.jaltero.widgets.hfrecyclerview.HeaderAndFooterRecyclerView

/**
 * A paged list with pull-to-refresh: a vertical list (with optional header views) inside a
 * SwipeRefreshLayout. A pull restarts at page 0 and calls the refresh action; scrolling to the
 * last row asks the load action for page + 1, one request at a time, until a load ends with
 * endRefreshingWithNoMoreData. Callers report how each load ended through the endRefreshing
 * methods; page tells which page is loading (0 = a first load or refresh).
 */
class NCListView : FrameLayout {

    private val refreshLayout = SwipeRefreshLayout(context)
    private val listView = HeaderAndFooterRecyclerView(context)

    private var originAdapter: RecyclerView.Adapter<*>? = null
    private var onRefresh: (() -> Unit)? = null
    private var onLoadData: ((page: Int) -> Unit)? = null
    private var loading = false
    private var noMoreData = false

    /** The page being loaded or loaded last; 0 after a refresh. */
    var page: Int = 0

    /** The adapter shown (unwrapped); assigning it is the same as setAdapter. */
    var adapter: RecyclerView.Adapter<*>?
        get() = originAdapter
        @JvmName("assignAdapter") set(value) {
            originAdapter = value
            listView.adapter = value
        }

    /** The view the header views are added to (a parent for inflating them). */
    val headerContainer: ViewGroup
        get() = listView.headerContainer

    constructor(context: Context) : super(context) {
        setupView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupView()
    }

    private fun setupView() {
        listView.layoutManager = LinearLayoutManager(context)
        refreshLayout.addView(listView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(refreshLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        refreshLayout.setColorSchemeResources(R.color.primary)
        refreshLayout.setOnRefreshListener {
            if (onRefresh == null) {
                refreshLayout.isRefreshing = false
            } else {
                page = 0
                loading = true
                noMoreData = false
                onRefresh!!.invoke()
            }
        }
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isAtEnd()) loadMore()
            }
        })
    }

    private fun isAtEnd(): Boolean {
        val manager = listView.layoutManager as LinearLayoutManager
        val count = listView.adapter?.itemCount ?: 0
        return count > 0 && manager.findLastCompletelyVisibleItemPosition() == count - 1
    }

    /** Asks for the next page unless one is loading, no more data came, or nothing is shown. */
    fun loadMore() {
        if (onLoadData == null || loading || noMoreData || originAdapter == null) return
        page++
        loading = true
        refreshLayout.isRefreshing = true
        onLoadData!!.invoke(page)
    }

    fun setOnRefresh(refresh: () -> Unit): NCListView {
        onRefresh = refresh
        return this
    }

    fun setOnLoadData(load: (page: Int) -> Unit): NCListView {
        onLoadData = load
        return this
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
    }

    /** Shows the refresh spinner for a load the caller starts itself, from page 0. */
    fun beginRefreshing() {
        page = 0
        loading = true
        noMoreData = false
        refreshLayout.isRefreshing = true
    }

    /** The load ended; more pages may follow. */
    fun endRefreshing() {
        loading = false
        refreshLayout.isRefreshing = false
    }

    fun endRefreshingWithSuccess() = endRefreshing()

    /** The load ended with the last page: no more load-more until the next refresh. */
    fun endRefreshingWithNoMoreData() {
        endRefreshing()
        noMoreData = true
    }

    fun setRefreshing(refreshing: Boolean) {
        refreshLayout.isRefreshing = refreshing
    }

    /** A disabled list cannot be pulled to refresh. */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        refreshLayout.isEnabled = enabled
    }

    fun addHeaderView(header: View) {
        listView.addHeaderView(header)
    }

    fun addItemDecoration(decoration: RecyclerView.ItemDecoration) {
        listView.addItemDecoration(decoration)
    }

    fun recyclerView(): RecyclerView = listView
}

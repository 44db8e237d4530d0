/*
 * Combines a pull-to-refresh layout, a recycler view that can hold header and footer views, and a
 * floating button, all inflated from one layout. Views are looked up by id on each use rather than
 * held in fields. A pull resets paging and calls the refresh callback. Scrolling to the very last
 * row while idle increments the page and calls the load-more callback. The caller must then finish
 * with one of the endRefreshing methods, which clear the loading flag that blocks further
 * load-more calls.
 */
package com.jaltero.widgets

import android.content.Context
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.view.ViewGroup

import com.jaltero.newcorepro.R
import com.jaltero.util.LogUtil
import com.jaltero.widgets.hfrecyclerview.HeaderAndFooterRecyclerView

class RefreshRecyclerView : FrameLayout, Refresh {
    /**
     * Backing store for the adapter property; the getter returns it unchanged.
     */
    private var originAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    var adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>?
        get() = originAdapter
        /**
         * The setter stores the value and hands it to the recycler view; the !! requires a
         * non-null value and throws on null.
         */
        @JvmName("assignAdapter") set(value) {
            originAdapter = value
            val recyclerView = findViewById<HeaderAndFooterRecyclerView>(R.id.recycler_view)
            recyclerView.adapter = value!!
        }
    /**
     * Last page requested; load-more increments it before the callback, so the first load-more
     * after a reset asks for page 1.
     */
    var page  : Int = 0
    var tmpPage : Int = 0
    /**
     * True while a refresh or load-more is in flight; only the endRefreshing methods clear it, and
     * until then scrolling starts no new load.
     */
    private var loading : Boolean  = false
    /**
     * Set by endRefreshingWithNoMoreData to stop load-more until a pull, beginRefreshing or
     * resetPage clears it.
     */
    private var noMoreData : Boolean = false
    /**
     * When false, scrolling leaves the floating button's visibility as it is.
     */
    private var showFab = true
    constructor(context: Context?) : super(context) {
        setupView(context);
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setupView(context);
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupView(context);
    }

    /**
     * Inflates into this frame layout first so that every later findViewById call, here and in the
     * other methods, finds its view.
     */
    private fun setupView(context: Context?) {
        LayoutInflater.from(context).inflate(R.layout.refresh_recycler_view, this)
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                findViewById<HeaderAndFooterRecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setColorSchemeResources(com.jaltero.ncui.R.color.primary)
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                if (onRefresh != null) {
                    // State is reset before the callback so the refresh handler sees page 0 and no
                    // pending end-of-data flag.
                    resetPage()
                    loading = true
                    noMoreData = false
                    onRefresh!!.invoke()
                }
            }

        })
        findViewById<HeaderAndFooterRecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        findViewById<HeaderAndFooterRecyclerView>(R.id.recycler_view).addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView!!.layoutManager as LinearLayoutManager
                if (showFab) {
                    // The button shows once the first visible position reaches 10; for example,
                    // position 12 shows it and position 9 hides it.
                    if (manager.findFirstVisibleItemPosition() >= 10) {
                        findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
                    } else {
                        findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                LogUtil.debug("refresh recycler", "scroll state: ${newState}")
                // Load-more needs both an adapter and a load callback.
                if (adapter == null || onLoadMore == null) return
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager
                    val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                    // Compares against the last index of the combined list of adapter items plus
                    // header and footer views; with 20 items, 1 header and 1 footer, that index is
                    // 21.
                    if (lastVisibleItemPosition == adapter!!.itemCount
                            + findViewById<HeaderAndFooterRecyclerView>(R.id.recycler_view).headerViewCount
                            + findViewById<HeaderAndFooterRecyclerView>(R.id.recycler_view).footerViewCount -1) {
                        if (!noMoreData && !loading) {
                            // The pull spinner is also shown during load-more; every endRefreshing
                            // method hides it.
                            findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
                            page++
                            loading = true
                            onLoadMore!!.invoke(page)
                        }
                    }
                }
            }
        })
    }
    fun addItemDecoration(decoration : RecyclerView.ItemDecoration) {
        findViewById<HeaderAndFooterRecyclerView>(R.id.recycler_view).addItemDecoration(decoration)
    }

    /**
     * Leaves loading untouched, so a load already in flight still blocks new ones.
     */
    fun resetPage() {
        page = 0
        noMoreData = false
    }

    /**
     * Starts a refresh from code: shows the spinner and resets state, but does not call the
     * refresh callback.
     */
    override fun beginRefreshing() {
        resetPage()
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        loading = true
        noMoreData = false
    }

    override fun endRefreshingWithSuccess() {
        loading = false
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
    }

    override fun endRefreshingWithFailed(msg: String?) {
        // Rolls back the increment made for load-more, so the next scroll asks for the same page
        // again; for example, a failed page 3 sets page back to 2.
        page--
        loading = false
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
    }

    override fun endRefreshingWithNoMoreData() {
        loading = false
        noMoreData = true
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
    }

    private var onRefresh : (() -> Unit)? = null
    private var onLoadMore : ((page : Int) -> Unit)? = null

    /**
     * Returns this so the setters can be chained.
     */
    override fun setOnRefresh(refresh: () -> Unit) : Refresh {
        onRefresh = refresh
        return this
    }

    override fun setOnLoadData(load: (page: Int) -> Unit): Refresh {
        onLoadMore = load
        return this
    }

    fun addOnScrollListener(listener:RecyclerView.OnScrollListener) {
        findViewById<HeaderAndFooterRecyclerView>(R.id.recycler_view).addOnScrollListener(listener)
    }


    /**
     * Only turns off the pull gesture; the scroll listener does not check this, so load-more still
     * runs.
     */
    override fun setRefreshEnable(enable: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isEnabled = enable
    }

    fun addHeaderView(header : View) {
        findViewById<HeaderAndFooterRecyclerView>(R.id.recycler_view).addHeaderView(header)
    }

    fun addFooterView(footer: View) {
        findViewById<HeaderAndFooterRecyclerView>(R.id.recycler_view).addFooterView(footer)
    }

    /** Shows this adapter (of any holder type); the same as assigning adapter. */
    @Suppress("UNCHECKED_CAST")
    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        // Unchecked cast; generic erasure means the holder type is not checked at runtime.
        this.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    /** The view the header views go in, as a property (getHeaderContainer()). */
    val headerContainer: ViewGroup
        /**
         * The JVM name keeps this getter from clashing with getHeaderContainer().
         */
        @JvmName("headerContainerView") get() = getHeaderContainer()

    fun getHeaderContainer() : ViewGroup {
        // The !! throws if the recycler view has no header container.
        return findViewById<HeaderAndFooterRecyclerView>(R.id.recycler_view).headerContainer!!
    }
    fun recyclerView() : RecyclerView {
        return findViewById<HeaderAndFooterRecyclerView>(R.id.recycler_view)
    }

    /**
     * Only affects later scroll events; the button keeps its current visibility until the next
     * scroll with the flag on.
     */
    fun showfab(show: Boolean) {
        this.showFab = show
    }
}

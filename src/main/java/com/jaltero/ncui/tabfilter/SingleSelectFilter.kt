/*
 * Keeps the loaded rows in mData and leaves fetching to the callbacks. Typing or refresh resets
 * mPage to 0 and calls onSearch or onRefresh, and reaching the end of the list calls onLoadMore
 * with the next page number. The caller feeds results back through clear and addData. After each
 * page it must call endRefreshing or endRefreshingWithNoMoreData, because mLoading blocks further
 * page requests until one of them runs.
 */
package com.jaltero.ncui.tabfilter

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.jaltero.ncui.R
import com.jaltero.ncui.adapters.TextWatcherAdapter

/**
 * A filter panel with a search box over a paged list of options, of which one is chosen. Typing
 * asks onSearch for new rows, onRefresh reloads page 0, scrolling to the end asks onLoadMore for
 * the next page until endRefreshingWithNoMoreData. Picking a row tells the subscriber and closes.
 */
class SingleSelectFilter<T> private constructor(context: Context,
                                                private val labelOf: (T) -> String,
                                                private val onSearch: (() -> Unit)?,
                                                private val onRefresh: (() -> Unit)?,
                                                private val onLoadMore: ((Int) -> Unit)?,
                                                private val onSelect: ((T, Int) -> Unit)?)
    : LinearLayout(context), TabFilterContent {

    private val mData = ArrayList<T>()
    /**
     * The last page asked for. onLoadMore gets this value after it is incremented, so the first
     * load on scroll asks for page 1.
     */
    private var mPage = 0
    /**
     * Set when a page is asked for and cleared only by the two endRefreshing methods; while it is
     * set, scrolling asks for nothing.
     */
    private var mLoading = false
    /**
     * Set by endRefreshingWithNoMoreData and cleared only by clear.
     */
    private var mNoMore = false

    /**
     * -1 means nothing is chosen, so currentSelect stays null until a row is tapped; clear sets it
     * back to -1.
     */
    var currentIndex: Int = -1
        private set

    val currentSelect: T?
        get() = mData.getOrNull(currentIndex)

    /** The text in the search box. */
    var search: String = ""
        private set

    override val isFullScreen: Boolean
        get() = false

    override val isTabSelected: Boolean
        get() = currentIndex > 0

    override var onFilterFinished: (() -> Unit)? = null

    private val mAdapter = object : BaseAdapter() {
        override fun getCount() = mData.size

        override fun getItem(position: Int): T = mData[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val tv = convertView as? TextView ?: TextView(parent.context).apply {
                val padding = (15 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
            }
            tv.text = labelOf(mData[position])
            tv.setTextColor(resources.getColor(if (position == currentIndex) R.color.nc_primary else R.color.nc_text_main))
            return tv
        }
    }

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        addView(EditText(context).apply {
            hint = "搜索"
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable?) {
                    // The new text is stored in search before onSearch runs, and a box that has
                    // been emptied stores an empty string.
                    search = s?.toString() ?: ""
                    // mPage is reset so the next load on scroll asks for page 1 again.
                    mPage = 0
                    onSearch?.invoke()
                }
            })
        })
        addView(ListView(context).apply {
            adapter = mAdapter
            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                currentIndex = position
                mAdapter.notifyDataSetChanged()
                onSelect?.invoke(mData[position], position)
                onFilterFinished?.invoke()
            }
            setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}

                override fun onScroll(view: AbsListView?, first: Int, visible: Int, total: Int) {
                    // onScroll fires on every scroll, so the flags gate it. For example, with 20
                    // rows, first 12 and visible 8 add up to 20, so the next page is asked for
                    // once; it is not asked for again until endRefreshing runs.
                    if (total > 0 && first + visible >= total && !mLoading && !mNoMore) {
                        mLoading = true
                        onLoadMore?.invoke(++mPage)
                    }
                }
            })
        }, LayoutParams(LayoutParams.MATCH_PARENT, (300 * resources.displayMetrics.density).toInt()))
    }

    /** Reloads from page 0. */
    fun refresh() {
        mPage = 0
        onRefresh?.invoke()
    }

    fun clear() {
        // Also resets the choice and mNoMore, so loading more can start again for a new list;
        // mPage and mLoading are left as they are.
        mData.clear()
        currentIndex = -1
        mNoMore = false
        mAdapter.notifyDataSetChanged()
    }

    fun addData(list: List<T>?) {
        // A null list adds nothing but still makes the rows redraw.
        if (list != null) mData.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    fun endRefreshing() {
        // Lets the next scroll to the end ask for another page.
        mLoading = false
    }

    fun endRefreshingWithNoMoreData() {
        mLoading = false
        mNoMore = true
    }

    override fun getContentView() = this

    /**
     * Settings are passed as given to the private constructor; callbacks that are never set stay
     * null and are skipped when they would run.
     */
    class Builder<T>(private val context: Context) {
        private var mLabel: (T) -> String = { it.toString() }
        private var mOnSearch: (() -> Unit)? = null
        private var mOnRefresh: (() -> Unit)? = null
        private var mOnLoadMore: ((Int) -> Unit)? = null
        private var mOnSelect: ((T, Int) -> Unit)? = null

        fun setOnGetItemLabel(label: (T) -> String) = apply { mLabel = label }

        fun setOnSearch(onSearch: () -> Unit) = apply { mOnSearch = onSearch }

        fun setOnRefresh(onRefresh: () -> Unit) = apply { mOnRefresh = onRefresh }

        fun setOnLoadMore(onLoadMore: (Int) -> Unit) = apply { mOnLoadMore = onLoadMore }

        fun subscribe(onSelect: (T, Int) -> Unit) = apply { mOnSelect = onSelect }

        fun build() = SingleSelectFilter(context, mLabel, mOnSearch, mOnRefresh, mOnLoadMore, mOnSelect)
    }
}

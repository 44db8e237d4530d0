/*
 * One search box serves several tabs, while per-tab state lives in arrays indexed by tab position:
 * empty-page flags, no-more flags and page counters. onViewCreated sizes those arrays from
 * getTabSize and wires the tabs, input, history tags, paging scroll listener and pull-to-refresh.
 * onActivityCreated then shows the current tab. Every listener acts on mCurrent at the moment of
 * the event. A search resets that tab's paging, calls onSearch and reloads its history tags. The
 * subclass reports results back through showEmptyPage, hideEmptyPage and the endRefreshing
 * methods.
 */
package com.jaltero.ncui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.newcorepro.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * A search screen of several tabs sharing one search box: each tab has its hint, its list, its
 * search history and its empty page. Subclasses run the searches and fill the lists.
 */
abstract class MultiSearchFragment : Fragment() {
    /**
     * Index of the tab shown; starts at 0, so the first tab is shown unless a tab is picked before
     * onActivityCreated.
     */
    private var mCurrent = 0
    /**
     * These lateinit arrays exist only after onViewCreated, so calling showEmptyPage or
     * endRefreshingWithNoMoreData earlier throws.
     */
    private lateinit var mEmpty: BooleanArray
    private lateinit var mNoMore: BooleanArray
    private lateinit var mPages: IntArray
    /**
     * The TagAdapter is built over this list once; refreshHistory refills it in place and
     * notifies, rather than replacing it.
     */
    private val mHistory = ArrayList<String>()

    abstract fun getSearchHint(currentItem: Int): String
    abstract fun onSearch(currentItem: Int, search: String)
    abstract fun getTabSize(): Int
    abstract fun getTabTitle(position: Int): String
    abstract fun getListAdapter(currentItem: Int): RecyclerView.Adapter<*>
    abstract fun onRefresh(currentItem: Int)
    /**
     * page arrives already incremented: the first load-more after a search gets 1.
     */
    abstract fun onLoadMore(currentItem: Int, page: Int)
    abstract fun getHistoryTags(currentItem: Int): List<String>
    abstract fun clearHistoryTags(currentItem: Int)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_multi_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Consumes touches so they do not reach views beneath the fragment.
        view.isClickable = true
        mEmpty = BooleanArray(getTabSize())
        mNoMore = BooleanArray(getTabSize())
        mPages = IntArray(getTabSize())
        val tabs = view.findViewById<LinearLayout>(R.id.searchTabs)
        for (i in 0 until getTabSize()) {
            val tab = LayoutInflater.from(context).inflate(R.layout.item_multi_search_tab, tabs, false) as TextView
            tab.text = getTabTitle(i)
            tab.setOnClickListener { selectTab(i) }
            tabs.addView(tab)
        }
        val input = view.findViewById<EditText>(R.id.searchInput)
        // event is null for a plain IME action, hence the safe call; returning true consumes the
        // key.
        input.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                search(input.text.toString())
                true
            } else false
        }
        view.findViewById<View>(R.id.searchButton).setOnClickListener { search(input.text.toString()) }
        view.findViewById<View>(R.id.clearHistory).setOnClickListener {
            clearHistoryTags(mCurrent)
            refreshHistory()
        }
        val tags = view.findViewById<TagFlowLayout>(R.id.historyTags)
        tags.adapter = object : TagAdapter<String>(mHistory) {
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View =
                    (LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false) as TextView).apply { text = t }
        }
        // A tapped tag is put into the box and searched on the current tab.
        tags.setOnTagClickListener { _, position, _ ->
            input.setText(mHistory[position])
            search(mHistory[position])
            true
        }
        val list = view.findViewById<RecyclerView>(R.id.searchList)
        list.layoutManager = LinearLayoutManager(context)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The end of the list is reached when it is idle and can no longer scroll down.
                // Example: right after a search mPages is 0, so reaching the bottom calls
                // onLoadMore(mCurrent, 1).
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && !mNoMore[mCurrent]) {
                    onLoadMore(mCurrent, ++mPages[mCurrent])
                }
            }
        })
        // The subclass must call endRefreshing to stop the spinner.
        view.findViewById<SwipeRefreshLayout>(R.id.searchRefresh).setOnRefreshListener { onRefresh(mCurrent) }
    }

    /** The first tab shows once the subclass has set up its lists (after its onViewCreated). */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        selectTab(mCurrent)
    }

    /**
     * Input is trimmed first, so "  shoe " searches "shoe" and blank input does nothing.
     */
    private fun search(text: String) {
        val search = text.trim()
        if (search.isEmpty()) return
        mPages[mCurrent] = 0
        mNoMore[mCurrent] = false
        onSearch(mCurrent, search)
        // This runs after onSearch, so a tag the subclass records during onSearch shows right
        // away.
        refreshHistory()
    }

    private fun selectTab(position: Int) {
        // mCurrent is set before the view check, so the choice holds even without a view. Paging
        // state is kept per tab, so switching back resumes where that tab left off.
        mCurrent = position
        val view = view ?: return
        val tabs = view.findViewById<LinearLayout>(R.id.searchTabs)
        // Tab views were added in index order, so child i is tab i.
        for (i in 0 until tabs.childCount) tabs.getChildAt(i).isSelected = i == position
        view.findViewById<EditText>(R.id.searchInput).hint = getSearchHint(position)
        view.findViewById<RecyclerView>(R.id.searchList).adapter = getListAdapter(position)
        refreshHistory()
        refreshEmpty()
    }

    private fun refreshHistory() {
        mHistory.clear()
        mHistory.addAll(getHistoryTags(mCurrent))
        view?.findViewById<TagFlowLayout>(R.id.historyTags)?.adapter?.notifyDataChanged()
    }

    private fun refreshEmpty() {
        // Only the current tab's flag is shown. A flag set for another tab appears when that tab
        // is selected.
        view?.findViewById<View>(R.id.emptyPage)?.visibility = if (mEmpty[mCurrent]) View.VISIBLE else View.GONE
    }

    /** Shows the empty page of a tab (while it is the current one). */
    fun showEmptyPage(currentItem: Int) {
        mEmpty[currentItem] = true
        refreshEmpty()
    }

    fun hideEmptyPage(currentItem: Int) {
        mEmpty[currentItem] = false
        refreshEmpty()
    }

    /** Ends a pull-to-refresh of a tab. */
    fun endRefreshing(currentItem: Int) {
        // One refresh layout serves every tab.
        view?.findViewById<SwipeRefreshLayout>(R.id.searchRefresh)?.isRefreshing = false
    }

    /** Ends a refresh and stops asking for more of the tab's list until its next search. */
    fun endRefreshingWithNoMoreData(currentItem: Int) {
        // Cleared again by the next search on this tab.
        mNoMore[currentItem] = true
        endRefreshing(currentItem)
    }
}

/*
 * Subclasses supply the adapter, hint and saved tags and answer the search, refresh and load-more
 * callbacks; this base only wires the views to them. onCreate sets the listeners. onPostCreate
 * runs after a subclass's onCreate has finished and only then asks for the hint, adapter and tags,
 * so a subclass can prepare these in its own onCreate. The public helpers let the subclass end
 * refreshing, show the empty text, clear focus and reach the filter bar.
 */
package com.jaltero.procedure.module

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.TextView
import com.jaltero.ncui.tabfilter.TabFilterView
import com.jaltero.procedure.R
import kotlinx.android.synthetic.main.pd_activity_search.*

/**
 * A search screen: a search box in the toolbar (a submitted text goes to onSearch), the saved
 * searches as tags (a tag searches again; they can be cleared), a filter bar the screen fills, and
 * the result list with pull-to-refresh (onRefresh) and load-more (onLoadMore, pages from 1); the
 * toolbar's more button calls showMorePop.
 */
abstract class SearchActivity : com.jaltero.ncui.activity.BaseActivity() {

    abstract fun getListAdapter(): RecyclerView.Adapter<*>

    abstract fun getSearchHint(): String

    abstract fun getHistoryTags(): List<String>

    abstract fun clearHistoryTags()

    abstract fun onSearch(search: String)

    abstract fun onRefresh()

    abstract fun onLoadMore(page: Int)

    open fun showMorePop() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_search)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { finish() }
        searchView.setIconifiedByDefault(false)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Hides the saved searches and passes a null query as an empty string; returning
                // true tells SearchView the submit is handled.
                historyLayout.visibility = View.GONE
                onSearch(query ?: "")
                return true
            }

            // Returning false leaves text changes to SearchView, so nothing is searched while
            // typing.
            override fun onQueryTextChange(newText: String?) = false
        })
        ivMore.setOnClickListener { showMorePop() }
        tvClearHistory.setOnClickListener {
            clearHistoryTags()
            // Rebuilding after the clear hides the tag area once getHistoryTags returns an empty
            // list.
            showHistoryTags()
        }
        listView.setOnRefresh { onRefresh() }.setOnLoadData { onLoadMore(it) }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        searchView.queryHint = getSearchHint()
        listView.setAdapter(getListAdapter())
        showHistoryTags()
    }

    private fun showHistoryTags() {
        val tags = getHistoryTags()
        // Old tags are removed first so repeated calls don't stack duplicates.
        historyTags.removeAllViews()
        tags.forEach { tag ->
            historyTags.addView(TextView(this).apply {
                text = tag
                // 8dp in pixels: at a density of 2 this is 16.
                val padding = (8 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
                // Submitting the query runs onQueryTextSubmit, which hides the tags and calls
                // onSearch with the tag.
                setOnClickListener { searchView.setQuery(tag, true) }
            })
        }
        historyLayout.visibility = if (tags.isEmpty()) View.GONE else View.VISIBLE
    }

    fun getTabFilterView(): TabFilterView = tabFilterView

    fun clearSearchViewFocus() = searchView.clearFocus()

    fun isFirstPage() = listView.page == 0

    fun showEmptyPage() {
        tvEmpty.visibility = View.VISIBLE
    }

    fun hideEmptyPage() {
        tvEmpty.visibility = View.GONE
    }

    fun endRefreshing() = listView.endRefreshing()

    fun endRefreshingWithNoMoreData() = listView.endRefreshingWithNoMoreData()
}

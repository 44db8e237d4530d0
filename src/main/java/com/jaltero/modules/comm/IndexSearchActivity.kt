/*
 * Base activity that pairs an indexed list with a toolbar search. onCreate lets subclasses set up
 * both lists through onInitIndexList and onInitSearchResult. Submitting a query hides the index
 * list, shows search_result_view and calls beginSearch. A back press while results are visible
 * collapses the search view and restores the index list instead of leaving. Subclasses report
 * loading outcomes through onSuccess or onFailed and drive empty_text and the index side bar with
 * the protected helpers.
 */
package com.jaltero.modules.comm

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.jaltero.BaseActivity
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.IndexSection.IndexRecyclerView

import kotlinx.android.synthetic.main.activity_index_search.*

abstract class IndexSearchActivity : BaseActivity() {
    // Stays null until onCreateOptionsMenu runs, which onBackPressed checks before using it.
    private var searchView: SearchView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_index_search)
        setSupportActionBar(toolbar27)
        toolbar27.setNavigationOnClickListener {
            onBackPressed()
        }
        // Only the result list gets a layout manager here. The IndexRecyclerView is handed to the
        // subclass as is.
        result_recycler_view.layoutManager = LinearLayoutManager(this)
        onInitIndexList(index_recycler_view)
        onInitSearchResult(result_recycler_view)
    }

    // SearchAutoComplete is a restricted support-library class, hence the lint suppression.
    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search_comm, menu)
        val item: MenuItem = menu!!.findItem(com.minovia.materials.R.id.app_bar_search)
        searchView = item.actionView as SearchView
        searchView!!.queryHint = "搜索..."
        // A threshold of 1 lets the auto-complete dropdown appear after a single typed character.
        searchView!!.findViewById<SearchView.SearchAutoComplete>(com.yalantis.ucrop.R.id.search_src_text).threshold = 1
        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                search_result_view.visibility = View.VISIBLE
                index_recycler_view.visibility = View.GONE
                beginSearch(query)
                // Returning false leaves SearchView's default submit behaviour in place.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Typing alone never starts a search; only a submit does.
                return false
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    private fun resetSearchResult() {
        // Collapses the action view before swapping the result panel back to the index list.
        searchView!!.onActionViewCollapsed()
        search_result_view.visibility = View.GONE
        index_recycler_view.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        if (searchView != null && search_result_view.visibility == View.VISIBLE) {
            resetSearchResult()
        } else {
            super.onBackPressed()
        }
    }

    protected abstract fun beginSearch(query: String?)

    protected abstract fun onInitIndexList(recyclerView: IndexRecyclerView)

    protected abstract fun onInitSearchResult(recyclerView: RecyclerView)

    // Closes both the index list's refresh state and the loading view.
    protected fun onSuccess() {
        index_recycler_view.endRefreshingWithSuccess()
        loading_view.dismiss()
    }

    // The reload lambda is passed to loading_view so the user can retry from the failure state.
    protected fun onFailed(msg: String?, reload: () -> Unit) {
        index_recycler_view.endRefreshingWithFailed(msg)
        loading_view.fail(msg!!, reload)
        ToastUtil.show(this, msg)
    }

    protected fun showEmptyText(text: String) {
        empty_text.visibility = View.VISIBLE
        empty_text.text = text
    }

    protected fun hideEmptyText() {
        empty_text.visibility = View.GONE
    }

    protected fun showIndexSideBar() {
        index_recycler_view.showIndexSideBar()
    }

    protected fun hideIndexSideBar() {
        index_recycler_view.hideIndexSideBar()
    }
}

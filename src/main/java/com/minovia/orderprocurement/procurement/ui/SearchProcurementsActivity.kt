/*
 * Searches procurement orders by keyword, using the same paging and request counter as the list
 * screen but with no supplier filter. Nothing loads until a non-empty keyword is submitted from
 * the keyboard. After that, filter changes and scrolling reload or extend the results. When a
 * screen opened from here returns OK, or a receipt succeeds in ToReceiveFragment, this screen
 * marks its own result OK, so ProcurementListActivity refreshes when the user goes back.
 */
package com.minovia.orderprocurement.procurement.ui

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncui.tabfilter.TabFilterView
import com.jaltero.ncui.utils.showToast
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.procurement.ui.adapter.ProcurementListAdapter
import com.minovia.orderprocurement.procurement.ui.adapter.SearchProcurementTabFilterAdapter
import com.minovia.orderprocurement.procurement.viewmodel.ProcurementListViewModel

/**
 * Searching procurement orders by number: the keyword (sent when the keyboard's search key is
 * pressed) with the state, type and more filters. A change made on an order found (approval,
 * receipt ...) makes the list behind refresh too.
 */
class SearchProcurementsActivity : AppCompatActivity() {

    /**
     * Request code checked in onActivityResult; an OK result both refreshes this list and is
     * passed back to the caller.
     */
    val REFRESH_REQUEST = 1

    private val mViewModel by lazy { ViewModelProviders.of(this).get(ProcurementListViewModel::class.java) }
    private val mAdapter = ProcurementListAdapter(SearchProcurementsAdapterAction(this))
    private var mFilter = SearchProcurementTabFilterAdapter.FilterResult()
    /**
     * Trimmed text of the last search submitted. It is empty until the first submission, and
     * filter changes do not reload while it is empty.
     */
    private var mKeyword = ""
    private var mPage = 0
    private var mLoading = false
    private var mNoMore = false
    private var mLoadSeq = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opt_activity_search_procurements)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Handles only the keyboard's search action; returning false for any other action leaves
        // it to default handling.
        findViewById<EditText>(R.id.etSearch).setOnEditorActionListener { v: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            // Trimmed before checking, so input of only spaces counts as empty.
            mKeyword = v.text.toString().trim()
            // An empty submission shows a toast and keeps the rows already shown. mKeyword is
            // already empty at that point, though, so filter changes stop reloading until a new
            // keyword is sent.
            if (mKeyword.isEmpty()) showToast(this, "请输入采购单号") else refreshProcurementList()
            true
        }
        findViewById<TabFilterView>(R.id.tabFilter).setAdapter(SearchProcurementTabFilterAdapter(this).subscribe {
            mFilter = it
            // A filter chosen before any keyword is only stored and takes effect with the next
            // search.
            if (mKeyword.isNotEmpty()) refreshProcurementList()
        })
        findViewById<RecyclerView>(R.id.rvProcurements).apply {
            layoutManager = LinearLayoutManager(this@SearchProcurementsActivity)
            adapter = mAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Same paging rule as the list screen: scrolling down at the bottom, with
                    // nothing loading and the last page full.
                    if (dy > 0 && !recyclerView.canScrollVertically(1) && !mLoading && !mNoMore) load(mPage + 1)
                }
            })
        }
    }

    /**
     * Also called by ToReceiveFragment after a successful receipt.
     */
    fun refreshProcurementList() = load(0)

    private fun load(page: Int) {
        mLoading = true
        // Only the answer for the newest request updates the screen; older answers are dropped.
        val seq = ++mLoadSeq
        val f = mFilter
        // Sends the keyword with the filter; the supplier is always null on this screen.
        mViewModel.procurements(page, mKeyword, f.status, f.type, null, f.dateFilterType, f.filterDate, f.fields)
                .subscribe { result ->
                    if (seq != mLoadSeq) return@subscribe
                    // Cleared on failure as well, so scrolling can try the page again.
                    mLoading = false
                    if (result.success) {
                        mPage = page
                        // Fewer rows than PAGE_SIZE, or null data, marks the last page.
                        mNoMore = (result.data?.size ?: 0) < ProcurementListViewModel.PAGE_SIZE
                        mAdapter.setData(result.data, page > 0)
                        // Based on the adapter's total after appending, not on the size of this
                        // page.
                        findViewById<TextView>(R.id.tvEmpty).visibility = if (mAdapter.itemCount == 0) View.VISIBLE else View.GONE
                    } else {
                        showToast(this, result.msg)
                    }
                }.autoDisposable(this)
    }

    /**
     * The toolbar's up arrow simply closes the screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REFRESH_REQUEST && resultCode == Activity.RESULT_OK) {
            // Passes the change on, so the screen that opened this one sees RESULT_OK and reloads
            // its own list.
            setResult(Activity.RESULT_OK)
            refreshProcurementList()
        }
    }
}

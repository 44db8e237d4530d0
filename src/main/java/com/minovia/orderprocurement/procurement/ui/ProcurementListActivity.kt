/*
 * Shows a paged list of procurement orders that follows a tab filter. A filter change, an OK
 * result from a screen started here, or a call from outside all reload from page 0. Scrolling to
 * the bottom asks for the next page. Every request goes through load(), which asks
 * ProcurementListViewModel for one page using a snapshot of the current filter. A request counter
 * discards any answer except the one for the newest request, so a slow older page cannot overwrite
 * a newer refresh. mPage, mLoading and mNoMore describe the paging state that the scroll listener
 * reads.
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
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncui.tabfilter.TabFilterView
import com.jaltero.ncui.utils.showToast
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.procurement.ui.adapter.ProcurementListAdapter
import com.minovia.orderprocurement.procurement.ui.adapter.ProcurementListTabFilterAdapter
import com.minovia.orderprocurement.procurement.viewmodel.ProcurementListViewModel

/**
 * The procurement orders, filtered by state, type, supplier and more, 30 a page. The extra
 * "filter" starts with the orders awaiting my approval. Search opens SearchProcurementsActivity, 新建
 * MakeProcurementActivity.
 */
@Route(path = "/orderprocurement/procurementListActivity")
class ProcurementListActivity : AppCompatActivity() {

    /**
     * Request code shared by the search and create screens; an OK result from either one reloads
     * the list from page 0 in onActivityResult.
     */
    val REFRESH_REQUEST = 1

    /**
     * Lazy, so the ViewModel is first fetched inside load(), which runs only once onCreate is
     * under way.
     */
    private val mViewModel by lazy { ViewModelProviders.of(this).get(ProcurementListViewModel::class.java) }
    /**
     * The adapter reports a row tap as action 1 and a row button tap as action 2 to this callback.
     */
    private val mAdapter = ProcurementListAdapter(ProcurementListAdapterAction(this))
    /**
     * Replaced as a whole by each result from the filter adapter; load() reads it only when a
     * request starts.
     */
    private var mFilter = ProcurementListTabFilterAdapter.FilterResult()
    /**
     * Index of the last page that loaded successfully, counted from 0; the scroll listener
     * requests mPage + 1 next.
     */
    private var mPage = 0
    /**
     * True while a request is outstanding, so the scroll listener cannot send the same page twice.
     */
    private var mLoading = false
    /**
     * Set when the last page came back with fewer than PAGE_SIZE rows; it stops further page
     * requests until a refresh.
     */
    private var mNoMore = false
    /**
     * Incremented by each load(); only the answer whose captured number still equals this value
     * may change the screen.
     */
    private var mLoadSeq = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opt_activity_procurement_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "采购单"

        // Each filter change stores the new result and reloads from page 0.
        val filterAdapter = ProcurementListTabFilterAdapter(this).subscribe {
            mFilter = it
            refreshList()
        }
        // Sets both the tab's visible selection and mFilter.status to 1, because the first
        // refreshList() at the end of onCreate reads mFilter, not the tab.
        if (intent.getBooleanExtra("filter", false)) {
            filterAdapter.setInitialStatusIndex(listOf(0))
            mFilter.status = listOf(1)
        }
        findViewById<TabFilterView>(R.id.tabFilter).setAdapter(filterAdapter)

        findViewById<RecyclerView>(R.id.rvProcurements).apply {
            layoutManager = LinearLayoutManager(this@ProcurementListActivity)
            adapter = mAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Loads more only when scrolling down, when the list cannot scroll further,
                    // when nothing is loading and when the last page was full. For example, once
                    // page 0 returns 30 rows, reaching the bottom requests page 1.
                    if (dy > 0 && !recyclerView.canScrollVertically(1) && !mLoading && !mNoMore) load(mPage + 1)
                }
            })
        }
        // First load, with any preset status from the intent already in mFilter.
        refreshList()
    }

    /**
     * Also called by ToReceiveFragment after a successful receipt.
     */
    fun refreshList() = load(0)

    private fun load(page: Int) {
        mLoading = true
        // Example: page 2 goes out as request 3, then a refresh sends page 0 as request 4. When
        // page 2's answer arrives it sees 3 ≠ 4 and is ignored.
        val seq = ++mLoadSeq
        val f = mFilter
        // The list screen sends no keyword but does send the supplier filter.
        mViewModel.procurements(page, null, f.status, f.type, f.supplierId, f.dateFilterType, f.filterDate, f.fields)
                .subscribe { result ->
                    if (seq != mLoadSeq) return@subscribe
                    // Cleared on failure too, so scrolling can retry. A failed request leaves
                    // mPage and mNoMore unchanged.
                    mLoading = false
                    if (result.success) {
                        mPage = page
                        // Example: 30 rows means more may follow; 12 rows or null data (counted as
                        // 0) means this was the last page.
                        mNoMore = (result.data?.size ?: 0) < ProcurementListViewModel.PAGE_SIZE
                        // Page 0 replaces the rows and later pages append to them.
                        mAdapter.setData(result.data, page > 0)
                        // Uses the adapter's total after merging, so an empty later page does not
                        // show the empty text over earlier rows.
                        findViewById<TextView>(R.id.tvEmpty).visibility = if (mAdapter.itemCount == 0) View.VISIBLE else View.GONE
                    } else {
                        showToast(this, result.msg)
                    }
                }.autoDisposable(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Menu items are built in code; their ids come from R.id and are matched in
        // onOptionsItemSelected.
        menu.add(0, R.id.menuSearch, 0, "搜索").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.add(0, R.id.menuCreate, 0, "新建").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // Started for a result so that changes made there can trigger a refresh on return.
            R.id.menuSearch -> startActivityForResult(Intent(this, SearchProcurementsActivity::class.java), REFRESH_REQUEST)
            R.id.menuCreate -> startActivityForResult(MakeProcurementActivity.newIntent(this), REFRESH_REQUEST)
            else -> return super.onOptionsItemSelected(item)
        }
        // Every item matched above counts as handled.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REFRESH_REQUEST && resultCode == Activity.RESULT_OK) refreshList()
    }
}

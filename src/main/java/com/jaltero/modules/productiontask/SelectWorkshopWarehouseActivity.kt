/*
 * Shows a searchable, paged list of workshop warehouses and hands the one the user taps back to
 * the caller. onCreate sets up the toolbar, the search field, the worker and the adapter, then
 * asks for page 0. The worker reports each page to mWorkshopWarehouseCallback, which fills the
 * adapter and updates the list's refresh state. A new search, pull-to-refresh and every retry
 * start again at page 0, while load-more asks for the page the list supplies.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.jaltero.BaseActivity
import com.jaltero.modules.productiontask.adapter.SelectWorkshopWarehouseAdapter
import com.jaltero.modules.productiontask.entities.CanSelectWorkshopWarehouseBean
import com.jaltero.modules.productiontask.entities.WorkshopWarehouseBean
import com.jaltero.modules.productiontask.worker.SelectWorkshopWarehouseWorker
import com.jaltero.newcorepro.R
import com.jaltero.widgets.SearchLayout
import kotlinx.android.synthetic.main.activity_select_available_machine.*

class SelectWorkshopWarehouseActivity : BaseActivity(), SearchLayout.OnSearchListener, SelectWorkshopWarehouseAdapter.OnItemClickListener {
    private lateinit var mAdapter: SelectWorkshopWarehouseAdapter

    // Stays null until the first query and is passed on every load, so paging keeps the current
    // filter.
    private var mSearch: String? = null

    private lateinit var mWorker: SelectWorkshopWarehouseWorker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_available_machine)
        getParam()
        initView()

        // initView must run first because it assigns the lateinit mWorker; loading before it would
        // throw.
        loadData(0)
    }

    fun loadData(page: Int) {
        mWorker.getWorkshopWarehouse(page, mSearch)
    }

    private fun initView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        toolbar.title = "车间仓库"
        toolbar.setNavigationOnClickListener {
            finish()
        }

        mWorker = SelectWorkshopWarehouseWorker(this)
        mWorker.setWorkshopWarehouseCallback(mWorkshopWarehouseCallback)

        searchView.setHintText("搜索车间仓库")
        searchView.setOnSearchListener(this)

        mAdapter = SelectWorkshopWarehouseAdapter(this)
        mAdapter.setOnItemClickListener(this)

        recyclerView.adapter = mAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        recyclerView.setOnRefresh {
            loadData(0)
        }.setOnLoadData {
            loadData(it)
        }
    }

    // As a property initializer this runs at construction, before onCreate, so it is already
    // non-null when initView registers it.
    private val mWorkshopWarehouseCallback: (success: Boolean, errMsg: String, list: List<CanSelectWorkshopWarehouseBean>) -> Unit = { success, errMsg, list ->
        if (success) {
            loadingView?.dismiss()
            // Page 0 means a refresh or a new search, so old rows are dropped before the new ones
            // are set.
            if (recyclerView?.page == 0) {
                mAdapter.clearData()
            }
            // fewer items than a full page means there is nothing more to load
            if (list.size < SelectWorkshopWarehouseWorker.PAGE_SIZE) {
                recyclerView?.endRefreshingWithNoMoreData()
            } else {
                recyclerView?.endRefreshingWithSuccess()
            }
            mAdapter.setData(list)
        } else {
            recyclerView?.endRefreshingWithFailed(errMsg)
            // During the first load the full-screen loading view offers the retry; after that a
            // Snackbar does, and it also restarts the refresh spinner.
            if (loadingView.visibility == View.VISIBLE) {
                loadingView?.fail(errMsg) {
                    loadData(0)
                }
            } else {
                Snackbar.make(rootView, errMsg, Snackbar.LENGTH_LONG).setAction(com.jaltero.ncui.R.string.click_to_retry) {
                    recyclerView?.beginRefreshing()
                    loadData(0)
                }.show()
            }
        }
    }

    override fun onQuery(query: String) {
        mSearch = query
        // Starting from page 0 makes the callback clear results from the previous query.
        recyclerView?.beginRefreshing()
        loadData(0)
    }

    override fun onItemClick(warehouse: WorkshopWarehouseBean) {
        // The activity's own launching intent is reused to carry the chosen warehouse back under
        // the key "warehouse".
        setResult(Activity.RESULT_OK, intent.putExtra("warehouse", warehouse))
        finish()
    }

    private fun getParam() {
    }

    override fun onScanSearch() {
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, SelectWorkshopWarehouseActivity::class.java)
        }
    }
}

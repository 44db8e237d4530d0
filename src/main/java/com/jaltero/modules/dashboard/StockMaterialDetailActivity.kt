/*
 * Shows stock material entries as a paged list under a toolbar and a header row. onCreate builds
 * the worker and registers its callback, wires the list's refresh and load-more hooks to it,
 * attaches the adapter, and then requests page 0. Each result comes back through the one callback.
 * On success it hides the loading page, replaces the rows on page 0 and appends them on later
 * pages. On failure it offers a retry of page 0. onDestroy releases the worker.
 */
package com.jaltero.modules.dashboard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.jaltero.BaseActivity
import com.jaltero.modules.dashboard.adapters.StockMaterialDetailAdapter
import com.jaltero.modules.dashboard.entities.StockMaterialEntity
import com.jaltero.modules.dashboard.workers.StockMaterialDetailWorker
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.ncui.list.NCListView
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R

class StockMaterialDetailActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, StockMaterialDetailActivity::class.java)
        }
    }

    /**
     * A result shorter than PAGE_SIZE ends paging, and a null list counts as 0. If PAGE_SIZE were
     * 20, 12 items would call endRefreshingWithNoMoreData and 20 would call endRefreshing.
     */
    private val onStockMaterialDetailCb = { success: Boolean, msg: String, stocks: List<StockMaterialEntity>? ->
        if (success) {
            findViewById<LoadingPage>(R.id.loadingPage).dismiss()
            // Page 0 is a first load or a pull-to-refresh, so the old rows are dropped before the
            // new ones are appended. clear() itself does not redraw; addData below does.
            if (findViewById<NCListView>(R.id.ncListView).page == 0) {
                mAdapter.clear()
            }
            if ((stocks?.size ?: 0) < StockMaterialDetailWorker.PAGE_SIZE) {
                findViewById<NCListView>(R.id.ncListView).endRefreshingWithNoMoreData()
            } else {
                findViewById<NCListView>(R.id.ncListView).endRefreshing()
            }
            mAdapter.addData(stocks)
        } else {
            // The retry asks for page 0 again, so a successful retry restarts the list from the
            // top.
            findViewById<LoadingPage>(R.id.loadingPage).fail(msg, { mWorker.getStockMaterials(0) })
            findViewById<NCListView>(R.id.ncListView).endRefreshing()
            showToast(this, msg)
        }
    }

    private lateinit var mAdapter: StockMaterialDetailAdapter

    private lateinit var mWorker: StockMaterialDetailWorker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_material_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // The callback is registered here, before any request below can be made.
        mWorker = StockMaterialDetailWorker(this).apply { setOnStockMaterialDetailCb(onStockMaterialDetailCb) }

        val headerView = layoutInflater.inflate(R.layout.stock_material_detail_header_view, null)
        findViewById<NCListView>(R.id.ncListView).addHeaderView(headerView)

        findViewById<NCListView>(R.id.ncListView)
                .setOnRefresh { mWorker.getStockMaterials(0) }
                .setOnLoadData { page -> mWorker.getStockMaterials(page) }

        mAdapter = StockMaterialDetailAdapter(this)
        findViewById<NCListView>(R.id.ncListView).setAdapter(mAdapter)
        // The first request comes only after mAdapter is set, because the callback writes into it.
        mWorker.getStockMaterials(0)
    }

    override fun onDestroy() {
        // The worker is released before the activity is torn down.
        mWorker.release()
        super.onDestroy()
    }
}

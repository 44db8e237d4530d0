/*
 * Screen listing the operation log entries of one production order, page by page, with the order
 * id taken from the launching intent. onCreate hands that id to the worker and loads page 0;
 * pull-to-refresh reloads page 0, and load-more requests whatever page number the list view
 * supplies. Each callback hides the progress indicator, then either replaces or appends adapter
 * data and lets endRef decide whether further pages may be requested. The worker is cancelled when
 * the screen is destroyed.
 */
package com.jaltero.modules.productiontask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jaltero.BaseActivity
import com.jaltero.newcorepro.R
import com.jaltero.modules.productiontask.adapter.ProductOpLogAdapter
import com.jaltero.modules.productiontask.entities.ProductOpLogBean
import com.jaltero.modules.productiontask.worker.ProductLogWorker
import kotlinx.android.synthetic.main.activity_product_operation_log.*

class ProductOperationLogActivity : BaseActivity() {

    private val mAdapter: ProductOpLogAdapter by lazy {
        ProductOpLogAdapter(this)
    }

    private val mWorker: ProductLogWorker by lazy {
        ProductLogWorker(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_operation_log)
        initToolbar()
        // An intent without the "orderId" extra yields 0 here; newIntent is the shown way to set
        // this key.
        mWorker.initParam(intent.getLongExtra("orderId", 0))
        initData(0)
    }

    private fun initData(page: Int) {
        loading_progress.startProgress()
        mWorker.getProductLogDate(page) { success, result, error ->
            loading_progress.dismiss()
            if (success) {
                // An empty first page on success shows the empty view; otherwise the result takes the
                // list path, replacing the data on the first page or appending (possibly empty) later.
                if (result != null && result.isEmpty() && ncListView.page == 0) {
                    empty_layout.visibility = View.VISIBLE
                    empty_layout.setEmptyText("暂无生产单日志")
                    mAdapter.setData(result)
                    endRef(result)
                } else {
                    empty_layout.visibility = View.GONE
                    // The replace-or-append choice reads the list view's own page counter, not the
                    // page argument passed to initData.
                    if (ncListView.page == 0) {
                        mAdapter.setData(result)
                    } else {
                        mAdapter.addData(result ?: ArrayList())
                    }
                    endRef(result)
                }
            } else {
                // Retry always restarts at page 0, even when a later page was the one that failed.
                loading_progress.fail(error) {
                    initData(0)
                }
            }
        }
    }

    // Fewer than a full page of 10 entries means there is nothing more to load
    private fun endRef(data: ArrayList<ProductOpLogBean>?) {
        // A null result counts as size 0, so it also ends paging with no more data.
        if ((data?.size ?: 0) < ProductLogWorker.PAGE_SIZE) {
            ncListView.endRefreshingWithNoMoreData()
        } else {
            ncListView.endRefreshing()
        }
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        ncListView.setAdapter(mAdapter)
        mAdapter.setMOnClickLinkListener { }
        ncListView.setOnRefresh {
            initData(0)
        }
        ncListView.setOnLoadData {
            initData(it.toInt())
        }
    }

    override fun onDestroy() {
        mWorker.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Builds the intent under the same "orderId" key that onCreate reads.
         */
        fun newIntent(context: Context, orderId: Long): Intent {
            return Intent(context, ProductOperationLogActivity::class.java).apply {
                putExtra("orderId", orderId)
            }
        }
    }
}

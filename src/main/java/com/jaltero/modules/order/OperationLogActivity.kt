/*
 * Shows a paged list of operation log entries for one order and type, fetched through
 * OperationLogWorker in pages of ONCE_FETCH_LENGTH items. onCreate reads the order id and type
 * from the intent, builds the RecyclerView and adapter, then binds the worker callback and asks
 * for the first page. Pull-to-refresh reloads from offset zero, and the infinite scroll listener
 * asks for the next page starting at the adapter's current item count. The shared pullDownRefresh
 * flag tells the single callback whether a result replaces the list or is appended to it.
 */
package com.jaltero.modules.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.widget.Toast
import com.jaltero.modules.order.adapters.OperationLogAdapter
import com.jaltero.modules.order.workers.OperationLogWorker
import com.jaltero.newcorepro.R
import com.jaltero.widgets.InfiniteScrollListener
import kotlinx.android.synthetic.main.activity_operation_log.*

class OperationLogActivity : AppCompatActivity() {
    private lateinit var mWorker: OperationLogWorker
    private var mOrderId: Long = 0
    private var mType = 0
    // Set only by the swipe refresh listener and cleared by the callback on success or failure;
    // while false, results are appended.
    private var pullDownRefresh = false
    private lateinit var mAdapter: OperationLogAdapter

    companion object {
        /**
         * Page size; after two full pages the adapter holds 32 items, so the next scroll load uses
         * offset 32.
         */
        const val ONCE_FETCH_LENGTH = 16

        const val EXTRA_ORDER_ID = "orderId"
        const val EXTRA_TYPE = "type"


        fun newIntent(ctx: Context, orderId: Long, type: Int): Intent {
            val intent = Intent(ctx, OperationLogActivity::class.java)
            intent.putExtra(EXTRA_ORDER_ID, orderId)
            intent.putExtra(EXTRA_TYPE, type)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null) {
            // Both values fall back to -1 when the extra is missing and are passed to the worker
            // unchanged.
            mOrderId = intent.getLongExtra(EXTRA_ORDER_ID, -1)
            mType = intent.getIntExtra(EXTRA_TYPE, -1)
        }
        setContentView(R.layout.activity_operation_log)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // setupRecyclerView must come first because the worker callback and the scroll listener
        // below use mAdapter and rv.layoutManager, and setupWorker already starts the first load.
        setupRecyclerView()
        setupWorker()
        swl.setOnRefreshListener {
            pullDownRefresh = true
            mWorker.loadData(mOrderId, mType, offset = 0, limit = ONCE_FETCH_LENGTH)
        }

        // The cast holds only because setupRecyclerView installed a LinearLayoutManager.
        rv.addOnScrollListener(object : InfiniteScrollListener(rv.layoutManager as LinearLayoutManager) {
            override fun onLoadMore() {
                mWorker.loadData(mOrderId, mType, offset = mAdapter.itemCount, limit = ONCE_FETCH_LENGTH)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupWorker() {
        mWorker = OperationLogWorker(this)
        mWorker.bind { success, msg, data ->
            swl.isRefreshing = false
            // Clearing the flag on failure keeps a later scroll load from being handled as a
            // refresh and wiping the list.
            if (!success) {
                pullDownRefresh = false
                Toast.makeText(this@OperationLogActivity, msg, Toast.LENGTH_SHORT).show()
                return@bind
            }
            if (pullDownRefresh) {
                mAdapter.replace(data)
                pullDownRefresh = false
            } else {
                mAdapter.append(data)
            }
        }
        // The first fetch runs with pullDownRefresh false, so its page is appended to the still
        // empty adapter.
        mWorker.loadData(mOrderId, mType, offset = 0, limit = ONCE_FETCH_LENGTH)
    }

    private fun setupRecyclerView() {
        rv.layoutManager = LinearLayoutManager(this)
        mAdapter = OperationLogAdapter(this)
        rv.adapter = mAdapter
        rv.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }
}

/*
 * Shows a list of review flows, lets the user pick one and hands it back to the caller as the
 * activity result. onCreate reads the flowId and type extras, then initView builds the adapter and
 * worker and registers mCallback before loadData runs. The worker reports through mCallback, which
 * fills the adapter or shows the empty view, and offers a retry that calls loadData again on
 * failure. Tapping an item finishes the screen with that item; onDestroy cancels the worker.
 */
package com.jaltero.modules.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.jaltero.BaseActivity
import com.jaltero.modules.order.adapters.ReviewFlowListAdapter
import com.jaltero.modules.order.entities.ReviewFlowBean
import com.jaltero.modules.order.workers.ReviewFlowListWorker
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.activity_review_flow_list.*

class ReviewFlowListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_flow_list)
        // A flowId of 0 means nothing is preselected, and initView then skips setSelectedId.
        mFlowId = intent.getLongExtra("flowId", 0L)
        mType = intent.getIntExtra("type", 1)

        // Order matters here: loadData uses mWorker, which only initView creates.
        initView()
        loadData()
        initEvent()
    }

    private var mFlowId = 0L
    private var mType = 1
    private lateinit var mAdapter: ReviewFlowListAdapter
    private lateinit var mWorker: ReviewFlowListWorker

    private fun initEvent() {
        // no need to do anything yet
    }

    // Public so the retry actions in mCallback can run it again with the same type.
    fun loadData() = mWorker.loadData(mType)

    // Reuses the launching intent as the result data, so the caller gets its own extras back along
    // with the chosen bean under "reviewFlowBean".
    private val onItemClickListener: (ReviewFlowBean) -> Unit = { item ->
        setResult(Activity.RESULT_OK, intent.putExtra("reviewFlowBean", item))
        finish()
    }

    private val mCallback: (Boolean, String?, List<ReviewFlowBean>?) -> Unit = { isSuccess, msg, data ->
        if (isSuccess) {
            loadPage.dismiss()
            // A null or empty list counts as no results, not as a failure.
            if (!data.isNullOrEmpty()) {
                epEmptyView.visibility = View.GONE
                mAdapter.setData(data)
            } else {
                epEmptyView.visibility = View.VISIBLE
            }
        } else {
            // show the failure on the loading page or in a snackbar
            if (loadPage.visibility == View.VISIBLE) {
                loadPage.fail(msg) { loadData() }
            } else {
                Snackbar.make(loadPage, msg ?: "获取数据失败", Snackbar.LENGTH_SHORT)
                        .setAction(com.jaltero.ncui.R.string.click_to_retry) { loadData() }
                        .show()
            }
        }
    }

    private fun initView() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
        mAdapter = ReviewFlowListAdapter(this, onItemClickListener)
        // takeIf turns the 0 sentinel into null, so setSelectedId runs only for a real id.
        mFlowId.takeIf { it != 0L }?.let { mAdapter.setSelectedId(it) }
        mWorker = ReviewFlowListWorker(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mWorker.setCallback(mCallback)
    }

    override fun onDestroy() {
        mWorker.cancel()
        super.onDestroy()
    }

    companion object {
        fun newIntent(context: Context, flowId: Long?, type: Int = 1): Intent {
            return Intent(context, ReviewFlowListActivity::class.java).apply {
                putExtra("flowId", flowId)
                putExtra("type", type)
            }
        }
    }
}

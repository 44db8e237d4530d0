/*
 * Shows the paged material-use history for one bill, taken from the intent extra, and lets entries
 * be deleted. MaterialHistoryWorker loads and deletes, and reports back through the two lambda
 * callbacks bound in initView. callback fills MaterialHisAdapter and ends the refresh state, while
 * deleteCallback reloads from page 0. The worker, adapter and dialog are lateinit, so initView
 * must run before initEvent and loadData.
 */
package com.jaltero.modules.productiontask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.BaseActivity
import com.jaltero.modules.productiontask.adapter.MaterialHisAdapter
import com.jaltero.modules.productiontask.entities.MaterialHistoryBean
import com.jaltero.modules.productiontask.worker.MaterialHistoryWorker
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.ProgressDialog
import kotlinx.android.synthetic.main.activity_material_history.*

class MaterialHistoryActivity : BaseActivity() {
    private var billId: Long? = null
    private lateinit var worker: MaterialHistoryWorker
    private lateinit var adapter: MaterialHisAdapter
    private lateinit var mProgressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_history)
        getParam()
        initView()
        initEvent()
        loadData(0)
    }

    private fun initEvent() {
        // The progress dialog stays up until deleteCallback dismisses it, on success or failure
        // alike.
        adapter.setOnDeleteListener { bean, _ ->
            mProgressDialog.show()
            worker.delete(bean.id)
        }
        adapter.setOnItemClickListener { list ->
            startActivity(MaterialHisListActivity.newIntent(this, list))
        }
    }

    private fun getParam() {
        // A missing extra reads as the default 0, so billId is never null after this and loadData
        // always issues a request.
        billId = intent.getLongExtra(EXTRA_BILL_ID, 0)
    }

    internal fun loadData(page: Int) {
        billId?.let {
            worker.getMaterialHisList(it, page)
        }
    }

    private fun initView() {
        setSupportActionBar(toolbar10)
        toolbar10.title = "用料历史"
        toolbar10.setNavigationOnClickListener {
            finish()
        }
        worker = MaterialHistoryWorker(this)
        worker.bind(callback)
        worker.setDeleteCallback(deleteCallback)
        adapter = MaterialHisAdapter(this)
        mProgressDialog = ProgressDialog(this)
        refresh_recycler_view.setAdapter(adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        refresh_recycler_view.setOnRefresh {
            loadData(0)
        }.setOnLoadData { page ->
            loadData(page)
        }
    }

    // When the list is on page 0 (a pull-to-refresh or reload), the old rows are cleared before
    // setData. On later pages the existing rows are left in place.
    private val callback: (Boolean, String, MutableList<MaterialHistoryBean>?) -> Unit = { success, errMsg, data ->

        if (success) {
            loading_view?.dismiss()
            refresh_recycler_view?.let {
                if (it.page == 0) {
                    adapter.clear()
                }
            }

            // a page holds 30 items; fewer means the last page was reached
            if ((data?.size ?: 0) < MaterialHistoryWorker.PAGE_SIZE) {
                refresh_recycler_view?.endRefreshingWithNoMoreData()
            } else {
                refresh_recycler_view?.endRefreshingWithSuccess()
            }
            adapter.setData(data ?: emptyList())

        } else {
            // The loading view is dismissed only on success, so if it is still visible no load has
            // succeeded yet and it shows errMsg with a retry. Otherwise a persistent Snackbar
            // offers the retry over the current list, without errMsg.
            if (loading_view?.visibility == View.VISIBLE) {
                loading_view?.fail(errMsg) {
                    loadData(0)
                }
            } else {
                Snackbar.make(rootView,
                        com.jaltero.ncui.R.string.click_to_retry,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(com.jaltero.ncui.R.string.click_to_retry) {
                            loadData(0)
                        }
                        .show()
            }
        }
    }

    override fun onDestroy() {
        worker.unBind()
        super.onDestroy()
    }

    private val deleteCallback: (success: Boolean, errMsg: String, data: Any?) -> Unit = { success, errMsg, _ ->
        mProgressDialog.dismiss()
        if (success) {
            ToastUtil.show(this, "删除成功")
            // Reloading from page 0 rebuilds the list without the deleted entry rather than
            // removing it from the adapter directly.
            loadData(0)
        } else {
            ToastUtil.show(this, errMsg)
        }
    }

    companion object {
        private const val EXTRA_BILL_ID = "billId"
        /**
         * If billId is null, the activity reads back 0 through the getLongExtra default.
         */
        fun newIntent(context: Context, billId: Long?): Intent {
            val intent = Intent(context, MaterialHistoryActivity::class.java)
            intent.putExtra(EXTRA_BILL_ID, billId)
            return intent
        }
    }
}

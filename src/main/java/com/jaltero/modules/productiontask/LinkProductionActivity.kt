/*
 * Shows a paged, searchable list of production entries loaded by a LinkWorker and lets the user
 * choose some to link to an order, returning RESULT_OK once the link request succeeds. onCreate
 * reads the order id and a list of string ids from the intent, wires the views, gives the adapter
 * both id lists and starts the first load. Each page comes back through mCallBack, which replaces
 * or appends the adapter's rows, keeps selectIds in step while select-all is on and ends the
 * list's refresh state.
 */
package com.jaltero.modules.productiontask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.jaltero.BaseActivity
import com.jaltero.modules.productiontask.adapter.LinkProductionAdapter
import com.jaltero.modules.productiontask.entities.ProductionBean
import com.jaltero.modules.productiontask.worker.LinkWorker
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import kotlinx.android.synthetic.main.activity_link_production.*

class LinkProductionActivity : BaseActivity() {
    // While true, every page that arrives has its ids added to selectIds, so select-all also
    // covers pages loaded after the box was checked.
    internal var mIsAllCheck: Boolean = false
    private var orderId: Long? = null
    internal val mWorker: LinkWorker by lazy { LinkWorker(this) }
    internal val mAdapter: LinkProductionAdapter by lazy { LinkProductionAdapter(this) }

    // The current choice; handed to the adapter in initData and sent to the worker by linkRequest.
    internal var selectIds: ArrayList<Long> = ArrayList()
    internal var data: ArrayList<ProductionBean> = ArrayList()
    // Filled once in onCreate from the string ids in the intent, parsed to Long.
    private val selectedIds: ArrayList<Long> = ArrayList()
    private val mCallBack: (Boolean, ArrayList<ProductionBean>?, String?) -> Unit =
            { success, list, error ->
                if (success) {
                    data = list ?: ArrayList()
                    loadingView.dismiss()

                    // Page 1 replaces the adapter data; with select-all on, selectIds is rebuilt
                    // from this page alone.
                    if (mWorker.getPageNum() == 1) {
                        if (mIsAllCheck) {
                            selectIds.clear()
                            list?.forEach { selectIds.add(it.id) }
                        }
                        mAdapter.setData(list)
                        // An empty first page shows the empty message and hides the bottom bar
                        // that holds the link action.
                        if (list == null || list.size == 0) {
                            empty_layout.visibility = View.VISIBLE
                            empty_layout.setEmptyText("暂无相关生产单")
                            rl_bottom_bar.visibility = View.GONE
                        } else {
                            empty_layout.visibility = View.GONE
                            rl_bottom_bar.visibility = View.VISIBLE
                        }
                    } else {
                        // Later pages are appended; a null list adds nothing, and the contains
                        // check keeps ids from being added twice.
                        if (list != null) {
                            if (mIsAllCheck) {
                                list.forEach {
                                    if (!selectIds.contains(it.id)) {
                                        selectIds.add(it.id)
                                    }
                                }
                            }
                            mAdapter.addData(list)
                        }
                    }

                    // A page shorter than the page size is taken as the last one, e.g. 7 rows with
                    // a page size of 20.
                    if ((list?.size ?: 0) < mWorker.getPageSize()) {
                        ncListView.endRefreshingWithNoMoreData()
                    } else {
                        ncListView.endRefreshing()
                    }
                } else {
                    data = ArrayList()
                    // On failure the message is shown with a retry that restarts loading through
                    // refresh.
                    loadingView.fail(error!!) {
                        ncListView.beginRefreshing()
                        mWorker.refresh()
                    }
                }
            }

    private val mLinkCallback: (Boolean, Any?, String?) -> Unit = { success, _, error ->
        if (success) {
            setResult(RESULT_OK)
            finish()
        } else {
            ToastUtil.show(this@LinkProductionActivity, error)
        }
    }

    private val mCancelCallBack: (Boolean, Any?, String?) -> Unit = { success, _, error ->
        if (success) {
            linkRequest()
        } else {
            ToastUtil.show(this@LinkProductionActivity, error)
        }
    }

    companion object {
        fun newIntent(
            context: Context,
            orderId: Long?,
            ids: ArrayList<String>
        ): Intent {
            val intent = Intent(context, LinkProductionActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putStringArrayListExtra("ids", ids)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link_production)
        // A missing extra gives 0.
        orderId = intent.getLongExtra("orderId", 0)
        val ids = intent.getStringArrayListExtra("ids")
        // Each string must parse as a Long, or toLong throws here.
        ids.forEach { selectedIds.add(it.toLong()) }
        initView()
        initData()
    }

    private fun initData() {
        mAdapter.setSelectIds(selectIds)
        mAdapter.setSelectedIds(selectedIds)
        mWorker.initParam(mCallBack)
        mWorker.getProductions()
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.setTitle("关联生产单")
        toolbar.setNavigationOnClickListener { finish() }
        search_header.setQueryHint("请输入生产单号")
        search_header.setOnQueryListener { search(it) }
        cb_select.setOnCheckedChangeListener { _, isChecked -> selectAllData(isChecked) }
        bt_link.setOnClickListener { linkData() }
        ncListView.setAdapter(mAdapter)
        ncListView.setOnRefresh {
            ncListView.beginRefreshing()
            mWorker.refresh()
        }
        ncListView.setOnLoadData { mWorker.loadData() }
    }

    private fun linkData() {
        linkRequest()
    }

    private fun linkRequest() {
        mWorker.LinkProduction(orderId, selectIds, mLinkCallback)
    }

    private fun selectAllData(checked: Boolean) {
        // Checking fills selectIds from the rows the adapter holds now; unchecking clears every
        // choice, including ones picked one by one.
        mIsAllCheck = checked
        if (checked) {
            selectIds.clear()
            for (production in mAdapter.getMListData()) {
                selectIds.add(production.id)
            }
        } else {
            selectIds.clear()
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun search(it: String?) {
        // The search text is stored in the worker before refresh, so the reload uses it.
        mWorker.setearchNumber(it)
        ncListView.beginRefreshing()
        mWorker.refresh()
    }

    override fun onDestroy() {
        mWorker.cancel()
        super.onDestroy()
    }
}

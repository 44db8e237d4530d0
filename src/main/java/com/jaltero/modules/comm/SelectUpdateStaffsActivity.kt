/*
 * Lets the user pick one staff member from an indexed, searchable list and returns that choice to
 * the caller as an activity result. The staff come from one of two places. When noGroupId is set
 * they arrive through the intent. Otherwise a StaffWorker is bound with a group id and filter ids,
 * and its callback fills the index adapter and toggles the empty text and the index side bar.
 * Searches go through the same worker but land in a separate result adapter. Both adapters share
 * the preselected staff id and send taps to onItemClick, which returns the chosen Staff and
 * finishes.
 */
package com.jaltero.modules.comm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.jaltero.bean.Staff
import com.jaltero.modules.comm.adapters.StaffsAdapter
import com.jaltero.modules.comm.adapters.StaffsResultAdapter
import com.jaltero.modules.comm.workers.StaffWorker
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.IndexSection.IndexRecyclerView
import com.jaltero.widgets.RefreshRecyclerView

class SelectUpdateStaffsActivity : IndexSearchActivity(), StaffsAdapter.OnAdapterItemActionListener {
    private val worker by lazy { StaffWorker(this) }
    internal val adapter by lazy { StaffsAdapter(this) }
    private val resultAdapter by lazy { StaffsResultAdapter(this) }

    /**
     * Callback for full list loads. On success it calls onSuccess and replaces the adapter data,
     * and a null or empty list shows the empty text and hides the side bar. On failure it only
     * toasts the message and leaves the current list untouched.
     */
    private val staffsCb = { success: Boolean, message: String?, staffs: List<Staff>? ->
        if (success) {
            onSuccess()
            adapter.setData(staffs)
            if (staffs.isNullOrEmpty()) {
                showEmptyText("没有符合条件报工人")
                hideIndexSideBar()
            } else {
                hideEmptyText()
                showIndexSideBar()
            }
        } else {
            ToastUtil.show(this, message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.title = "报工人"
        // Missing extras fall back to 0 and false.
        val groupId = intent.getLongExtra("groupId", 0)
        val selectId = intent.getLongExtra("selectStaffId", 0)
        val dataBundle = intent.getBundleExtra("dataBundle")
        val isQc = intent.getBooleanExtra("isQc", false)
        val noGroupId = intent.getBooleanExtra("noGroupId", false)

        adapter.selectStaffId = selectId
        adapter.listener = this
        resultAdapter.listener = this
        resultAdapter.selectStaffId = selectId

        // This path uses the list the caller supplied. Pull-to-refresh is disabled because there
        // is no worker load to repeat, and the list is also stored on the worker, which
        // beginSearch queries.
        if (noGroupId) {
            onSuccess()
            val availableOperator = intent.getParcelableArrayListExtra<Staff>("availableOperators")
            findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).setRefreshEnable(false)
            adapter.setData(availableOperator)
            worker.staffList = availableOperator
            // isEmpty is called without a null check, so this path requires the availableOperators
            // extra to be present.
            if (availableOperator.isEmpty()) {
                showEmptyText("没有符合条件报工人")
                hideIndexSideBar()
            } else {
                hideEmptyText()
                showIndexSideBar()
            }
        } else {
            // Loading happens only when a dataBundle extra exists. The first newIntent always adds
            // one, possibly empty, so filterIds may be null here.
            if (dataBundle != null) {
                val filterIds = dataBundle.getLongArray("filterIds")
                worker.bind(groupId, filterIds, staffsCb)
                worker.loadData(isQc)
            }
        }
    }

    override fun onDestroy() {
        // Releases the binding made in onCreate before the superclass teardown.
        worker.unBind()
        super.onDestroy()
    }

    override fun onItemClick(value: Staff) {
        val intent = Intent()
        intent.putExtra("staff", value)
        // Sends back the userData bundle the caller passed to newIntent; it is null when none was
        // given.
        intent.putExtra("userData", this.intent.getBundleExtra("userData"))
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onInitSearchResult(recyclerView: RecyclerView) {
        recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .sizeResId(R.dimen.line)
                .colorResId(R.color.line)
                .build())
        recyclerView.adapter = resultAdapter
    }

    override fun onInitIndexList(recyclerView: IndexRecyclerView) {
        // Pull-to-refresh reloads through worker.loadData() called without an argument.
        recyclerView.setOnRefresh {
            worker.loadData()
        }
        recyclerView.setAdapter(adapter)
    }

    override fun beginSearch(query: String?) {
        worker.search(query, resultCb)
    }

    /**
     * Callback for search results. It mirrors staffsCb but fills resultAdapter, and it only
     * toggles the empty text, showing "无结果" when the list is null or empty.
     */
    private val resultCb = { success: Boolean, message: String?, staffs: List<Staff>? ->
        if (success) {
            resultAdapter.setData(staffs)
            if (staffs.isNullOrEmpty()) {
                showEmptyText("无结果")
            } else {
                hideEmptyText()
            }
        } else {
            ToastUtil.show(this, message)
        }

    }

    companion object {
        /**
         * The dataBundle extra is always attached, even when it is empty, and that is what sends
         * onCreate down the worker path. filterIds are stored only when groupId is null; when a
         * group id is given they are dropped.
         */
        fun newIntent(context: Context, groupId: Long?, selectStaffId: Long?, isQc: Boolean, filterIds: List<Long>? = null, userData: Bundle? = null): Intent {
            val intent = Intent(context, SelectUpdateStaffsActivity::class.java).apply {
                putExtra("groupId", groupId)
                putExtra("selectStaffId", selectStaffId)
                putExtra("isQc", isQc)
                if (userData != null) {
                    putExtra("userData", userData)
                }
            }
            val dataBundle = Bundle()
            if (groupId == null) {
                if (filterIds != null) {
                    dataBundle.putLongArray("filterIds", filterIds.toLongArray())
                }
            }
            return intent.apply {
                putExtra("dataBundle", dataBundle)
            }
        }

        /**
         * Launch variant for a preset list. It sets no group id, selection or dataBundle extras,
         * so onCreate shows this list only when noGroupId is true.
         */
        fun newIntent(context: Context, availableOperator: ArrayList<Staff>, noGroupId: Boolean): Intent {
            val intent = Intent(context, SelectUpdateStaffsActivity::class.java)
            intent.putParcelableArrayListExtra("availableOperators", availableOperator)
            intent.putExtra("noGroupId", noGroupId)
            return intent
        }
    }
}

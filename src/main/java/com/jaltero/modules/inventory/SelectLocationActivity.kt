/*
 * Shows the warehouses returned by InventoryTaskWorker in a list that cannot be refreshed, and
 * also lets the user type a batch number to send back to the caller. onCreate reads the "key"
 * extra, builds the toolbar, worker and adapter, then attaches the adapter and starts the load.
 * The load's callback either fills the list or shows a failure on the loading page. The menu's
 * new_order item appears only when SystemConfigHelper.customerizedBatchNumber is set; it opens
 * BatchEditDialog and ends the activity with RESULT_OK.
 */
package com.jaltero.modules.inventory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import com.jaltero.BaseActivity
import com.jaltero.bean.Production
import com.jaltero.bean.StockBatchItem
import com.jaltero.bean.Warehouse
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inventory.adapters.WarehouseListAdapter
import com.jaltero.modules.inventory.workers.InventoryTaskWorker
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.newcorepro.R
import com.jaltero.widgets.BatchEditDialog
import com.jaltero.widgets.RefreshRecyclerView

class SelectLocationActivity : BaseActivity(), WarehouseListAdapter.OnWarehouseClickListener {
    private lateinit var worker: InventoryTaskWorker
    private lateinit var adapter: WarehouseListAdapter
    private var selectedProduction: Production? = null
    private var key: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.inventory_select_batch_activity)
        // initView must run before initData because worker and adapter are lateinit and are first
        // assigned in initView, so the reverse order would throw on first access.
        getParem()
        initView()
        initData()
    }

    private fun getParem() {
        // A missing intent or extra leaves key empty, and it is passed back unchanged in the
        // result.
        key = intent?.getStringExtra("key") ?: ""
    }

    private fun initData() {
        findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        worker.loadWareHouse(2, callback)
    }

    private fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = "选择仓库"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).setRefreshEnable(false)
        worker = InventoryTaskWorker(this)
        adapter = WarehouseListAdapter(this)
        adapter.listener = this
    }

    /**
     * On success with a null list, only the loading view is dismissed and the adapter keeps its
     * old rows. A non-null list replaces those rows and marks the list as having no more data. On
     * failure, the given message is shown, or a fixed fallback text if the message is null.
     */
    private val callback: (Boolean, String?, List<Warehouse>?) -> Unit = { isSuccess, msg, list ->
        if (isSuccess) {
            findViewById<LoadingPage>(R.id.loading_view).dismiss()
            list?.run {
                adapter.clear()
                findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView).endRefreshingWithNoMoreData()
                adapter.addAll(this as MutableList<Warehouse>)
            }
        } else {
            findViewById<LoadingPage>(R.id.loading_view).fail(msg
                ?: "获取仓库信息失败", {})
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_procurement, menu)
        menu?.findItem(R.id.new_order)?.isVisible = SystemConfigHelper.customerizedBatchNumber
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.search -> {
            }
            R.id.new_order -> {
                // The entered name becomes a StockBatchItem with type 1, returned under
                // "selectItem" together with the key read when the activity started.
                BatchEditDialog.showDialog(self as Context, object : BatchEditDialog.OnEditListener {
                    override fun onEdit(batchName: String) {
                        val stockBatchItem = StockBatchItem()
                        stockBatchItem.number = batchName
                        stockBatchItem.type = 1
                        val intent = Intent()
                        intent.putExtra("selectItem", stockBatchItem as Parcelable)
                        intent.putExtra("key", key)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                })
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onItemClick(value: Warehouse) {
    }

}

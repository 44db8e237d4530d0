/*
 * Lets the user pick a stock batch from a paged, pull-to-refresh list and returns the choice to
 * the caller as an activity result. onCreate reads the launch extras, builds the worker and
 * adapter, then requests page 0. The worker reports each page through callback, which fills the
 * adapter. A batch can be chosen by tapping a row, through a search screen, or (when the
 * customized-batch-number setting allows) by typing a new batch number. Each of these ends the
 * same way: a result intent carrying the item plus key, isQualified, taskIndex and childIndex.
 */
package com.jaltero.modules.inventory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import com.jaltero.BaseActivity
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inventory.adapters.BatchAdapter
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.StockBatchItem
import com.jaltero.modules.inventory.workers.SelectBatchWorker
import com.jaltero.newcorepro.R
import com.jaltero.widgets.BatchEditDialog
import kotlinx.android.synthetic.main.inventory_select_batch_activity.*

class SelectBatchActivity : BaseActivity(), BatchAdapter.OnItemClickListener {

    // Null means the caller passed no batch filter; getParam maps the -1 default to null.
    private var batchId: Long? = null
    private var batchNumber: String? = null
    private var itemId: String? = null
    private var warehouseId: Long? = null
    private var type: Int? = null
    private var warehouseBinId: Long? = null
    // Echoed back unchanged in every result intent and never assigned here, so it stays empty.
    private var key = ""
    private var isQualified = true
    // Position indexes taken from "taskIndex" and "childIndex". They are returned with the result
    // so the caller can tell which entry the chosen batch belongs to; -1 when absent.
    private var groupIndex: Int = -1
    private var childIndex: Int = -1
    private var isInventoryOut: Boolean = false
    private lateinit var adapter: BatchAdapter
    private lateinit var worker: SelectBatchWorker

    // Receives the worker's result for one page: success flag, error message, page index and the
    // batch items (possibly null).
    private val callback: (Boolean, String?, Int, List<CustomStockBatchItem>?) -> Unit =
            { isSecuss, msg, index, customizedList ->
                if (isSecuss) {
                    loading_view.dismiss()
                    if (customizedList != null) {
                        // Page 0 is a refresh or the first load, so old rows are dropped before
                        // the new page is appended.
                        if (index == 0) {
                            adapter.clear()
                        }
                        // A page shorter than PAGE_SIZE is taken as the last one, so further
                        // load-more is switched off.
                        if (customizedList.size < SelectBatchWorker.PAGE_SIZE) {
                            refreshRecyclerView.endRefreshingWithNoMoreData()
                        } else {
                            refreshRecyclerView.endRefreshingWithSuccess()
                        }
                        adapter.addAll(customizedList)
                    } else {
                        refreshRecyclerView.endRefreshingWithSuccess()
                    }
                } else {
                    // Retry reloads the page that failed
                    loading_view.fail(msg?:"获取批次信息失败") {
                        worker.getStockBatch(index, itemId, warehouseId, type, batchId, batchNumber, warehouseBinId)
                    }
                }

            }

    // The order matters: initView creates the worker and adapter that initData uses, and getParam
    // must run first so the first request carries the filters.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.inventory_select_batch_activity)
        getParam()
        initView()
        initData()
    }

    // Reads the filters, using -1 as "absent". batchId, type and a negative warehouseId become
    // null so the worker gets no value for them.
    private fun getParam() {
        this.batchId = intent?.getLongExtra("batchId", -1)
        if (batchId != null && batchId == -1L) {
            batchId = null
        }
        this.type = intent?.getIntExtra("type", -1)
        if (type != null && type == -1) {
            type = null
        }
        this.groupIndex = intent?.getIntExtra("taskIndex", -1)?:-1
        this.childIndex = intent?.getIntExtra("childIndex", -1)?:-1
        this.isQualified = intent?.getBooleanExtra("isQualified", true)?:true
        this.itemId = intent?.getStringExtra("rootItemId")
        this.warehouseId = intent?.getLongExtra("warehouseId", -1)
        this.warehouseBinId = intent?.getLongExtra("warehouseBinId", -1)
        this.isInventoryOut = intent?.getBooleanExtra("isInventoryOut", false)?:false
        if (warehouseId!! < 0) {
            warehouseId = null
        }
    }

    private fun initData() {
        // The cast is needed because BatchAdapter is declared with its own holder type.
        refreshRecyclerView.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        refreshRecyclerView.setOnRefresh {
            worker.getStockBatch(0, itemId, warehouseId, type, batchId,batchNumber, warehouseBinId)
        }.setOnLoadData {
            // it is the page index supplied by the list's load-more trigger.
            worker.getStockBatch(it, itemId, warehouseId, type, batchId,batchNumber, warehouseBinId)
        }
        worker.getStockBatch(0, itemId, warehouseId, type, batchId,batchNumber, warehouseBinId)
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        worker = SelectBatchWorker(this)
        worker.bind(callback)
        adapter = BatchAdapter(this)
        adapter.listener = this
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_procurement, menu)
        // "New batch" is offered only when customized batch numbers are enabled and the screen is
        // not used for stock going out.
        menu?.findItem(R.id.new_order)?.isVisible = SystemConfigHelper.customerizedBatchNumber && !isInventoryOut
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == com.minovia.nccomponents.R.id.search) {
            startActivityForResult(InventoryBatchSearchActivity.newInstance(this, type, batchId), CODE_SEARCH_BATCH)
        }else if (item?.itemId == R.id.new_order) {
            // The dialog passes back the typed batch number. It is wrapped in an otherwise empty
            // StockBatchItem and returned just like a picked row.
            BatchEditDialog.showDialog(self) {
                val intent = Intent()
                intent.putExtra("selectItem", CustomStockBatchItem(StockBatchItem(null, it, null, null, null, null), 1))
                intent.putExtra("key", key)
                intent.putExtra("isQualified", isQualified)
                intent.putExtra("taskIndex", groupIndex)
                intent.putExtra("childIndex", childIndex)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    // Tapping a row returns it at once. Keep these five extras in step with the other two result
    // paths.
    override fun onItemClick(value: CustomStockBatchItem) {
        val intent = Intent()
        intent.putExtra("selectItem", value)
        intent.putExtra("key", key)
        intent.putExtra("isQualified", isQualified)
        intent.putExtra("taskIndex", groupIndex)
        intent.putExtra("childIndex", childIndex)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // Forwards the batch picked on the search screen as this screen's own result, so the caller
    // sees the same shape whichever path was used. A cancelled search leaves this screen open.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CODE_SEARCH_BATCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val selectItem:CustomStockBatchItem? = data.getParcelableExtra("selectItem")
                val intent = Intent()
                intent.putExtra("selectItem", selectItem)
                intent.putExtra("key", key)
                intent.putExtra("isQualified", isQualified)
                intent.putExtra("taskIndex", groupIndex)
                intent.putExtra("childIndex", childIndex)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Unbinding before destruction stops later worker replies from reaching callback, which
        // touches views.
        worker.unBind()
        super.onDestroy()
    }

    companion object {
        const val CODE_SEARCH_BATCH = 0
        const val TYPE_MATERAIL_RETURN = 2
        const val TYPE_SALE_RETURN = 3
        const val TYPE_PURCHASE_RETURN = 4
        /**
         * Builds the launch intent. Its keys must match the ones getParam reads, and the item id
         * is stored under "rootItemId".
         */
        fun newIntent(context: Context, type: Int? = null, batchId: Long? = null, taskIndex: Int? = null, childIndex: Int? = null, isQualified: Boolean? = null, itemId: String? = null, warehouseId:Long? = null, isInventoryOut: Boolean = false, warehouseBinId:Long? = null): Intent {
            val intent = Intent(context, SelectBatchActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("batchId", batchId)
            intent.putExtra("taskIndex", taskIndex)
            intent.putExtra("childIndex", childIndex)
            intent.putExtra("isQualified", isQualified)
            intent.putExtra("rootItemId", itemId)//root 物料ID
            intent.putExtra("warehouseId", warehouseId)
            intent.putExtra("isInventoryOut", isInventoryOut)
            intent.putExtra("warehouseBinId", warehouseBinId)
            return intent
        }
    }
}

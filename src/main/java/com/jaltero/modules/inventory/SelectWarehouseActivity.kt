/*
 * Lets the user pick a warehouse and, optionally, one of its locations, then returns the choice to
 * the caller as an activity result. On creation it reads the launch extras, wires the cancel and
 * confirm buttons and the two lists, and subscribes to the worker's warehouse stream, which fills
 * the left list on success. Tapping a warehouse stores it in mSelectedWarehouse and installs a new
 * location adapter on the right list and in mTextWatcher, so the search box filters whichever
 * warehouse is current. Confirm copies the chosen location onto the warehouse and sends it back
 * along with the launch extras.
 */
package com.jaltero.modules.inventory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.widget.EditText
import android.widget.TextView
import com.jaltero.api.Status
import com.jaltero.bean.Warehouse
import com.jaltero.bean.WarehouseLocation
import com.jaltero.modules.inventory.entities.StockTaskListItemBean
import com.jaltero.modules.inventory.workers.InventoryTaskWorker
import com.jaltero.ncui.activity.BaseActivity
import com.jaltero.ncui.adapters.CheckableAdapter
import com.jaltero.ncui.adapters.CheckableData
import com.jaltero.ncui.adapters.SimpleAdapter
import com.jaltero.ncui.adapters.TextWatcherAdapter
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R
import java.math.BigDecimal

class SelectWarehouseActivity : BaseActivity() {
    companion object {
        /**
         * Message code for InnerTextWatcher's handler; at most one pending message of this kind
         * holds the latest query not yet applied.
         */
        const val MSG_DELAY_QUERY = 1111
    }

    private val SELECT_INOUT_SINGLE_WAREHOUSE_REQUEST = 1222
    val MOVE_STOCK_REQUEST = 12343
    val SELECT_INOUT_REQUEST = 1
    val SELECT_INOUT_REQUEST2 = 11111
    private var checkWarehouseBin: Boolean = false
    private var selectedTask: StockTaskListItemBean? = null
    private var productionItemId: String? = null
    private var productionId: Long? = null
    private var taskType: Int = 0
    private var quantity: BigDecimal = BigDecimal(0)
    private var isQualified: Boolean = true
    /**
     * Both indexes stay -1 when the caller passes none, and are returned unchanged in the result.
     */
    private var groupIndex = -1
    private var childIndex = -1

    private lateinit var worker: InventoryTaskWorker

    internal lateinit var mWarehouseAdapter: SimpleAdapter<Warehouse>

    /**
     * Selection state shared with WarehouseClickListener and WarehouseLocationClickListener and
     * read by selectWarehouse; choosing a new warehouse resets the location to null.
     */
    internal var mSelectedWarehouse: Warehouse? = null
    internal var mSelectedWarehouseLocation: CheckableData<WarehouseLocation>? = null
    internal val mTextWatcher = InnerTextWatcher()

    /**
     * Debounces search input: each edit replaces any pending query, so filtering runs only after
     * 500 ms without further typing, while clearing the box filters at once.
     */
    inner class InnerTextWatcher : TextWatcherAdapter() {
        // Filters the locations once typing has paused
        private val mDelayQueryHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_DELAY_QUERY) {
                    updateItemsVisibility(msg.obj as? String)
                }
            }
        }

        // Null until a warehouse is tapped; while null, text changes are ignored.
        private var backendAdapter: CheckableAdapter<WarehouseLocation>? = null

        fun updateAdapter(adapter: CheckableAdapter<WarehouseLocation>) {
            backendAdapter = adapter
        }

        // Shows only locations whose name contains the query, ignoring case, and shows all of them
        // for a null or empty query. Only rows whose visibility flips are notified, e.g. the query
        // "a" over "A1", "B2" hides just "B2" and notifies only index 1.
        internal fun updateItemsVisibility(query: String?) {
            val adapter = backendAdapter ?: return

            val size = adapter.itemCount
            for (index in 0 until size) {
                val wrapperItem = adapter.getWrapperItem(index) ?: continue
                if (!query.isNullOrEmpty()) {
                    if (!wrapperItem.backend.name.toLowerCase().contains(query!!.toLowerCase())) {
                        if (wrapperItem.visible) {
                            wrapperItem.visible = false
                            adapter.notifyItemChanged(index)
                        }
                        continue
                    }
                }
                if (!wrapperItem.visible) {
                    wrapperItem.visible = true
                    adapter.notifyItemChanged(index)
                }
            }
        }

        override fun afterTextChanged(newText: Editable?) {
            if (backendAdapter == null) {
                return
            }
            if (newText.isNullOrEmpty()) {
                // Drop any pending delayed query so it cannot hide rows again after the list has
                // been reset.
                mDelayQueryHandler.removeMessages(MSG_DELAY_QUERY)
                updateItemsVisibility("")
                return
            }
            if (mDelayQueryHandler.hasMessages(MSG_DELAY_QUERY)) {
                mDelayQueryHandler.removeMessages(MSG_DELAY_QUERY)
            }
            mDelayQueryHandler.sendMessageDelayed(
                Message.obtain(mDelayQueryHandler, MSG_DELAY_QUERY, newText.toString()), 500)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        autoCloseImeEnable = true
        setContentView(R.layout.activity_choose_warehouse)

        getParam()

        setupViews()

        setupWorker()
    }

    private fun setupViews() {

        findViewById<TextView>(R.id.cancel).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        findViewById<TextView>(R.id.confirm).setOnClickListener {
            selectWarehouse()
        }

        findViewById<RecyclerView>(R.id.leftList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.leftList)
            .addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.rightList).layoutManager = LinearLayoutManager(this)
        findViewById<EditText>(R.id.searchView).addTextChangedListener(mTextWatcher)

        // The left list stays empty until the worker delivers warehouses.
        mWarehouseAdapter = SimpleAdapter(R.layout.item_warehouse, WarehouseBindViewCallback(this))
        findViewById<RecyclerView>(R.id.leftList).adapter = mWarehouseAdapter
    }

    private fun selectWarehouse() {
        val selectedWarehouse = mSelectedWarehouse
        // With no warehouse chosen, confirm behaves like cancel and returns RESULT_CANCELED.
        if(selectedWarehouse == null){
            findViewById<TextView>(R.id.cancel).callOnClick()
            return
        }
        // A location is required only when the caller asked for the check and this warehouse has
        // bins opened; otherwise the toast is skipped.
        if (checkWarehouseBin && selectedWarehouse.isWarehouseBinOpened!! && mSelectedWarehouseLocation == null) {
            showToast(baseContext, "请选择仓库下相应库位")
            return
        }
        // Null when no location was picked, which also clears any location already set on this
        // warehouse object.
        selectedWarehouse.selectedWarehouseLocation = mSelectedWarehouseLocation?.backend
        finishOrNext(selectedWarehouse)
    }

    private fun setupWorker() {
        worker = InventoryTaskWorker(this)
        // Only SUCCESS results reach the list; any other status leaves it unchanged.
        worker.warehousesObservable.subscribe {
            when (it.status) {
                Status.SUCCESS -> mWarehouseAdapter.submitList(it.data)
                else -> {}
            }
        }
        worker.fetchWarehouses(2)
    }

    /**
     * For MOVE_STOCK_REQUEST and SELECT_INOUT_SINGLE_WAREHOUSE_REQUEST this screen closes whatever
     * the outcome, passing on only RESULT_OK; for the two SELECT_INOUT requests it closes only on
     * RESULT_OK and otherwise stays open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == MOVE_STOCK_REQUEST || requestCode == SELECT_INOUT_SINGLE_WAREHOUSE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
            }
            finish()
        } else if (requestCode == SELECT_INOUT_REQUEST || requestCode == SELECT_INOUT_REQUEST2) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun getParam() {
        // Missing extras keep the defaults: no bin check, qualified, indexes of -1, and a zero
        // quantity unless a "quantity" extra is present.
        checkWarehouseBin = intent?.getBooleanExtra("checkWarehouseBin", false) ?: false
        selectedTask = intent?.getParcelableExtra("selectedTask")
        productionItemId = intent.getStringExtra("rootItemId")
        taskType = intent.getIntExtra("taskType", 0)
        intent.getSerializableExtra("quantity")?.let { quantity = it as BigDecimal }
        isQualified = intent.getBooleanExtra("isQualified", true)
        groupIndex = intent.getIntExtra("taskIndex", -1)
        childIndex = intent.getIntExtra("childIndex", -1)
    }

    /**
     * The task index read from "taskIndex" is sent back under the key "groupIndex".
     */
    private fun finishOrNext(warehouse: Warehouse) {
        val intent = Intent()
        intent.putExtra("warehouse", warehouse)
        intent.putExtra("rootItemId", productionItemId)
        intent.putExtra("productionId", productionId)
        intent.putExtra("selectedTask", selectedTask)
        intent.putExtra("isQualified", isQualified)
        intent.putExtra("groupIndex", groupIndex)
        intent.putExtra("childIndex", childIndex)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}

/*
 * Moves a quantity of one product between warehouses and between qualified and unqualified stock.
 * onCreate reads the "inventory" extra and fills the product header. The toggle buttons set the
 * source and destination quality types, and the optional batch picker returns its choice through
 * onActivityResult. The commit menu item checks the fields in order, serializes a single TransItem
 * list to JSON and sends it with apiService().moveWarehouse. The subscription goes into
 * mDisposables, which onDestroy clears. Launch the screen through a newIntent overload so that the
 * extra exists, because onCreate dereferences it with !!.
 */
package com.jaltero.inventory.manage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.jaltero.activity.stocktask.SelectGroupStockOutActivity
import com.google.gson.reflect.TypeToken
import com.jaltero.inventory.R
import com.jaltero.inventory.manage.api.apiService
import com.jaltero.inventory.manage.model.InventoryDetailData
import com.jaltero.inventory.manage.model.ProductInventoryInfo
import com.jaltero.inventory.manage.model.StockBatchItem
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.RxSchedulers
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.input.NCNumberView
import com.jaltero.ncui.utils.showToast
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.md_inventory_activity_move_stock.*

class StockMoveActivity : AppCompatActivity() {

    // Batches returned by the picker, or null when none were chosen. On commit only the id of
    // element 0 is sent.
    private var mStockBatchItems: java.util.ArrayList<StockBatchItem>? = null
    private var mInventory: ProductInventoryInfo? = null
    // Nothing in this class assigns either warehouse id. Commit is refused while either one is
    // null, and the source id is also passed to the batch picker as "warehouseId".
    var mOutWarehouseId: Long? = null
    var mInWarehouseId: Long? = null
    // Holds QUALIFIED_TYPE (1) or UNQUALIFIED_TYPE (2) and is kept in step with the selected state
    // of the matching button pair. Both types start as qualified, which matches the buttons
    // selected in onCreate.
    private var mInType: Int = QUALIFIED_TYPE
    private var mOutType: Int = QUALIFIED_TYPE
    // Updated by the num_layout change listener. A value of 0.0 blocks commit.
    private var mMoveNumber: Double = 0.0
    private var mOutWarehouseBinId: Long? = null
    private var mInWarehouseBinId: Long? = null
    // Holds the network subscription so that onDestroy can dispose it.
    private var mDisposables = CompositeDisposable()

    companion object {
        // Must match the check in onActivityResult.
        private var SELECT_BATCH_REQUEST = 1
        private var QUALIFIED_TYPE = 1
        private var UNQUALIFIED_TYPE = 2

        fun newIntent(context: Context, inventoryInfo: ProductInventoryInfo): Intent {
            val intent = Intent(context, StockMoveActivity::class.java)
            intent.putExtra("inventory", inventoryInfo)
            return intent
        }

        // Copies the qualified quantity, the unqualified quantity and the product from the detail.
        // The remaining ProductInventoryInfo constructor parameters keep their defaults.
        fun newIntent(context: Context, detail: InventoryDetailData): Intent {
            val intent = Intent(context, StockMoveActivity::class.java)
            val info = ProductInventoryInfo(detail.qualifiedQuantity, detail.unQualifiedQuantity, product = detail.product)
            intent.putExtra("inventory", info)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.md_inventory_activity_move_stock)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        mInventory = intent.getParcelableExtra<ProductInventoryInfo>("inventory")

        out_qualified_btn.isSelected = true
        in_qualified_btn.isSelected = true
        // Set directly so that the field matches the 1.0 shown in the view even if no change is
        // reported.
        mMoveNumber = 1.0
        // The number of allowed decimal places comes from the system configuration.
        num_layout.setDecimalLimit(SystemConfigHelper.lengthOfQuantity)
        num_layout.setNumber(1.0)
        num_layout.setOnChangeListener { number -> mMoveNumber = number }
        val item = mInventory!!.product
        item_title.text = item.name
        item_code.text = item.code
        unit.text = item.unit

        // Joins the attribute values with " | " and adds no separator after the last index. For
        // example, the values Red and XL give "Red | XL".
        val builder = StringBuilder()
        if (item.attributes.isNotEmpty()) {
            item.attributes.values.withIndex().forEach { indexedValue ->
                builder.append(indexedValue.value)
                if (indexedValue.index < item.attributes.values.size - 1) {
                    builder.append(" | ")
                }
            }
        }
        // An empty result hides the attribute row instead of showing a blank line.
        if (builder.isNotEmpty()) {
            item_attributes.visibility = View.VISIBLE
            item_attributes.text = builder.toString()
        } else {
            item_attributes.visibility = View.GONE
        }

        item_batch.visibility = View.GONE

        initClickEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes the in-flight request, so its callbacks do not run against a finished
        // activity.
        mDisposables.clear()
    }

    private fun initClickEvent() {
        // Sends the product id, root item id, source warehouse and unit to the picker. The current
        // selection is added as "batchList" only when it has entries.
        item_batch.setOnClickListener {
            val intent = Intent(this, SelectGroupStockOutActivity::class.java)
            intent.putExtra("itemId", mInventory?.product?.id)
            intent.putExtra("rootItemId", mInventory!!.product.rootItemId)
            intent.putExtra("warehouseId", mOutWarehouseId)
            intent.putExtra("unit", mInventory?.product?.unit)
            if (mStockBatchItems != null && mStockBatchItems!!.isNotEmpty()) {
                intent.putParcelableArrayListExtra("batchList", mStockBatchItems)
            }
            startActivityForResult(intent, SELECT_BATCH_REQUEST)
        }
        out_warehouse.setOnClickListener(OutWarehouseClickListener(this))
        in_warehouse.setOnClickListener(InWarehouseClickListener(this))

        // Each pair of buttons behaves like a radio group: a click selects one button, deselects
        // the other and records the type.
        out_qualified_btn.setOnClickListener {
            out_qualified_btn.isSelected = true
            out_unqualified_btn.isSelected = false
            mOutType = QUALIFIED_TYPE
        }
        out_unqualified_btn.setOnClickListener {
            out_qualified_btn.isSelected = false
            out_unqualified_btn.isSelected = true
            mOutType = UNQUALIFIED_TYPE
        }
        in_qualified_btn.setOnClickListener {
            in_qualified_btn.isSelected = true
            in_unqualified_btn.isSelected = false
            mInType = QUALIFIED_TYPE
        }
        in_unqualified_btn.setOnClickListener {
            in_qualified_btn.isSelected = false
            in_unqualified_btn.isSelected = true
            mInType = UNQUALIFIED_TYPE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SELECT_BATCH_REQUEST && resultCode == Activity.RESULT_OK) {
            data?.let {
                // A null list leaves the state unchanged. An empty list resets the selection to
                // null. A non-empty list is stored, and its batch numbers are joined with commas,
                // so the numbers A1 and A2 display as "A1,A2".
                val mGroups = it.getParcelableArrayListExtra<StockBatchItem>("mGroups")
                if (mGroups != null) {
                    if (mGroups.size > 0) {
                        mStockBatchItems = mGroups
                        val builder = StringBuilder()
                        for (i in 0 until mGroups.size) {
                            builder.append(mGroups[i].number)
                            if (i < mGroups.size - 1) {
                                builder.append(",")
                            }
                        }
                        batch_text.text = builder.toString()
                    } else {
                        // Nothing selected: batches are taken first-in-first-out
                        mStockBatchItems = null
                        batch_text.text = "默认先进先出"
                    }
                }
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_commit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.commit) {
            // Checks run in this order: source warehouse, destination warehouse, same warehouse
            // with the same type, then zero quantity. For example, warehouse 5 to warehouse 5
            // passes when the source is qualified and the destination is unqualified, which moves
            // stock between quality types inside one warehouse.
            if (mOutWarehouseId == null) {
                showToast("请选择移出仓库")
                return true
            }
            if (mInWarehouseId == null) {
                showToast("请选择移入仓库")
                return true
            }
            if (mOutWarehouseId == mInWarehouseId && mInType == mOutType) {
                showToast("移出仓库与移入仓库相同")
                return true
            }
            if (mMoveNumber == 0.0) {
                Toast.makeText(this, "请输入移库数量", Toast.LENGTH_SHORT).show()
                return false
            }
            // Builds one TransItem. The local warehouse ids are never set, and stockBatchId is
            // taken from the first chosen batch only.
            val gson = Gson()
            val transferItemList = ArrayList<TransItem>()
            val item1 = TransItem()
            item1.itemId = mInventory!!.product.id
            item1.quantity = mMoveNumber
            item1.fromWarehouseId = mOutWarehouseId
            item1.fromType = mOutType
            item1.toWarehouseId = mInWarehouseId
            item1.toType = mInType
            if (mStockBatchItems != null) {
                if (mStockBatchItems!!.size > 0) {
                    item1.stockBatchId = mStockBatchItems!![0].id
                }
            }
            transferItemList.add(item1)
            // The TypeToken supplies the generic list type to Gson. The result is a JSON array
            // holding one object whose keys are the TransItem property names.
            val data = gson.toJson(transferItemList, object : TypeToken<ArrayList<TransItem>>() {}.type)
            ProgressDialog.show(this)
            // The JSON goes in the third argument and the other three are null. The progress
            // dialog is dismissed in both the success and the failure callback.
            apiService().moveWarehouse(null, null, data, null)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        ProgressDialog.dismiss()
                        showToast("移库成功")
                    }

                    override fun onFailed(code: Int, msg: String) {
                        ProgressDialog.dismiss()
                        showToast(msg)
                    }

                    // Registering the subscription here lets onDestroy cancel the request.
                    override fun onSubscribe(d: Disposable) {
                        mDisposables.add(d)
                    }

                })
        }
        return true
    }

    inner class InoutItem {
        var type: String? = null
        var warehouse: Long? = null
    }

    // Gson serializes these properties by name. A default Gson leaves null fields, such as the
    // unset local ids, out of the JSON, while quantity always appears because it defaults to 0.0.
    inner class TransItem {
        var fromWarehouseLocalId: Long? = null
        var fromWarehouseId: Long? = null
        var fromType: Int? = null
        var itemId: String? = null
        var quantity = 0.0
        var stockBatchId: Long? = null
        var toWarehouseLocalId: Long? = null
        var toWarehouseId: Long? = null
        var toType: Int? = null
    }

}

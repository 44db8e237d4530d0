/*
 * Scans codes for one product of a sales-out order until the scanned quantity reaches the required
 * count, then returns the product and warehouse ids to the caller. newIntent turns the product and
 * warehouse into JSON extras, and onCreate parses them back before setupView fills the product
 * header and attaches the list adapter. Each decoded scan goes through onDecodeResult into
 * decodeMyProduct. There it is checked against the product code and the remaining quantity, then
 * appended as a ScannedItem and added to the running total. The confirm menu item compares that
 * total with the required count and picks RESULT_OK or RESULT_CANCELED.
 */
package com.jaltero.modules.inventory.salesout

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.google.gson.Gson
import com.jaltero.activity.BaseScanActivity
import com.jaltero.modules.inventory.salesout.entities.Product
import com.jaltero.modules.inventory.salesout.entities.Warehouse
import com.jaltero.ncbase.extensions.setNumberTextFollowConfig
import com.jaltero.ncbase.extensions.setVisibilityFollowConfig
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncui.adapters.SimpleAdapter
import com.jaltero.ncui.extensions.setAttrsText
import com.jaltero.ncui.extensions.setImage
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import kotlinx.android.synthetic.main.item_scanned_count.view.*
import kotlinx.android.synthetic.main.layout_sale_out_scan_product.view.*

class SaleOutScanActivity : BaseScanActivity() {
    companion object {
        const val DATA_WAREHOUSE_ID = "warehouse_id"
        const val EXTRA_WAREHOUSE = "warehouse"
        const val EXTRA_PRODUCT = "product"
        const val EXTRA_NEED_COUNT = "need_count"
        const val DATA_PRODUCT_ID = "product_id"

        /**
         * Builds the launch intent. Product and warehouse travel as Gson JSON strings, so both
         * types must round-trip through Gson for onCreate to restore them.
         */
        fun newIntent(activity: Activity, warehouse: Warehouse, product: Product, needCount: Double): Intent = Intent(activity, SaleOutScanActivity::class.java).also {
            val gson = Gson()
            it.putExtra(EXTRA_NEED_COUNT, needCount)
            it.putExtra(EXTRA_PRODUCT, gson.toJson(product))
            it.putExtra(EXTRA_WAREHOUSE, gson.toJson(warehouse))
        }
    }

    private lateinit var mScanProduct: Product
    private lateinit var mScanWarehouse: Warehouse
    // Required quantity taken from EXTRA_NEED_COUNT; it stays 0.0 when the extra is absent.
    private var mNeedCount: Double = 0.0
    // Running total of accepted quantities. decodeMyProduct only adds amounts that fit within
    // mNeedCount minus this value.
    private var mScannedCount: Double = 0.0
    // Serial numbers already accepted. Only the serial-number format checks this list, so only
    // those scans are rejected as repeats.
    private val mScannedCode: MutableList<String> = mutableListOf()
    // Backing list for the adapter; each accepted scan appends one entry and nothing removes
    // entries.
    private val mScannedItems: MutableList<ScannedItem> = mutableListOf()
    override fun onCreateMainView(): View {
        // setupView reads child views of mProductView, so this inflation must have happened before
        // setupView runs.
        mProductView = LayoutInflater.from(this).inflate(R.layout.layout_sale_out_scan_product, null, false)
        return mProductView
    }

    private lateinit var mProductView: View

    data class ScannedItem(val serialNumber: String, val count: Double)

    private lateinit var mAdapter: SimpleAdapter<ScannedItem>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.let {
            val productStr = it.getStringExtra(EXTRA_PRODUCT)
            val warehouseStr = it.getStringExtra(EXTRA_WAREHOUSE)
            val gson = Gson()
            // These lateinit fields are assigned here because setupView, called right after, reads
            // them.
            mScanProduct = gson.fromJson(productStr, Product::class.java)
            mScanWarehouse = gson.fromJson(warehouseStr, Warehouse::class.java)
            mNeedCount = it.getDoubleExtra(EXTRA_NEED_COUNT, 0.0)
        }
        setupView()
    }

    private fun setupView() {
        mCloseScanBtn.visibility = View.GONE
        mProductView.productInfo.text = resources.getString(R.string.product_id_and_name, mScanProduct.name, mScanProduct.code)
        mProductView.productDsp.setAttrsText(mScanProduct.attributes)
        mProductView.needCount.setNumberTextFollowConfig(mNeedCount)
        mProductView.image.setVisibilityFollowConfig()
        if (SystemConfigHelper.showImageUrl) {
            mProductView.image.setImage(mScanProduct.imageUrl)
        }
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        // Each row shows a serial number and its quantity. Rows from the two-field format keep the
        // serialNumber value that decodeMyProduct starts with.
        mAdapter = SimpleAdapter(
            R.layout.item_scanned_count,
            object : SimpleAdapter.BindViewCallback<ScannedItem> {
                override fun bindView(view: View, item: ScannedItem) {
                    view.serialNumber.text = item.serialNumber
                    view.scannedCount.setNumberTextFollowConfig(item.count)
                }
            }
        )
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
    }

    override fun onDecodeResult(content: String?, meta: String?) {
        super.onDecodeResult(content, meta)
        Log.e("InventoryBatchQR", content + "::" + meta)
        content ?: return
        // Removes all whitespace, so " A1 | 2 " becomes "A1|2" and spacing cannot break field
        // matching. Content made only of whitespace is then ignored.
        val finalResult = content.replace("\\s+".toRegex(), "")
        if (finalResult.isEmpty()) return
        decodeMyProduct(finalResult)
    }

    private fun decodeMyProduct(result: String) {
        // Once the total equals the need, every further scan is refused with a toast.
        if (mNeedCount == mScannedCount) {
            ToastUtil.show(this, "\u626b\u63cf\u6570\u91cf\u5df2\u8fbe\u9700\u6c42\u6570")
            return
        }
        var serialNumber = ""
        var count = "0"
        var itemCode = ""
        // Splits on the pipe character and drops trailing empty fields, so "A1|2|" yields two
        // fields.
        val fields = result.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Format is product code, then quantity.
        if (fields.size == 2) {// 无序列号产品
            count = fields[1]
            if (fields[0] != mScanProduct.code) {
                ToastUtil.show(this, "\u6240\u626b\u63cf\u7684\u4ea7\u54c1\u4e0d\u5339\u914d")
                return
            }
            // Parses once only to validate. A non-numeric quantity shows a toast and records
            // nothing.
            try {
                count.toDouble()
            } catch (ignore: Exception) {
                Toast.makeText(this, "\u4e8c\u7ef4\u7801\u683c\u5f0f\u9519\u8bef\uff0c\u65e0\u6cd5\u8bc6\u522b\u6570\u91cf", Toast.LENGTH_LONG).show()
                return
            }

            // Example: need 10 with 7 scanned leaves 3, so a quantity of 5 is refused while 2 is
            // accepted.
            if (count.toDouble() > mNeedCount - mScannedCount) {
                Toast.makeText(this, "\u626b\u7801\u6570\u5927\u4e8e\u5f85\u53d1\u8d27\u6570", Toast.LENGTH_LONG).show()
                return
            }

        } else if (fields.size >= 4) {// 有序列号产品
            // Format is serial number, numeric type, product code, quantity. Fields after the
            // fourth are ignored.
            serialNumber = fields[0]
            val itemType = fields[1].toIntOrNull() ?: run {
                Toast.makeText(this, "\u4e8c\u7ef4\u7801\u683c\u5f0f\u9519\u8bef\uff0c\u65e0\u6cd5\u8bc6\u522b", Toast.LENGTH_LONG).show()
                return
            }
            // Only type 1 takes the code and quantity from fields 2 and 3. For other types both
            // keep their initial values before the code comparison.
            if (itemType == 1) {
                itemCode = fields[2]
                count = fields[3]
            }

            if (itemCode != mScanProduct.code) {
                ToastUtil.show(this, "\u6240\u626b\u63cf\u7684\u4ea7\u54c1\u4e0d\u5339\u914d")
                return
            }

            try {
                count.toDouble()
            } catch (ignore: Exception) {
                Toast.makeText(this, "\u4e8c\u7ef4\u7801\u683c\u5f0f\u9519\u8bef\uff0c\u65e0\u6cd5\u8bc6\u522b\u6570\u91cf", Toast.LENGTH_LONG).show()
                return
            }

            if (count.toDouble() > mNeedCount - mScannedCount) {
                Toast.makeText(this, "\u626b\u7801\u6570\u5927\u4e8e\u5f85\u53d1\u8d27\u6570", Toast.LENGTH_LONG).show()
                return
            }

            // The repeat check runs after the code and quantity checks, so a serial is stored only
            // when every earlier check has passed.
            if (mScannedCode.contains(serialNumber)) {
                ToastUtil.show(this, "\u5f53\u524d\u4ea7\u54c1\u5df2\u626b\u7801")
                return
            }
            mScannedCode.add(serialNumber)
        } else {
            Toast.makeText(this, "\u4e8c\u7ef4\u7801\u683c\u5f0f\u9519\u8bef\uff0c\u65e0\u6cd5\u8bc6\u522b", Toast.LENGTH_LONG).show()
            return
        }
        // 更新数据
        val scannedCount = Math.min(if (fields.size > 1) count.toDouble() else 1.0, mNeedCount - mScannedCount)
        val item = ScannedItem(serialNumber, scannedCount)

        mScannedItems.add(item)
        // The same list instance is passed again after each append.
        mAdapter.submitList(mScannedItems)

        mScannedCount += scannedCount
        mProductView.scannedTotalCount.setNumberTextFollowConfig(mScannedCount)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_sale_out_scan, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == com.jaltero.procedure.R.id.confirm) {
            // Exact Double comparison. Any shortfall opens a dialog: the positive button leaves
            // with RESULT_CANCELED and no data, and the negative button only dismisses so scanning
            // can go on.
            if (mNeedCount != mScannedCount) {
                AlertDialog.Builder(this).setMessage("\u626b\u63cf\u6570\u91cf\u5c11\u4e8e\u9700\u6c42\u6570").setPositiveButton(com.jaltero.procedure.R.string.ensure, DialogInterface.OnClickListener { dialog, which ->
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }).setNegativeButton("\u7ee7\u7eed\u626b\u63cf", DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }).show()
            } else {
                // Full count reached: the product and warehouse ids go back under the DATA_ keys.
                val data = Intent()
                data.putExtra(DATA_PRODUCT_ID, mScanProduct.id)
                data.putExtra(DATA_WAREHOUSE_ID, mScanWarehouse.id)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
        // Returns true for every item, including items other than confirm.
        return true
    }
}

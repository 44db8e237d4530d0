/*
 * Runs a scanning screen that matches decoded codes against task lines passed in as JSON. On the
 * menu action, it submits the scanned quantities as a purchase receipt, a production receipt or a
 * sales issue. The launch intent built by newIntent carries the tasks, an optional unit map, the
 * operation type and the poly flag. getParam turns these into taskLists, and for most types it
 * splits tasks with several lines into one row per line. Each scan is parsed in decodeMyProduct
 * and added to the first matching row with room, and its QR code is kept in qrCodes;
 * showBillDialog then summarises the rows and hands the entered comment to a worker, which
 * finishes the screen with RESULT_OK on success.
 */
package com.jaltero.modules.inventory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaltero.activity.ScanQRActivity
import com.jaltero.modules.inventory.adapters.MaterailReturnBillAdapter
import com.jaltero.modules.inventory.adapters.PurchaseInPolyBillAdapter
import com.jaltero.modules.inventory.adapters.TaskScanAdapter
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.utils.isUnitBeanEmpty
import com.jaltero.modules.inventory.view.StockTaskBillDialog
import com.jaltero.modules.inventory.workers.ProductionInWorker
import com.jaltero.modules.inventory.workers.PurchaseIntoWorker
import com.jaltero.modules.inventory.workers.SalesOutWorker
import com.jaltero.newcorepro.R
import com.jaltero.toMultiUnit
import com.jaltero.util.ToastUtil
import java.math.BigDecimal

class InventoryBatchQRActivity : ScanQRActivity(){

    /**
     * Rows shown in the scan list. TaskScanAdapter holds this same list, so a change to a row's
     * scanQuantity appears after notifyDataSetChanged. Matching and the bills read only
     * childsList[0] of each row.
     */
    private val taskLists = mutableListOf<CustomTaskBean<Record>>()

    /**
     * Tasks as decoded from the intent. This is null when the extra is absent, and then taskLists
     * stays empty.
     */
    private var selectedTasks: MutableList<CustomTaskBean<Record>>? = null

    private lateinit var adapter: TaskScanAdapter

    /**
     * QR codes already seen on this screen, used only to refuse a repeated scan. Two-field scans
     * carry no QR code and are never recorded here.
     */
    private val mScanedCode = mutableListOf<String>()

    /**
     * One of the companion type codes. It chooses the title, whether tasks are split, and which
     * submission path the stock action takes.
     */
    private var mType = PURCHASE_IN

    private lateinit var purchaseInWorker: PurchaseIntoWorker

    private lateinit var productionInWorker: ProductionInWorker

    private lateinit var salesOutWorker: SalesOutWorker

    private var isPoly = false

    /**
     * Unit map from the optional unitJson extra, or null when that extra was not supplied. It is
     * given to the list adapter and to production receipt.
     */
    private var unitMap : LinkedHashMap<String, UnitMapBean>? = null

    private lateinit var billAdapter: MaterailReturnBillAdapter

    private lateinit var polyBillAdapter: PurchaseInPolyBillAdapter

    private var mStockMenuItem: MenuItem? = null

    override fun onCreateMainView(): View {
        // getParam must run before initView, because initView reads mType, unitMap and taskLists.
        val view =  super.onCreateMainView()
        getParam()
        initView()
        initEvent()
        return view
    }

    /**
     * Reads the launch extras. Gson returns null for a null JSON string, so a missing extra leaves
     * selectedTasks or unitMap null. Non-poly purchase, production receipt and sales issue get
     * split rows from initData. Poly purchase and any other type keep the tasks as received.
     */
    private fun getParam(){
        val json = intent.getStringExtra("selectedTaskJson")
        val gson = Gson()
        selectedTasks = gson.fromJson<MutableList<CustomTaskBean<Record>>>(json, object :
            TypeToken<MutableList<CustomTaskBean<Record>>>(){}.type)
        mType = intent.getIntExtra("type", PURCHASE_IN)
        isPoly = intent.getBooleanExtra("isPoly", false)
        val unitJsontoMap = intent.getStringExtra("unitJson")
        unitMap = gson.fromJson<LinkedHashMap<String, UnitMapBean>>(unitJsontoMap,object :
            TypeToken<LinkedHashMap<String, UnitMapBean>>() {}.type)
        if (mType == PURCHASE_IN && !isPoly) {
            initData()
        }else if (mType == QUALIFIED_STOCK_IN||mType == ORDER_OUT){
            initData()
        }else{
            taskLists.addAll(selectedTasks ?: mutableListOf())
        }
    }

    /**
     * Flattens tasks so that each row holds one child. A task with exactly one child is kept as it
     * is. A task with three children becomes three new beans that share the same task. A task with
     * no children is dropped.
     */
    private fun initData() {
        taskLists.clear()
        selectedTasks?.forEach { item->
            if (item.childsList.size == 1){
                taskLists.add(item)
            }else{
                item.childsList.forEach { child ->
                    val childBean = CustomTaskBean<Record>()
                    childBean.task = item.task
                    childBean.childsList.add(child)
                    taskLists.add(childBean)
                }
            }
        }
    }

    override fun onDecodeResult(result: String?, barcode: String?) {
        super.onDecodeResult(result, barcode)
        Log.e("InventoryBatchQR", "$result::$barcode")
        if (result == null) return
        // All whitespace, including inner spaces and line breaks, is removed before parsing, and a
        // payload of only whitespace is ignored.
        var content = result.replace("\\s+".toRegex(), "")
        if (content.isEmpty())
            return
        decodeMyProduct(content)
    }

    private fun decodeMyProduct(code: String) {

        //解析固定二维码
        val contents = code.split("\\|".toRegex())
        // Trailing empty fields are dropped, so "ITEM|3|" counts as two fields. Two fields are
        // item code and quantity. Four or more are QR code, flag, item code and quantity. One or
        // three fields set no item code.
        val scanInfos = contents.dropLastWhile { it.isEmpty() }.toTypedArray()
        var qrCode = ""
        var itemCode = ""
        var scanQuantity = "0"
        if (scanInfos.size == 2) {
            itemCode = scanInfos[0]
            scanQuantity = scanInfos[1]
        } else if (scanInfos.size >= 4) {
            qrCode = scanInfos[0]
            // Item code and quantity are read only when the flag is 1; otherwise the item code
            // stays empty and the quantity stays "0". A non-numeric flag counts as not 1.
            if (scanInfos[1].toIntOrNull() == 1) {
                itemCode = scanInfos[2]
                scanQuantity = scanInfos[3]
            }

            // A repeated QR code stops here. The code is added to mScanedCode before any row is
            // matched.
            if (mScanedCode.contains(qrCode)){
                ToastUtil.show(this, "当前产品已扫码")
                return
            }
            mScanedCode.add(qrCode)
        }

        // A single field leaves the quantity at 1; any longer payload uses the parsed value, and
        // non-numeric text ends the scan.
        var quantity = 1.0
        if (scanInfos.size > 1) {
            // With three fields scanQuantity is still "0", so the quantity becomes 0.0.
            quantity = scanQuantity.toDoubleOrNull() ?: return
        }

        if (taskLists.isEmpty()){
            AlertDialog.Builder(this)
                .setMessage("不包含此商品")
                .setPositiveButton(R.string.ensure) { dialog, _ -> dialog.dismiss() }.show()
            return
        }

        //目标列表是否包含此商品
        val count = taskLists.count { item ->
            item.childsList.isNotEmpty() &&
                    item.childsList[0].soreData?.item?.code == itemCode
        }
        if (count <= 0){
            AlertDialog.Builder(this)
                .setMessage("不包含此商品")
                .setPositiveButton(R.string.ensure) { dialog, _ -> dialog.dismiss() }.show()
            return
        }
        var findNum = 0
        // Rows are tried in list order, and the scan goes to the first matching row whose new
        // total still fits its qualified quantity. Example: two rows for the item have qualified
        // quantity 5, with the first at 5 and the second at 0. A scan of 1 makes 6 on the first,
        // which is refused, then 1 on the second, which is accepted. Only when the last matching
        // row also overflows is the "scan enough" toast shown.
        taskLists.forEachIndexed { index, bean ->
            //遍历有商品的子项
            if (bean.childsList.isNotEmpty()){

                val mOrderChild = bean.childsList[0]
                Log.e("ss", "${mOrderChild.soreData?.item?.code?.equals(itemCode)} $itemCode  ${mOrderChild.soreData?.item?.code}")
                if (mOrderChild.soreData?.item?.code == itemCode){
                    findNum += 1
                    val qualifiedQuantity = mOrderChild.qualifiedQuantity
                    // Running total plus this scan; a row never scanned counts from 0.
                    var currentNumber = (mOrderChild.scanQuantity ?: 0.0) + quantity
                    // 将currentNumber换算为多单位数量
                    var scanCounts = BigDecimal.valueOf(currentNumber)
                    // When the line has a unit, toMultiUnit converts the total with its two ratios
                    // before the comparison. scanQuantity still stores the unconverted total.
                    if (!isUnitBeanEmpty(mOrderChild.soreData?.unit)) {
                        val unitRatio = mOrderChild.soreData?.unit?.unitToBaseRatio
                        val baseRatio = mOrderChild.soreData?.unit?.baseToUnitRatio
                        scanCounts = toMultiUnit(scanCounts, unitRatio, baseRatio)!!
                    }
                    if (scanCounts.compareTo(qualifiedQuantity) <= 0) {
                        mOrderChild.scanQuantity = currentNumber
                        showTips(quantity)
                        // Only accepted scans that came with a QR code are kept for submission.
                        if (!TextUtils.isEmpty(qrCode)){
                            qrCodes.add(qrCode)
                        }
                        // scanIndex marks the row just updated for the adapter.
                        adapter.scanIndex = index
                        adapter.notifyDataSetChanged()
                        return
                        }else if(findNum == count){
                        ToastUtil.show(this, getString(R.string.order_scan_enough))
                        return
                    }
                }
            }
        }

        AlertDialog.Builder(this)
            .setMessage("不包含此商品")
            .setPositiveButton(R.string.ensure) { dialog, _ -> dialog.dismiss() }.show()

    }

    /**
     * QR codes of accepted scans, passed to every submission worker and cleared in initView when
     * the screen is built.
     */
    private var qrCodes = mutableListOf<String>()


    /**
     * Submits a production receipt for the bill bean. The isWip extra chooses wipInConfirm over
     * productionInNew, and both receive the comment, the QR codes and the unit map. On success the
     * screen returns RESULT_OK and finishes. On failure the worker's message is shown and the
     * screen stays open.
     */
    private fun productionIn(comment: String, taskBean: CustomTaskBean<Record>) {
        showProgressDialog()
        (if (intent.getBooleanExtra("isWip", false)) productionInWorker::wipInConfirm else productionInWorker::productionInNew)(taskBean, comment, true, qrCodes, unitMap) { flag, msg, code ->
            hideProgressDialog()
            if (flag){
                Toast.makeText(this, "入库成功", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }else{
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Non-poly purchase receipt. It submits taskLists with the collected QR codes and passes null
     * as the first argument.
     */
    private fun purchaseIn(comment: String) {
        showProgressDialog()
        purchaseInWorker.purchaseIntoNew(null, taskLists, comment, qrCodes){ flag, msg, code ->
            hideProgressDialog()
            if (flag){
                Toast.makeText(this, "入库成功", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }else{
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * On failure a fixed message is shown instead of the worker's text, and the screen stays open.
     */
    private fun salesOut(comment: String, taskBean: CustomTaskBean<Record>) {
        showProgressDialog()
        salesOutWorker.salesOut(taskBean,comment,qrCodes){ flag, msg ->
            hideProgressDialog()
            if (flag){
                Toast.makeText(this, "出库成功", Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }else{
                Toast.makeText(this, "出库失败", Toast.LENGTH_SHORT).show()

            }
        }
    }

    /**
     * Builds the summary for the current type and opens StockTaskBillDialog, whose returned text
     * goes to the submit method as the comment. Non-poly purchase and sales issue list only lines
     * with a positive scanned quantity. Poly purchase lists rows whose quantity is neither null
     * nor 0. Production receipt lists the first line of every row, scanned or not.
     */
    private fun showBillDialog() {
        if (mType == PURCHASE_IN) {
            if (!isPoly) {
                val taskBean = CustomTaskBean<Record>()
                taskLists.forEach { item ->
                    if (item.childsList.isNotEmpty()) {
                        taskBean.childsList.add(item.childsList[0])
                    }
                }
                // With rows scanned 2, 0 and never, only the first is kept. If none remain, a
                // toast is shown and no dialog opens.
                val list = taskBean.childsList.filter { it.scanQuantity ?: 0.0 > 0 }
                if (list.isEmpty()) {
                    ToastUtil.show(this, "产品不能为空")
                    return
                }
                taskBean.childsList = list.toMutableList()
                billAdapter.isScanType = true
                billAdapter.setData(taskBean)
                val dialog = StockTaskBillDialog(this, billAdapter)
                dialog.setData("采购入库清单", taskBean.childsList.size) {
                    purchaseIn(it)
                }
                dialog.show()
            } else {
                val dataList = taskLists.filter { it.childsList.isNotEmpty() &&
                        it.childsList[0].run { scanQuantity != null && scanQuantity !=0.0 } }
                polyBillAdapter.setData(dataList)
                polyBillAdapter.isScanType = true
                val dialog = StockTaskBillDialog(this, polyBillAdapter)
                dialog.setData("采购入库清单", dataList.size) {
                   batchPurchaseTaskIn(it)
                }
                dialog.show()
            }
        } else if (mType == QUALIFIED_STOCK_IN) {
            val taskBean = CustomTaskBean<Record>()
            taskLists.forEach { item->
                if (item.childsList.isNotEmpty()) {
                    taskBean.childsList.add(item.childsList[0])
                }
            }
            // The task of the first row is used for the whole bill.
            if (taskLists.isNotEmpty()) {
                taskBean.task = taskLists[0].task
            }
            billAdapter.isScanType = true
            billAdapter.setData(taskBean)
            val dialog = StockTaskBillDialog(this@InventoryBatchQRActivity, billAdapter)
            dialog.setData("生产入库清单", taskBean.childsList.size) {
                productionIn(it, taskBean)
            }
            dialog.show()
        } else if (mType == ORDER_OUT) {
            val taskBean = CustomTaskBean<Record>()
            taskLists.forEach { item->
                if (item.childsList.isNotEmpty()) {
                    // Every child is checked, although rows built by initData hold a single child.
                    item.childsList.forEach {
                        if ((it.scanQuantity?:0.0)>0.0){
                            taskBean.childsList.add(it)
                        }
                    }

                }
            }
            if (taskLists.isNotEmpty()) {
                taskBean.task = taskLists[0].task
            }
            billAdapter.isScanType = true
            billAdapter.setData(taskBean)
            val dialog = StockTaskBillDialog(this@InventoryBatchQRActivity, billAdapter)
            dialog.setData("销售出库清单", taskBean.childsList.size) {
                salesOut(it, taskBean)
            }
            dialog.show()

        }
    }

    /**
     * Result handler for poly batch storage. It hides the progress dialog, then on success sets
     * RESULT_OK and finishes, and on failure shows the worker message.
     */
    private val inCallback = {
            flag: Boolean, msg: String?, `object`: Any? ->
        hideProgressDialog()
        if (flag){
            Toast.makeText(this, "入库成功", Toast.LENGTH_SHORT).show()
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }else{
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    private fun batchPurchaseTaskIn(comments: String) {
        // Passes the whole taskLists to batchStorage along with the comment.
        purchaseInWorker.batchStorage(comments, taskLists, inCallback)
    }

    /**
     * Runs after getParam. It clears the QR codes, sets the title per type and binds the adapter
     * to the shared taskLists. It also creates the bill adapters and workers, lateinit fields that
     * scans, menu actions and onDestroy rely on.
     */
    private fun initView() {
        qrCodes.clear()
        when (mType) {
            PURCHASE_IN -> {
                supportActionBar!!.setTitle(R.string.purchase_in_title)
            }
            QUALIFIED_STOCK_IN -> {
                supportActionBar!!.setTitle(R.string.quanlify_scan_in)
            }
            ORDER_OUT -> {
                supportActionBar!!.setTitle(R.string.scan_out_title)
            }
        }


        adapter = TaskScanAdapter(this)
        adapter.mType = mType
        adapter.unitMap = unitMap
        adapter.datalist = taskLists
        mRecyclerView.adapter = adapter

        billAdapter = MaterailReturnBillAdapter(this)
        polyBillAdapter = PurchaseInPolyBillAdapter(this)

        purchaseInWorker = PurchaseIntoWorker(this)
        productionInWorker = ProductionInWorker(this)
        salesOutWorker = SalesOutWorker(this)
    }

    /**
     * The stock action is titled for issue when the type is sales issue and for receipt otherwise,
     * and the add item is hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_stock_batch_qr, menu)
        mStockMenuItem = menu?.findItem(R.id.stock_action)
        menu?.findItem(R.id.add)?.isVisible = false
        if (mType == ORDER_OUT) {
            mStockMenuItem?.setTitle(R.string.stock_out)
            mStockMenuItem?.isEnabled = true
        } else {
            mStockMenuItem?.setTitle(R.string.stock_in)
            mStockMenuItem?.isEnabled = true
        }
        return true
    }

    /**
     * The stock action opens the bill dialog for the three known types and does nothing for any
     * other. Every item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.stock_action) {
            when (mType) {
                PURCHASE_IN, QUALIFIED_STOCK_IN,ORDER_OUT -> {
                    showBillDialog()
                }
            }
        }
        return true
    }

    private fun initEvent() {
    }

    override fun onDestroy() {
        // Only the purchase worker is unbound. It was created in initView during onCreateMainView.
        purchaseInWorker.unBind()
        super.onDestroy()
    }

    /**
     * Type codes used by callers and by the list adapter.
     */
    companion object {

        const val PURCHASE_IN = 4
        const val QUALIFIED_STOCK_IN = 2
        const val ORDER_OUT = 1

        /**
         * unitJson is written only when it is not null, so without it the activity reads no unit
         * map. isPoly defaults to false.
         */
        fun newIntent(context: Context, selectedTaskJson: String, unitJson: String?, type: Int,
                      isPoly: Boolean = false): Intent {
            val intent = Intent(context, InventoryBatchQRActivity::class.java)
            intent.putExtra("selectedTaskJson", selectedTaskJson)
            if (unitJson != null) {
                intent.putExtra("unitJson", unitJson)
            }
            intent.putExtra("type", type)
            intent.putExtra("isPoly", isPoly)
            return intent
        }
    }

}

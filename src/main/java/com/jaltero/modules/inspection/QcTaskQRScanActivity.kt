/*
 * Runs a camera scan screen that checks scanned product QR codes against one item and totals their
 * quantities, then hands the result back to the caller. newIntent packs the item, earlier scanned
 * codes, an optional SN list and an optional bill number into extras. onCreateMainView must run
 * first, because it reads those extras into fields and builds taskView, and onDecodeResult relies
 * on both with non-null assertions. Each accepted scan adds a CodeSN record, raises mQuantity,
 * updates the count text and prepends an SN row. Confirm returns quantity and scannedCodes with
 * RESULT_OK.
 */
package com.jaltero.modules.inspection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.CameraScanActivity
import com.jaltero.bean.CodeSN
import com.jaltero.bean.Item
import com.jaltero.formatAttributesNew
import com.jaltero.formatDouble
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.procedure.R
import com.jaltero.util.DPUtil
import com.jaltero.util.ToastUtil

class QcTaskQRScanActivity : CameraScanActivity() {

    private var mItem: Item? = null
    /**
     * Starts at zero even when earlier codes are restored, so the returned quantity covers only
     * scans made on this screen.
     */
    private var mQuantity = 0.0
    /**
     * Holds both restored and new records; the duplicate check searches all of them.
     */
    private val mScannedCodeSN = ArrayList<CodeSN>()

    private var taskView: View? = null
    /**
     * When null, no SN filter is applied.
     */
    private var processSnItems: ArrayList<String>? = null
    /**
     * When null, the bill check is skipped.
     */
    private var billNumber: String? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_confirm, menu)
        return true
    }

    /**
     * Consumes every menu item, but only confirm sends a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.confirm) {
            val intent = Intent()
            intent.putExtra("quantity", mQuantity)
            intent.putParcelableArrayListExtra("scannedCodes", mScannedCodeSN)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        return true
    }

    override fun onDecodeResult(rawResult: String?, excuteResult: String?) {
        super.onDecodeResult(rawResult, excuteResult)


        if (rawResult.isNullOrBlank()) {
            return
        }
        val spaceRegex = "\\s+".toRegex()

        //移除空格
        var content = rawResult!!.replace(spaceRegex,"")
        //按竖线拆分，去掉末尾的空项
        var splitResult = content.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        //产品编码、数量
        var codeId = ""
        // If the split yields 1, 3 or 4 fields, none of these defaults change, so an empty pCode
        // goes to the item match below.
        var pCode = ""
        var unpackingRule = 0
        var pNumber ="0"
        var pSn = ""
        //新版二维码
        if (splitResult.size == 2){

            // This two-field form carries no codeId or SN, so the duplicate and SN checks never
            // run and the same code can be counted again.
            pCode = splitResult[0]
            pNumber = splitResult[1]
        }
        //标准二维码
        else if (splitResult.size >= 5){

            //内部编码
            codeId = splitResult[0]
            //解包规则
            unpackingRule =  splitResult[1].toIntOrNull() ?: 0
            //物料编码
            if (unpackingRule == 1){
                // With any other unpacking rule, pCode stays empty and the quantity stays "0".
                pCode = splitResult[2]
                pNumber = splitResult[3]
            }
            //加入单据判断条件
            if (splitResult.size >= 6){
                // The sixth field is compared only when the caller supplied a bill number.
                if (billNumber != null && billNumber != splitResult[5]){
                    ToastUtil.show(this!!, "该产品不属于当前生产单")
                    return
                }
            }
            pSn = splitResult[4]

            //查看扫码的产品是否已经扫过
            if (checkScanCode(codeId)){
                ToastUtil.show(this!!, "当前产品已扫码")
                return
            }

            //判断扫码的SN码是否属于派工的子项
            if (processSnItems != null && !processSnItems!!.contains(pSn)){
                ToastUtil.show(this!!, "该产品SN不在待检验列表里")
                return
            }

        }


        //判断料号
        if (pCode.equals(mItem!!.code!!.replace(spaceRegex,""), true)) {
            // Example: "2.5" gives 2.5, while "abc" gives null and nothing is recorded.
            val quantity = pNumber.toDoubleOrNull()
            if (quantity == null) {
                ToastUtil.show(this!!, "数量格式错误")
                return
            }
            val scannedCodeSN = CodeSN()
            // Stays an empty string in the two-field case, as does sn.
            scannedCodeSN.codeId = codeId
            scannedCodeSN.sn = pSn
            mScannedCodeSN.add(scannedCodeSN)

            mQuantity += quantity
            showTips(quantity)
            // Shows the running total using the configured number of quantity digits.
            taskView!!.findViewById<TextView>(com.jaltero.newcorepro.R.id.item_scanned)!!.setText("${formatDouble(mQuantity, SystemConfigHelper.lengthOfQuantity)}")
            appendSN(pSn)
        } else {
            AlertDialog.Builder(this!!)
                    .setMessage("不包含此商品")
                    .setPositiveButton(R.string.ensure) { dialog, _ -> dialog.dismiss() }
                    .show()
        }


    }

    override fun onCreateMainView(): View {
        // Must be present, since later code dereferences mItem with non-null assertions.
        mItem = intent.getParcelableExtra<Item>("item")
        supportActionBar!!.title = "扫码报工"
        val scannedSNs = intent.getParcelableArrayListExtra<CodeSN>("scannedCodes")
        processSnItems = intent.getStringArrayListExtra("processSnList")
        billNumber = intent.getStringExtra("billNumber")
        // Restored records make earlier codes count as duplicates on this screen.
        if (scannedSNs != null) {
            mScannedCodeSN.addAll(scannedSNs)
        }
        taskView = layoutInflater.inflate(com.jaltero.newcorepro.R.layout.view_scan_update, null)
        taskView!!.findViewById<TextView>(com.jaltero.newcorepro.R.id.item_title)!!.text = mItem!!.name
        taskView!!.findViewById<TextView>(com.jaltero.newcorepro.R.id.item_code)!!.text = mItem!!.code
        taskView!!.findViewById<TextView>(com.jaltero.newcorepro.R.id.item_attributes)!!.text = formatAttributesNew(this!!, mItem!!.attributes)
        taskView!!.findViewById<TextView>(com.jaltero.newcorepro.R.id.unit2)!!.text = mItem!!.unit
        return taskView!!
    }

    /**
     * 验证该二维码是否被扫过
     */
    private fun checkScanCode(codeId: String): Boolean {
        // A linear search that returns true on the first codeId equal to the scanned one.
        for (codeSN in mScannedCodeSN) {
            if (codeSN.codeId == codeId) {
                return true
            }
        }
        return false
    }

    /**
     * 追加SN码
     */
    private fun appendSN(sn: String) {
        //分割线
        val view = View(this!!)
        view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DPUtil.dpToPx(1, this!!))
        view.setBackgroundResource(com.jaltero.newcorepro.R.color.line)
        // Inserting at index 0 puts the newest entry on top; the text is then also inserted at 0,
        // so it sits above its own divider.
        taskView!!.findViewById<LinearLayout>(com.jaltero.newcorepro.R.id.sn_layout)!!.addView(view, 0)

        //追加扫码后的SN条目
        val textView = TextView(this!!)
        textView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val ph = DPUtil.dpToPx(16, this!!)
        val pv = DPUtil.dpToPx(8, this!!)
        textView.setPadding(ph, pv, ph, pv)
        textView.setBackgroundColor(Color.WHITE)
        textView.textSize = 16f
        textView.setTextColor(ContextCompat.getColor(this!!, com.jaltero.ncui.R.color.primary_text))
        textView.text = sn
        taskView!!.findViewById<LinearLayout>(com.jaltero.newcorepro.R.id.sn_layout)!!.addView(textView, 0)
    }

    companion object {
        fun newIntent(context: Context, item: Item, scannedCodes: List<CodeSN>?,processSnList: List<String>?,billNumber: String?): Intent {
            val intent = Intent(context, QcTaskQRScanActivity::class.java)
            intent.putExtra("item", item)
            if (scannedCodes != null) {
                intent.putParcelableArrayListExtra("scannedCodes", scannedCodes as ArrayList<CodeSN>)
            }
            // A null list becomes a null extra, which leaves processSnItems null and turns off SN
            // filtering.
            intent.putStringArrayListExtra("processSnList",processSnList as ArrayList<String>?)
            intent.putExtra("billNumber",billNumber)
            return intent
        }
    }
}

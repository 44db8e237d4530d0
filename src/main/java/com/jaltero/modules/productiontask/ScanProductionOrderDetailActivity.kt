/*
 * Shows one production work order, found by work order number and item code, as a header plus a
 * list of its procedure tasks. onCreate reads the two intent extras, builds the loading dialog,
 * worker, adapter and popup, then asks the worker to load. The worker's callback hides the dialog
 * and either fills the screen or shows a toast. Row buttons call back into this activity, which
 * navigates through ARouter or starts activities. The "more" button stores the row's ids in fields
 * that the shared popup's two buttons read later, and returning from the QC task screen reloads
 * the data.
 */
package com.jaltero.modules.productiontask

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.BaseActivity
import com.jaltero.formatAttributesNew
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inspection.ProcedureQcHistoryActivity
import com.jaltero.modules.inspection.ProcedureQcTaskActivity
import com.jaltero.modules.productiontask.adapter.ScanProductionOrderAdapter
import com.jaltero.modules.productiontask.entities.ScanProductionOrderBean
import com.jaltero.modules.productiontask.entities.TaskInfo
import com.jaltero.modules.productiontask.worker.ScanProductionOrderDetailWorker
import com.jaltero.newcorepro.R
import com.jaltero.util.DataFormatUtil
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.LoadingDialog
import kotlinx.android.synthetic.main.scan_production_order_detail_activity.*

import java.util.concurrent.TimeUnit

/**
 * Implements the adapter's OperateListener, so the adapter reports row button taps back to this
 * activity.
 */
class ScanProductionOrderDetailActivity : BaseActivity(), ScanProductionOrderAdapter.OperateListener {

    private lateinit var mLoadingDialog: LoadingDialog
    private lateinit var mWorker: ScanProductionOrderDetailWorker
    private lateinit var mWorkOrderNumber: String
    private lateinit var mItemCode: String
    private lateinit var mAdapter: ScanProductionOrderAdapter
    private lateinit var mPopContentView: View
    private lateinit var mPopupWindow: PopupWindow
    /**
     * Filled by setData and needed by the non-outsourced branch of onProcedureDetailBtnClick; it
     * stays null until the first successful load.
     */
    private var mProductionItemId: String? = null
    /**
     * This field and the three below it are overwritten by each onMoreOperatebtnClick, so the
     * popup always acts on the row that opened it last.
     */
    private var mProcedureSectionId: Long? = null
    private var mWorkOrderId: Long? = null
    private var mWorkOrderPtId: Long? = null
    /**
     * Zero means the last row was not outsourced; this selects both the popup label and which
     * history screen its first button opens.
     */
    private var mOutsourcingId: Long = 0
    private var mSnWorkReport: Int = 0
    private var mUnitName = ""

    /**
     * The dialog is dismissed before the branch, so it closes on success and on failure alike.
     */
    private val mCallback = fun(isSuccess: Boolean, errMsg: String, bean: ScanProductionOrderBean?) {
        mLoadingDialog.dismiss()
        if (isSuccess) {
            setData(bean)
        } else {
            ToastUtil.show(this, errMsg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scan_production_order_detail_activity)
        // The order matters: initView uses mWorkOrderNumber for the toolbar title, and initData
        // uses the lateinit dialog and worker that initView creates, which would otherwise throw.
        getParam()
        initView()
        initData()
    }

    private fun initData() {
        mLoadingDialog.show()
        mWorker.production(mWorkOrderNumber, mItemCode)
    }

    private fun setData(data: ScanProductionOrderBean?) {
        tvItemCode.text = "${data?.itemCode} | ${data?.itemName}"

        mUnitName = data?.unitName ?: ""

        val attrs = formatAttributesNew(
                this, data?.attributes, com.jaltero.ncui.R.color.mdtp_white)
        // If the formatted attribute text is blank, its view is hidden instead of left empty.
        if (attrs.isBlank()) {
            tvAttrs.visibility = View.GONE
        } else {
            tvAttrs.visibility = View.VISIBLE
            tvAttrs.text = attrs
        }

        // Only a non-null blank comment hides the view; a null comment leaves the view visible
        // with null text.
        if (data?.comments?.isBlank() == true) {
            tvComment.visibility = View.GONE
        } else {
            tvComment.visibility = View.VISIBLE
            tvComment.text = data?.comments
        }
        // The formatted plan quantity uses the configured quantity precision, and the unit name is
        // appended with no separator.
        tvQuantity.text = "${DataFormatUtil.formatDecimal(data?.planQuantity, SystemConfigHelper.lengthOfQuantity)}${data?.unitName}"
        mWorkOrderId = data?.workOrderId
        mProductionItemId = data?.itemId

        // A missing task list is shown as an empty list rather than skipped.
        mAdapter.setData(data?.taskInfo ?: emptyList())

    }

    private fun getParam() {
        mWorkOrderNumber = intent.getStringExtra("workOrderNumber")
        mItemCode = intent.getStringExtra("itemCode")
    }

    private fun initView() {
        mLoadingDialog = LoadingDialog(this)
        setSupportActionBar(toolbar)
        toolbar.title = mWorkOrderNumber
        toolbar.setNavigationOnClickListener {
            finish()
        }

        mWorker = ScanProductionOrderDetailWorker(this)
        // The callback has to be attached before initData starts the first load.
        mWorker.onCallback = mCallback

        mAdapter = ScanProductionOrderAdapter(this)
        mAdapter.setOperateListener(this)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter

        initPopView()


    }

    private fun initPopView() {
        // The layout is inflated with no parent, so the popup's size is set explicitly to
        // WRAP_CONTENT below.
        mPopContentView = LayoutInflater.from(this).inflate(R.layout.poppup_tem, null, false)
        mPopupWindow = PopupWindow(mPopContentView)
        // The transparent background, together with isOutsideTouchable, lets a tap outside the
        // popup dismiss it.
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupWindow.isOutsideTouchable = true
        mPopupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopContentView.findViewById<TextView>(R.id.btAssignWorkHis).let {
            // throttleFirst drops repeat taps within one second, so a double tap does not open two
            // screens. An outsourced row takes precedence over the procedure section. If neither
            // is set, the tap does nothing and the popup stays open.
            RxView.clicks(it).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                if (mOutsourcingId != 0L) {
                    ARouter.getInstance()
                            .build("/outSourcing/OutsourcingHistoryActivity")
                            .withLong("outsourcingId", mOutsourcingId)
                            .navigation()
                    mPopupWindow.dismiss()
                } else if (mProcedureSectionId != null) {
                    ARouter.getInstance()
                            .build("/procedure/ProcessTaskHistoryActivity")
                            .withLong("productsPSectionId", mProcedureSectionId ?: 0)
                            .withInt("snWorkReport", mSnWorkReport)
                            .withBoolean("isRepairRecord", false)
                            .withString("unit", mUnitName).navigation()
                    mPopupWindow.dismiss()
                }
            }
        }

        mPopContentView.findViewById<TextView>(R.id.btQcWorkHis).let {
            RxView.clicks(it).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                // The QC history screen opens only after a row has supplied its work order PT id.
                if (mWorkOrderPtId != null) {
                    startActivity(ProcedureQcHistoryActivity.newIntent(
                            this, mWorkOrderPtId, "FROMSCANPRODUCTION", false
                    ))
                    mPopupWindow.dismiss()
                }
            }
        }
    }

    companion object {
        /**
         * Request code for the QC task screen; onActivityResult reloads on it whatever the result
         * code.
         */
        const val CODE_REFRESH = 0

        /**
         * The extra keys must match the ones getParam reads.
         */
        fun newIntent(context: Context, workOrderNumber: String, itemCode: String): Intent {
            val intent = Intent(context, ScanProductionOrderDetailActivity::class.java)
            intent.putExtra("workOrderNumber", workOrderNumber)
            intent.putExtra("itemCode", itemCode)
            return intent
        }
    }

    override fun onProcedureDetailBtnClick(taskInfo: TaskInfo) {
        // A nonzero outsourcing order id opens the outsourcing detail. Otherwise, the procedure
        // detail opens only once a load has set the work order id and item id.
        if (taskInfo.outsourceOrderId != 0.toLong()) {
            ARouter.getInstance()
                    .build("/outSourcing/OutsourcingTaskDetailActivity")
                    .withLong("outsourcingId", taskInfo.outsourceOrderId)
                    .navigation()
        } else if (mWorkOrderId != null && mProductionItemId != null) {
            ARouter.getInstance()
                    .build("/procedure/ProcessDetailsActivity")
                    .withLong("productsPSectionId", taskInfo.workOrderPtId)
                    .withLong("productionOrderId", mWorkOrderId ?: 0)
                    .withString("itemId", mProductionItemId ?: "")
                    .navigation()
        }
    }

    override fun onQcDetailBtnClick(procedure_id: Long) {
        startActivityForResult(ProcedureQcTaskActivity.newIntent(this, procedure_id), CODE_REFRESH)
    }

    /**
     * One popup is shared by all rows, so each tap first records that row's ids and then
     * reconfigures the popup's views before showing it.
     */
    override fun onMoreOperatebtnClick(procedureSectionId: Long, processingId: Long, qcMethod: String, hasQc: Boolean, anchor: View, outsourceOrderId: Long, snWorkReport: Int) {
        mProcedureSectionId = procedureSectionId
        mWorkOrderPtId = processingId
        mOutsourcingId = outsourceOrderId
        mSnWorkReport = snWorkReport

        // The QC history button and its divider line are shown together, and only when the row has
        // QC.
        if (hasQc) {
            mPopContentView.findViewById<TextView>(R.id.btQcWorkHis).visibility = View.VISIBLE
            mPopContentView.findViewById<View>(R.id.divideLine).visibility = View.VISIBLE
        } else {
            mPopContentView.findViewById<TextView>(R.id.btQcWorkHis).visibility = View.GONE
            mPopContentView.findViewById<View>(R.id.divideLine).visibility = View.GONE
        }

        // The label uses the same nonzero test as the click handler, so its text matches the
        // screen the tap will open.
        if (mOutsourcingId != 0.toLong()) {
            mPopContentView.findViewById<TextView>(R.id.btAssignWorkHis).text = "委外记录"
        } else {
            mPopContentView.findViewById<TextView>(R.id.btAssignWorkHis).text = "报工记录"
        }

        mPopupWindow.showAsDropDown(anchor)

    }


    /**
     * Reloads the order after returning from the QC task screen, so its changes show up. Other
     * request codes fall through to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CODE_REFRESH) {
            initData()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Cancels the worker that initData started, before the activity is torn down.
        mWorker.cancel()
        super.onDestroy()
    }
}

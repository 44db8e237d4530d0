/*
 * Shows one delivery of an order and sends it back with a reason. onCreate reads "orderId" and
 * "number" from the intent, wires the toolbar and confirm button, then loads the order's delivery
 * records on the main thread, keeps the delivery whose logistics number equals "number" and fills
 * one row per product line. confirm posts that delivery's inventoryBatchId with the reason and, on
 * success, finishes with RESULT_OK. The load's subscription lives in mDisposables until onDestroy.
 */
package com.jaltero.modules.order

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.api.ApiManager
import com.jaltero.api.OnApiResponse
import com.jaltero.api.RestAPI
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.DeliveryRecordV1
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncui.activity.BaseActivity
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil

/**
 * Sends a delivery back (from OrderDeliveryRecordFragment): the delivery of the order
 * ("orderId") with the logistics number "number" and its products, and the reason given;
 * confirming returns the whole delivery, as the delivery tab's return action does.
 */
class ReturnOrderProductActivity : BaseActivity() {
    /**
     * Defaults to 0 when the intent carries no "orderId"; that value is still passed to both
     * server calls.
     */
    private var mOrderId = 0L
    /**
     * Stays null until the load finds a delivery with a matching logistics number; while null, no
     * rows are shown and confirm returns without a request.
     */
    private var mRecord: DeliveryRecordV1.DeliveryRecord? = null
    private val mDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_order_product)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        mOrderId = intent.getLongExtra("orderId", 0)
        val number = intent.getStringExtra("number")
        findViewById<TextView>(R.id.returnNumber).text = number
        findViewById<TextView>(R.id.confirmReturn).setOnClickListener { confirm() }

        ApiManager.getApiService(this).orderDeliveryRecord(mOrderId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<DeliveryRecordV1>() {
                    override fun onSuccess(data: DeliveryRecordV1?) {
                        // With several deliveries sharing the number, the first in list order
                        // wins; with none, mRecord stays null.
                        mRecord = data?.deliveryRecords?.firstOrNull { it.logisticsNumber == number }
                        // Called even when no delivery matched, so the container is still emptied.
                        showProducts(data)
                    }

                    override fun onFailed(code: Int, msg: String) = ToastUtil.show(this@ReturnOrderProductActivity, msg)

                    override fun onSubscribe(d: Disposable) {
                        mDisposables.add(d)
                    }
                })
    }

    override fun onDestroy() {
        mDisposables.clear()
        super.onDestroy()
    }

    private fun showProducts(data: DeliveryRecordV1?) {
        val container = findViewById<LinearLayout>(R.id.returnProducts)
        // Cleared first so showing the products again does not stack duplicate rows.
        container.removeAllViews()
        mRecord?.inventories?.forEach {
            val row = LayoutInflater.from(this).inflate(R.layout.item_return_product, container, false)
            // Looked up by item id in the response's product map; a missing product renders as
            // "null【null】" with no unit after the quantity.
            val product = data?.products?.get(it.itemId)
            row.findViewById<TextView>(R.id.returnProductName).text = "${product?.name}【${product?.code}】"
            row.findViewById<TextView>(R.id.returnProductQuantity).text = ncFormatDecimal(it.outQuantity) + (product?.unit ?: "")
            container.addView(row)
        }
    }

    private fun confirm() {
        val record = mRecord ?: return
        // Trimmed, so a reason of only spaces counts as empty and stops the request.
        val reason = findViewById<EditText>(R.id.returnReason).text.toString().trim()
        if (reason.isEmpty()) {
            ToastUtil.show(this, "请输入原因")
            return
        }
        RestAPI.getInstance(this).abandonInventory(mOrderId, record.inventoryBatchId, reason, null, 1, object : OnApiResponse<Any> {
            override fun success(data: Any?) {
                // The answer can arrive after the screen is closing; then no toast, result or
                // finish is attempted.
                if (isFinishing) return
                ToastUtil.show(this@ReturnOrderProductActivity, "退回成功")
                // Lets the screen that started this one see that the return went through.
                setResult(RESULT_OK)
                finish()
            }

            override fun failed(code: Int, msg: String?) {
                if (isFinishing) return
                ToastUtil.show(this@ReturnOrderProductActivity, msg)
            }
        })
    }
}

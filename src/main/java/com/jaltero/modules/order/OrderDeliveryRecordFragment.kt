/*
 * Shows an order's delivery screen with three sections: products still to deliver, grouped by
 * deadline, past delivery records, and abandoned records. All three are built from one
 * DeliveryRecordEntity that OrderDeliveryRecordWorker loads. The worker's callback stores that
 * entity in mData, and setupUI then rebuilds every section from it. Each pending product is bound
 * into mToInventoryProduct under an itemId|orderProductId key; its number view edits that entry's
 * quantity, and the delivery button sends the checked, non-zero entries to LogisticInfoActivity.
 * Check state moves up three tiers (product box, deadline group box, master box), and toggling a
 * higher box pushes its state down to every box below it. The worker is created in
 * onActivityCreated, reloads whenever a launched screen returns RESULT_OK, and is cancelled in
 * onDestroyView.
 */
package com.jaltero.modules.order

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.jaltero.AppConstants
import com.jaltero.activity.AbsBaseFragment
import com.jaltero.activity.order.LogisticInfoActivity
import com.jaltero.activity.order.OrderProductItem
import com.jaltero.bean.AuthUser
import com.jaltero.helper.AuthUserHelper
import com.jaltero.helper.CurrencyHelper
import com.jaltero.modules.order.entities.DeliveryRecordEntity
import com.jaltero.modules.order.workers.OrderDeliveryRecordWorker
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncui.input.NCNumberView
import com.jaltero.newcorepro.R
import com.jaltero.util.DataFormatUtil
import com.jaltero.util.ToastUtil

import java.math.BigDecimal

class OrderDeliveryRecordFragment: AbsBaseFragment() {

    /**
     * Read from the arguments in onCreate. It stays null if the fragment was built without
     * arguments, and the delivery button then fails at mOrderId!!.
     */
    private var mOrderId: Long? = null
    private var mCustomerName: String? = null
    private lateinit var mWorker: OrderDeliveryRecordWorker
    private var mCustomerNameText: TextView? = null
    /**
     * Used as an index into AppConstants.orderStatusRes. Values below 2 block delivery, and 5
     * hides the delete button on abandoned rows. It stays 0 until setData supplies a status.
     */
    private var mOrderStatus = 0


    companion object {
        /**
         * One request code is shared by the delivery, modify and return screens, so
         * onActivityResult reloads after any of them returns RESULT_OK.
         */
        var REFRESH_REQUEST = 1
        private const val TYPE_DELIVERY_RECORDS = 3
        private const val TYPE_ABANDON_RECORDS = 4
        private const val TYPE_INVENTORY = 5
        private const val TYPE_SECTION = 6
        private const val TYPE_TO_INVENTORY = 9
        private const val TYPE_TO_INVENTORY_LAST = 11

        /**
         * Stores the id under "orderId", the same key onCreate reads back. Passing it through the
         * arguments Bundle lets the id survive when the system recreates the fragment.
         */
        fun newInstance(orderId: Long): OrderDeliveryRecordFragment{
            val fragment = OrderDeliveryRecordFragment()
            val bundle = Bundle()
            bundle.putLong("orderId", orderId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Bundle.getLong returns 0 when the key is absent, so arguments without "orderId" give
            // an id of 0 rather than null.
            mOrderId = arguments!!.getLong("orderId")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_delivery_record, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The callback has to be registered before the first getDeliveryRecord call, so the result
        // reaches mOnDeliveryRecordCb and then setupUI.
        mWorker = OrderDeliveryRecordWorker(requireContext())
        mWorker.setOnOrderDeliveryRecordCb(mOnDeliveryRecordCb)
        mWorker.initParam(mOrderId)
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint!!.color = ContextCompat.getColor(activity!!, com.jaltero.ncui.R.color.light_background)
        mPaint!!.style = Paint.Style.FILL
        mUser = AuthUserHelper.getAuthUser(activity!!)
        // First load of the records. The result comes back through DeliveryRecordCallback, which
        // fills mData and builds the screen.
        mWorker.getDeliveryRecord()
        // Before the first load, mToInventoryProduct is empty, so products stays empty and the
        // click returns at the size check. That check guards the mData!! reads below.
        view!!.findViewById<Button>(R.id.delivery_btn).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val products = ArrayList<OrderProductItem>()
                // Sends every checked entry whose quantity is above zero, and drops unchecked entries,
                // entries at 0 or with no quantity. Example: remaining amounts 6, 0 and 3 send two products.
                mToInventoryProduct.keySet().forEach {
                    val p = mToInventoryProduct.getParcelable<OrderProductItem?>(it)
                    if(p?.quantity != null && p.quantity!!.toDouble() > 0 && isPendingChecked(it)){
                        products.add(p)
                    }
                }
                // The selection is checked before the order status, so a user with nothing
                // selected sees the no-products toast even when the status would also block
                // delivery.
                if(products.size == 0){
                    Toast.makeText(activity, "没有可发货出库的产品", Toast.LENGTH_SHORT).show()
                    return
                }
                // Statuses 0 and 1 block delivery. The toast names the status by indexing
                // orderStatusRes with mOrderStatus, so the value must lie within that array.
                if(mOrderStatus < 2){
                    ToastUtil.show(activity, "当前订单是【${getString(AppConstants.orderStatusRes[mOrderStatus])}】状态，无法发货")
                    return
                }
                val intent = Intent(activity, LogisticInfoActivity::class.java)
                intent.putExtra("orderId", mOrderId!!)
                intent.putExtra("customerName", mCustomerName)
                intent.putExtra("contactName", mData!!.order?.customerContacts)
                intent.putExtra("contactMobile", mData!!.order?.customerPhone)
                // True when the order's outInventoryProcess contains "2". The value is null when
                // the order or its process list is missing.
                intent.putExtra("isInventoryConfirm", mData!!.order?.outInventoryProcess?.contains("2"))
                intent.putExtra("title", "物流信息")
                intent.putParcelableArrayListExtra("inventoryProduct", products)
                // onActivityResult reloads the records when this screen finishes with RESULT_OK.
                startActivityForResult(intent, REFRESH_REQUEST)
            }
        })

        // The master box pushes its state to every group, and each group pushes it to its
        // products. Product changes then report back up through checkAllItemsChecked and
        // checkAllPendingItems. The equality guards in each setCheckBoxState and setChecked stop
        // this from looping.
        view!!.findViewById<CheckBox>(R.id.delivery_check_box).setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                val container = view!!.findViewById<LinearLayout>(R.id.pending_delivery_item_container)
                for(index in 0 until container.childCount){
                    // The cast holds because setupUI adds only PendingDeliveryGroup views to this
                    // container.
                    val viewGroup = view!!.findViewById<LinearLayout>(R.id.pending_delivery_item_container).getChildAt(index)
                    (viewGroup as PendingDeliveryGroup).setChecked(isChecked)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Covers the delivery, modify-logistics and return screens, since all three use
        // REFRESH_REQUEST.
        if(requestCode == REFRESH_REQUEST && resultCode == Activity.RESULT_OK){
            mWorker.getDeliveryRecord()
        }
    }

    override fun onDestroyView() {
        // The worker is cancelled before the view goes away, because the callback's setupUI
        // dereferences view!!.
        mWorker.cancel()
        super.onDestroyView()
    }

    /**
     * Stores the customer name and status that the delivery button, the modify screen and the
     * abandoned rows read later. The label update and the reload run only when mCustomerNameText
     * is set.
     */
    fun setData(customerName: String?,orderStatus: Int?){
        mCustomerName = customerName
        // A null status becomes 0, which falls under the status-below-2 rule and blocks delivery.
        mOrderStatus = orderStatus ?: 0
        if(mCustomerNameText == null){
            return
        }

        // A null or empty name shows the purchase_no_supplier string in red instead of the name.
        if (mCustomerName != null && mCustomerName?.isNotEmpty()!!) {
            mCustomerNameText!!.text = mCustomerName
            mCustomerNameText!!.setTextColor(ContextCompat.getColor(activity!!, com.jaltero.ncui.R.color.primary_text))
        } else {
            mCustomerNameText!!.setText(R.string.purchase_no_supplier)
            mCustomerNameText!!.setTextColor(ContextCompat.getColor(activity!!, com.jaltero.inventory.R.color.text_red))
        }
        mWorker.getDeliveryRecord()
    }

    private val mOnDeliveryRecordCb: (isSuccess: Boolean, error: String, data: DeliveryRecordEntity?) -> Unit = DeliveryRecordCallback(this)

    /**
     * Always stops the refresh indicator first. On success with non-null data, it replaces mData
     * and rebuilds the whole screen. On failure, it shows the error text only when that text is
     * non-empty. A success that carries null data changes nothing beyond stopping the refresh.
     */
    internal class DeliveryRecordCallback(private val fragment: OrderDeliveryRecordFragment): (Boolean, String, DeliveryRecordEntity?) -> Unit{
        override fun invoke(isSuccess: Boolean, error: String, data: DeliveryRecordEntity?) {
            fragment.stopRefresh()
            if(isSuccess && data != null){
                fragment.mData = data
                fragment.setupUI()
            }else{
                if(error.isNotEmpty()){
                    ToastUtil.show(fragment.activity,error)
                }
            }
        }
    }

    /**
     * Opens the abandon dialog. An empty reason keeps the dialog open and shows a toast; a
     * non-empty reason dismisses it.
     */
    internal class DeliveryPopviewAbandonListener(private val context: Context): View.OnClickListener{
        override fun onClick(v: View?) {
            val builder = AlertDialog.Builder(context)
            val view = LayoutInflater.from(context).inflate(R.layout.abandon_dialog_view,null)
            builder.setView(view)
            val alertDialog = builder.create()
            val window = alertDialog.window
            // ColorDrawable(0) is a fully transparent color, so only the inflated layout's own
            // background is visible.
            window!!.setBackgroundDrawable(ColorDrawable(0))
            alertDialog.show()
            alertDialog.findViewById<Button>(R.id.cancel_btn)!!.setOnClickListener { alertDialog.dismiss() }
            alertDialog.findViewById<Button>(R.id.confirm_btn)!!.setOnClickListener {
                val reason = alertDialog.findViewById<EditText>(R.id.reason_edit)!!.text.toString()
                if(reason.isEmpty()){
                    Toast.makeText(context,"请输入废弃原因",Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }else{
                    alertDialog.dismiss()
                }
            }
        }
    }

    /**
     * Status 3 or 5 blocks the modify screen with a toast. For any other status, the record held
     * by the popup is sent for editing.
     */
    internal inner class DeliveryPopviewModifyListener(private val popview: DeliveryPopview): View.OnClickListener{
        override fun onClick(v: View?) {
            if(popview.itemRecord!!.processStatus == 3 || popview.itemRecord!!.processStatus == 5){
                Toast.makeText(popview.context,"请在财务设置中取消审核后再进行修改",Toast.LENGTH_SHORT).show()
                return
            }
            // This clears order on the very object that DeliveryRecordItem bound from
            // mData.deliveryRecords, because setRecord stores the reference rather than a copy.
            popview.itemRecord!!.order = null
            val intent = Intent(popview.context,LogisticInfoActivity::class.java)
            intent.putExtra("record",popview.itemRecord!!)
            intent.putExtra("title","修改物流信息")
            intent.putExtra("customerName", mCustomerName)
            val selectProducts = ArrayList<OrderProductItem>()
            // Only pending rows whose orderProductId is 0 are offered. For example, rows with ids
            // 0, 15 and 0 send two products. Their quantity is left as convertOrderProductItem
            // produced it.
            val newPendingRows = mData?.toInventory?.filter { it.orderProductId == 0L }
            newPendingRows?.forEach {
                selectProducts.add(convertOrderProductItem(it))
            }

            intent.putParcelableArrayListExtra("inventoryProduct", selectProducts)
            intent.putExtra("contactName", mData!!.order?.customerContacts)
            intent.putExtra("contactMobile", mData!!.order?.customerPhone)
            startActivityForResult(intent,REFRESH_REQUEST)
        }
    }

    /**
     * Uses the same status 3 or 5 block as the modify action. It then opens the return screen with
     * the record's order id, converted to Long, and its logistics number.
     */
    internal inner class DeliveryRecordItemReturnListener(private val item: DeliveryRecordItem,private val context: Context): View.OnClickListener{
        override fun onClick(v: View?) {
            if(item.itemRecord!!.processStatus == 3 || item.itemRecord!!.processStatus == 5){
                Toast.makeText(context,"请在财务设置中取消审核后再进行退货",Toast.LENGTH_SHORT).show()
                return
            }
            val intent = Intent(context, ReturnOrderProductActivity::class.java)
            intent.putExtra("orderId", item.itemRecord!!.orderId.toLong())
            intent.putExtra("number", item.itemRecord!!.logisticsNumber)
            startActivityForResult(intent,REFRESH_REQUEST)
        }
    }

    // Shows the abandon / modify popup for the clicked record
    internal inner class DeliveryRecordItemMoreListener(private val item: DeliveryRecordItem): View.OnClickListener{
        /**
         * One popup is shared by all rows. The record must be set before the popup is shown, so
         * the modify action works on the row that was tapped. setupUI creates the popup and the
         * rows together, so it exists by the time a row can be tapped.
         */
        override fun onClick(v: View?) {
            mDeliveryPopview!!.setRecord(item.itemRecord)
            mDeliveryPopupWindow!!.showAsDropDown(v)
        }
    }

    /**
     * Shows the delete confirmation dialog with a transparent window background. Both of its
     * buttons only dismiss it.
     */
    internal class AbandonRecordItemDeleteListener(private val context: Context): View.OnClickListener{
        override fun onClick(v: View?) {
            val builder = AlertDialog.Builder(context)
            val view = LayoutInflater.from(context).inflate(R.layout.delete_dialog_view, null)
            builder.setView(view)
            val alertDialog = builder.create()
            val window = alertDialog.window
            window!!.setBackgroundDrawable(ColorDrawable(0))
            alertDialog.show()
            alertDialog.findViewById<Button>(R.id.cancel_btn)!!.setOnClickListener { alertDialog.dismiss() }
            alertDialog.findViewById<Button>(R.id.confirm_btn)!!.setOnClickListener {
                alertDialog.dismiss()
            }
        }
    }

    /**
     * setupUI creates a new instance on every load. It holds the record of the last row whose more
     * button was tapped.
     */
    inner class DeliveryPopview(context: Context): FrameLayout(context){

        var itemRecord: DeliveryRecordEntity.DeliveryRecord? = null

        init {
            LayoutInflater.from(context).inflate(R.layout.delivery_record_popview,this as ViewGroup)
            this@DeliveryPopview.findViewById<View>(R.id.item_abandon_layout).setOnClickListener(DeliveryPopviewAbandonListener(context))
            this@DeliveryPopview.findViewById<View>(R.id.item_modify_logistic_layout).setOnClickListener(DeliveryPopviewModifyListener(this))
        }

        fun setRecord(itemRecord: DeliveryRecordEntity.DeliveryRecord?){
            this@DeliveryPopview.itemRecord = itemRecord
        }

    }

    /**
     * A freshly inflated row for one abandoned record. Its delete button is hidden when the order
     * status is 5.
     */
    inner class AbandonRecordItem(context: Context): FrameLayout(context){
        var itemRecord: DeliveryRecordEntity.AbandonRecord? = null

        init {
            LayoutInflater.from(context).inflate(R.layout.item_abandon_record,this as ViewGroup)
            this@AbandonRecordItem.findViewById<View>(R.id.item_delete_btn).setOnClickListener(AbandonRecordItemDeleteListener(context))
        }

        fun setData(itemRecord: DeliveryRecordEntity.AbandonRecord){
            this@AbandonRecordItem.itemRecord = itemRecord
            this@AbandonRecordItem.findViewById<TextView>(R.id.item_number_text).text = itemRecord.logisticsNumber
            this@AbandonRecordItem.findViewById<TextView>(R.id.item_date_text).text = "日期：${itemRecord.deliveryTime}"
            this@AbandonRecordItem.findViewById<TextView>(R.id.item_abandon_text).text = "废弃原因：${itemRecord.deleteReason}"
            // The old product views are cleared first, so binding the same row twice does not
            // duplicate them.
            this@AbandonRecordItem.findViewById<LinearLayout>(R.id.item_product_container).removeAllViews()
            // A record with null inventories throws here. Each entry is drawn with the same
            // product view that delivery records use.
            itemRecord.inventories!!.forEach {
                val product = DeliveryRecordProduct(activity!!)
                product.setData(it)
                val moneyView = product.findViewById<TextView>(R.id.delivery_money)
                // Abandoned rows override the money color that DeliveryRecordProduct.setData
                // leaves on the amount.
                moneyView.setTextColor(ContextCompat.getColor(activity!!, R.color.text1))
                this@AbandonRecordItem.findViewById<LinearLayout>(R.id.item_product_container).addView(product)
            }
            this@AbandonRecordItem.findViewById<TextView>(R.id.item_total_price).text = "总计：${DataFormatUtil.formatSpecialMoney(itemRecord.outBatchMoney)}"
            if(mOrderStatus == 5){
                this@AbandonRecordItem.findViewById<View>(R.id.item_delete_btn).visibility = View.GONE
            }else{
                this@AbandonRecordItem.findViewById<View>(R.id.item_delete_btn).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows one product line of a delivery or abandoned record. It looks up the product's details
     * in mData.products by itemId.
     */
    inner class DeliveryRecordProduct(context: Context): FrameLayout(context) {

        init {
            LayoutInflater.from(context).inflate(R.layout.delivery_record_product_view, this as ViewGroup)
        }

        @SuppressLint("SetTextI18n")
        fun setData(dataBean: DeliveryRecordEntity.RecordInventory){
            val products = mData!!.products
            // A missing itemId in mData.products makes it!! throw on the next line.
            val it = products!![dataBean.itemId]
            this@DeliveryRecordProduct.findViewById<TextView>(R.id.tvDrpName).text = it!!.name + "【${it.code}】"
            val attr: String = AppConstants.formatAttributes(it.attributes)
            if (attr.isEmpty()) {
                this@DeliveryRecordProduct.findViewById<TextView>(R.id.tvDrpAttributes).visibility = View.GONE
            } else {
                this@DeliveryRecordProduct.findViewById<TextView>(R.id.tvDrpAttributes).visibility = View.VISIBLE
                this@DeliveryRecordProduct.findViewById<TextView>(R.id.tvDrpAttributes).text = attr
            }

            // The sale unit's name is used only when saleUnit has a unitId above 0, since the
            // elvis operator binds tighter than the comparison. For example, unitId 3 gives the
            // sale unit name, while a null or 0 unitId keeps the base unit.
            var unitName: String? = it.unit
            if (it.saleUnit != null && it.saleUnit?.unitId ?: 0 > 0) {
                unitName = it.saleUnit?.unitName
            }
            this@DeliveryRecordProduct.findViewById<TextView>(R.id.tvDrpRequestCount).text = "申请发货数：${ncFormatDecimal(dataBean.quantity)}${unitName}"
            this@DeliveryRecordProduct.findViewById<TextView>(R.id.tvDrpOutCount).text = "出库数：${ncFormatDecimal(dataBean.outQuantity)}${unitName}"

            // In multi-currency mode, the currency label and the amount are filled by
            // CurrencyHelper callbacks. The local-currency block appears only when the order's
            // currency is not CNY.
            if(SystemConfigHelper.multiCurrency){
                this@DeliveryRecordProduct.findViewById<TextView>(R.id.item_currency_type).visibility = View.VISIBLE
                this@DeliveryRecordProduct.findViewById<TextView>(R.id.delivery_money).visibility = View.VISIBLE
                if(mData!!.order != null && mData!!.order!!.currency == AppConstants.CURRENCY_TYPE_CNY){
                    this@DeliveryRecordProduct.findViewById<LinearLayout>(R.id.local_delivery_layout).visibility =  View.GONE
                }else{
                    this@DeliveryRecordProduct.findViewById<LinearLayout>(R.id.local_delivery_layout).visibility =  View.VISIBLE
                    // The base-currency amount comes from baseCurrencyTotalTaxPrice and is
                    // formatted without a currency symbol.
                    this@DeliveryRecordProduct.findViewById<TextView>(R.id.local_delivery_money).text = DataFormatUtil.formatMoney(dataBean.baseCurrencyTotalTaxPrice)
                }

                //金额，含货币符号
                CurrencyHelper.getCurrencyMoneyText(context, mData!!.order!!.currency, dataBean.totalTaxPrice) {
                    this@DeliveryRecordProduct.findViewById<TextView>(R.id.delivery_money).text = it
                }

                // 获取币种文字
                CurrencyHelper.getCurrencyDescText(context, mData!!.order!!.currency) {
                    this@DeliveryRecordProduct.findViewById<TextView>(R.id.item_currency_type).text = it
                }
            }else{
                // In single-currency mode, the plain formatted amount is shown, and both the
                // currency label and the local block are hidden.
                this@DeliveryRecordProduct.findViewById<TextView>(R.id.delivery_money).text = DataFormatUtil.formatMoney(dataBean.totalTaxPrice)
                this@DeliveryRecordProduct.findViewById<TextView>(R.id.item_currency_type).visibility = View.GONE
                this@DeliveryRecordProduct.findViewById<LinearLayout>(R.id.local_delivery_layout).visibility = View.GONE
            }
        }
    }

    /**
     * A freshly inflated card for one delivery record. Its return and more buttons get their
     * listeners once, in init, and read itemRecord when clicked.
     */
    inner class DeliveryRecordItem(context: Context): FrameLayout(context){
        var itemRecord : DeliveryRecordEntity.DeliveryRecord? = null
        init {
            LayoutInflater.from(context).inflate(R.layout.delivery_record_view,this as ViewGroup)
            this@DeliveryRecordItem.findViewById<Button>(R.id.return_btn).setOnClickListener(DeliveryRecordItemReturnListener(this,context))
            this@DeliveryRecordItem.findViewById<Button>(R.id.more_btn).setOnClickListener(DeliveryRecordItemMoreListener(this))
        }
        @SuppressLint("SetTextI18n")
        fun setData(itemRecord: DeliveryRecordEntity.DeliveryRecord){
            this@DeliveryRecordItem.itemRecord = itemRecord
            // A process size of 2 hides the process1 and process2 steps, and a size of 3 hides
            // only process2. Any other size keeps the layout's defaults. The status cases below
            // may show these steps again.
            val process = mData!!.order?.outInventoryProcess?.size
            when(process){
                2 -> {
                    this@DeliveryRecordItem.findViewById<View>(R.id.process2).visibility = View.GONE
                    this@DeliveryRecordItem.findViewById<View>(R.id.process1).visibility = View.GONE
                }
                3 -> {
                    this@DeliveryRecordItem.findViewById<View>(R.id.process2).visibility = View.GONE
                }
            }
            // Only statuses 1, 2 and 3 change the step views and the status flag; any other
            // status, such as 5, keeps the layout's defaults. For example, with a process size of
            // 3 and status 2, process1 becomes visible again, but process2 stays hidden because it
            // is shown only for size 4.
            when(itemRecord.processStatus){
                1 ->{
                    this@DeliveryRecordItem.findViewById<View>(R.id.process1).visibility = View.VISIBLE
                    this@DeliveryRecordItem.findViewById<TextView>(R.id.status_text).text = "待财务审核"
                    this@DeliveryRecordItem.findViewById<TextView>(R.id.status_text).setBackgroundResource(R.mipmap.ic_state_pending_flag)
                }
                2 ->{
                    this@DeliveryRecordItem.findViewById<View>(R.id.process1).visibility = View.VISIBLE
                    if(mData!!.order?.outInventoryProcess?.size == 4){
                        this@DeliveryRecordItem.findViewById<View>(R.id.process2).visibility = View.VISIBLE
                    }
                    this@DeliveryRecordItem.findViewById<TextView>(R.id.status_text).text = "待出库"
                    this@DeliveryRecordItem.findViewById<TextView>(R.id.status_text).setBackgroundResource(R.mipmap.ic_state_pending_flag)
                    // The audit block is hidden for statuses 2 and 3. For status 1 it keeps its
                    // layout default.
                    this@DeliveryRecordItem.findViewById<RelativeLayout>(R.id.audit_layout).visibility = View.GONE
                }
                3 ->{
                    this@DeliveryRecordItem.findViewById<View>(R.id.process1).visibility = View.VISIBLE
                    if(mData!!.order?.outInventoryProcess?.size == 4){
                        this@DeliveryRecordItem.findViewById<View>(R.id.process2).visibility = View.VISIBLE
                    }
                    this@DeliveryRecordItem.findViewById<View>(R.id.process3).visibility = View.VISIBLE
                    this@DeliveryRecordItem.findViewById<TextView>(R.id.status_text).text = "已完成"
                    this@DeliveryRecordItem.findViewById<TextView>(R.id.status_text).setBackgroundResource(R.mipmap.ic_state_finish_flag)
                    this@DeliveryRecordItem.findViewById<RelativeLayout>(R.id.audit_layout).visibility = View.GONE
                }
            }
            this@DeliveryRecordItem.findViewById<TextView>(R.id.tvDrNumber).text = itemRecord.logisticsNumber
            this@DeliveryRecordItem.findViewById<TextView>(R.id.tvDrDate).text = "日期：${itemRecord.deliveryTime}"
            // The logistics block is hidden only when company, order number and comment are all
            // null or blank. If any one of them has text, showLogistic shows all three.
            if(itemRecord.deliveryCompany.isNullOrBlank() && itemRecord.deliveryOrderId.isNullOrBlank() && itemRecord.comment.isNullOrBlank()){
                this@DeliveryRecordItem.findViewById<RelativeLayout>(R.id.logistic_layout).visibility = View.GONE
            }else{
                showLogistic(itemRecord)
            }

            this@DeliveryRecordItem.findViewById<LinearLayout>(R.id.drProductContainer).removeAllViews()
            itemRecord.inventories!!.forEach {
                val product = DeliveryRecordProduct(activity!!)
                product.setData(it)
                this@DeliveryRecordItem.findViewById<LinearLayout>(R.id.drProductContainer).addView(product)
            }


            // 显示多币种
            if (SystemConfigHelper.multiCurrency) {
                this@DeliveryRecordItem.findViewById<TextView>(R.id.currency_type).visibility = View.VISIBLE

                //本币标题
                CurrencyHelper.getCurrencyDescText(context, mData!!.order!!.currency) {
                    this@DeliveryRecordItem.findViewById<TextView>(R.id.local_local_price_title).text = "本币（" + it + ")"
                }
                // 获取币种文字
                CurrencyHelper.getCurrencyDescText(context, mData!!.order!!.currency) {
                    this@DeliveryRecordItem.findViewById<TextView>(R.id.currency_type).text = it
                }

                //金额，含货币符号
                CurrencyHelper.getCurrencyMoneyText(context, mData!!.order!!.currency, itemRecord.outBatchMoney) {
                    this@DeliveryRecordItem.findViewById<TextView>(R.id.tvDrTotalPrice).text = it
                }

                // Orders in CNY hide the local total. Other orders show baseCurrencyOutBatchMoney
                // there, without a symbol.
                if(mData!!.order!!.currency == AppConstants.CURRENCY_TYPE_CNY){
                    this@DeliveryRecordItem.findViewById<LinearLayout>(R.id.local_total_price_layout).visibility = View.GONE
                }else{
                    this@DeliveryRecordItem.findViewById<LinearLayout>(R.id.local_total_price_layout).visibility = View.VISIBLE
                    this@DeliveryRecordItem.findViewById<TextView>(R.id.local_total_price).text = DataFormatUtil.formatMoney(itemRecord.baseCurrencyOutBatchMoney)
                }

            } else {
                this@DeliveryRecordItem.findViewById<TextView>(R.id.currency_type).visibility = View.GONE

                this@DeliveryRecordItem.findViewById<TextView>(R.id.tvDrTotalPrice).text = DataFormatUtil.formatMoney(itemRecord.outBatchMoney)
                this@DeliveryRecordItem.findViewById<LinearLayout>(R.id.local_total_price_layout).visibility = View.GONE
            }

        }

        /**
         * Shows the logistics block and fills the three labels. A null field is shown as its label
         * with nothing after it.
         */
        private fun showLogistic(itemRecord: DeliveryRecordEntity.DeliveryRecord){
            this@DeliveryRecordItem.findViewById<RelativeLayout>(R.id.logistic_layout).visibility = View.VISIBLE
            this@DeliveryRecordItem.findViewById<TextView>(R.id.logistic_company_text).text = "物流公司：" + if(itemRecord.deliveryCompany == null) "" else itemRecord.deliveryCompany
            this@DeliveryRecordItem.findViewById<TextView>(R.id.logistic_no).text = "物流单号：" + if(itemRecord.deliveryOrderId == null) "" else itemRecord.deliveryOrderId
            this@DeliveryRecordItem.findViewById<TextView>(R.id.logistic_comment).text = "物流备注：" + if(itemRecord.comment == null) "" else itemRecord.comment
        }

    }

    /**
     * Rebuilds every section from mData and runs after each successful load. It replaces the popup
     * and all row views each time.
     */
    private fun setupUI(){
        mDeliveryPopview = DeliveryPopview(activity!!)
        mDeliveryPopupWindow = PopupWindow(mDeliveryPopview,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        mDeliveryPopupWindow!!.setBackgroundDrawable(ColorDrawable(0))
        // Together with the background drawable set above, this lets a touch outside the popup
        // dismiss it.
        mDeliveryPopupWindow!!.isOutsideTouchable = true
        view!!.findViewById<TextView>(R.id.company_text).text = mData!!.order?.customerName
        view!!.findViewById<TextView>(R.id.address_text).text = mData!!.order?.customerAddress
        view!!.findViewById<TextView>(R.id.contact_text).text = "${mData!!.order?.customerContacts} ${mData!!.order?.customerPhone}"

        // Emptied before the rebuild, so products that are no longer pending leave no entries.
        // Each PendingDeliveryProduct.setData then stores its own entry again.
        mToInventoryProduct.clear()
        if(mData!!.toInventory != null && mData!!.toInventory!!.isNotEmpty()){
            view!!.findViewById<LinearLayout>(R.id.pending_delivery_layout).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.pending_delivery_item_container).removeAllViews()
            // Groups pending rows by deadLine; for example, deadlines A, B, A give group A with
            // two rows and group B with one. A null deadLine throws at the !! when its group is
            // first created. Because the map is a HashMap, the groups appear in hash order rather
            // than list order.
            val toInventoryMap = HashMap<String,ArrayList<DeliveryRecordEntity.ToInventory>>()
            mData!!.toInventory!!.forEach {
                val deadlineGroup = toInventoryMap[it.deadLine]
                if(deadlineGroup == null){
                    val items = ArrayList<DeliveryRecordEntity.ToInventory>()
                    items.add(it)
                    toInventoryMap[it.deadLine!!] = items
                }else{
                    deadlineGroup.add(it)
                }
            }
            // Every deadline starts at state 1, matching PendingDeliveryGroup.setData, which
            // counts all of its rows as checked.
            mCheckedDeadlines.clear()
            toInventoryMap.keys.forEach {
                mCheckedDeadlines[it] = 1
                val group = PendingDeliveryGroup(requireContext())
                group.setData(it,toInventoryMap[it]!!)
                // The lambda captures this group's deadline key, so the group's reports update
                // only its own entry in mCheckedDeadlines.
                group.setOnCheckedListener(object : OnItemsCheckedListener {
                    override fun onItemChecked(state: Int) {
                        checkAllPendingItems(it, state)
                    }
                })
                view!!.findViewById<LinearLayout>(R.id.pending_delivery_item_container).addView(group)
            }
        }else{
            view!!.findViewById<LinearLayout>(R.id.pending_delivery_layout).visibility = View.GONE
        }

        if (mData!!.deliveryRecords != null && mData!!.deliveryRecords!!.isNotEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.delivery_layout).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.delivery_item_container).removeAllViews()
            // Dividers go only between records. For example, three records give two dividers.
            mData!!.deliveryRecords!!.forEachIndexed { index, deliveryRecord ->
                val item = DeliveryRecordItem(activity!!)
                item.setData(deliveryRecord)
                view!!.findViewById<LinearLayout>(R.id.delivery_item_container).addView(item)
                if(index < mData!!.deliveryRecords!!.size - 1){
                    val divider = View(activity!!)
                    divider.setBackgroundResource(com.jaltero.ncui.R.color.light_background)
                    divider.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,resources.getDimension(R.dimen.margin_normal).toInt())
                    view!!.findViewById<LinearLayout>(R.id.delivery_item_container).addView(divider)
                }

            }
        }else{
            view!!.findViewById<LinearLayout>(R.id.delivery_layout).visibility = View.GONE
        }

        if(mData!!.abandonRecords != null && mData!!.abandonRecords!!.isNotEmpty()){
            view!!.findViewById<LinearLayout>(R.id.abandon_layout).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.abandon_item_container).removeAllViews()
            for(i in mData!!.abandonRecords!!.indices){
                val record = mData!!.abandonRecords!![i]
                val item = AbandonRecordItem(activity!!)
                item.setData(record)
                view!!.findViewById<LinearLayout>(R.id.abandon_item_container).addView(item)
                if(i < mData!!.abandonRecords!!.size - 1){
                    val divider = View(activity!!)
                    divider.setBackgroundResource(com.jaltero.ncui.R.color.light_background)
                    divider.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,resources.getDimension(R.dimen.margin_normal).toInt())
                    view!!.findViewById<LinearLayout>(R.id.abandon_item_container).addView(divider)
                }
            }

        }else{
            view!!.findViewById<LinearLayout>(R.id.abandon_layout).visibility = View.GONE
        }

        // The delivery bar shows only when the order status is 2 and logisticsStockStatus is 0 or
        // 1. Any null along the way hides it.
        if(mData!!.order?.orderStatus == 2 && (mData!!.order?.logisticsStockStatus == 0 || mData!!.order?.logisticsStockStatus == 1)){
            view!!.findViewById<RelativeLayout>(R.id.delivery_view).visibility = View.VISIBLE
        }else{
            view!!.findViewById<RelativeLayout>(R.id.delivery_view).visibility = View.GONE
        }
    }

    /**
     * Records one deadline group's state (0 none, 1 all, 2 partial) and folds every group into the
     * master box. Any 2 wins at once. Otherwise all 1 gives 1, all 0 gives 0, and groups at 0 and
     * 1 together give 2. HashMap order does not change the result.
     */
    private fun checkAllPendingItems(deadLine: String, checked: Int) {
        mCheckedDeadlines[deadLine] = checked
        // -1 means no group has been seen yet. An empty map leaves it at -1, which falls into the
        // else branch and shows the master box unchecked.
        var masterCheckState = -1
        for (key in mCheckedDeadlines.keys) {
            if (mCheckedDeadlines[key] == 2) {
                masterCheckState = 2
                break
            } else if (masterCheckState == -1) {
                masterCheckState = mCheckedDeadlines[key] ?: 0
            } else if (mCheckedDeadlines[key] != masterCheckState) {
                masterCheckState = 2
                break
            }
        }
        when (masterCheckState) {
            1 -> {
                // Restores the normal drawable, replacing the half icon that a previous partial
                // state may have left.
                view!!.findViewById<CheckBox>(R.id.delivery_check_box).setButtonDrawable(R.drawable.check_box_state)
                setCheckBoxState(true)
            }
            2 -> {
                // The partial state changes only the icon; the master box keeps its current
                // checked value.
                view!!.findViewById<CheckBox>(R.id.delivery_check_box).setButtonDrawable(R.mipmap.ic_check_half)
            }
            else -> {
                view!!.findViewById<CheckBox>(R.id.delivery_check_box).setButtonDrawable(R.drawable.check_box_state)
                // Unchecking the master box here fires its listener, which pushes false to every
                // group. The products are already unchecked, so their guards stop at once.
                setCheckBoxState(false)
            }
        }
    }

    /**
     * Looks up the checkbox of the product row whose itemId|orderProductId key matches, scanning
     * every group and every row. Rows with no bound itemInventory are skipped, and the result is
     * false when nothing matches. The delivery button calls this once per bundle entry.
     */
    private fun isPendingChecked(key: String): Boolean {
        val groups = view!!.findViewById<LinearLayout>(R.id.pending_delivery_item_container)
        for (i in 0 until groups.childCount) {
            val products = groups.getChildAt(i).findViewById<LinearLayout>(R.id.products_container)
            for (j in 0 until products.childCount) {
                val item = products.getChildAt(j) as PendingDeliveryProduct
                val inv = item.itemInventory ?: continue
                if ("${inv.itemId}|${inv.orderProductId}" == key) {
                    return item.findViewById<CheckBox>(R.id.cbPdrCheck).isChecked
                }
            }
        }
        return false
    }

    /**
     * Skipping an unchanged value avoids firing the master listener, which would otherwise push
     * the state down to every group again.
     */
    private fun setCheckBoxState(isChecked: Boolean) {
        if (isChecked == view!!.findViewById<CheckBox>(R.id.delivery_check_box).isChecked) {
            return
        }
        view!!.findViewById<CheckBox>(R.id.delivery_check_box).isChecked = isChecked
    }

    /**
     * The state is 0 for none checked, 1 for all checked and 2 for partly checked. The same values
     * are used at group and master level.
     */
    interface OnItemsCheckedListener {
        fun onItemChecked(state: Int)
    }

    /**
     * Pushes the group box's new state to every product in the group. Each product that changes
     * then reports back through checkAllItemsChecked.
     */
    internal class PendingDeliveryGroupCheckListener(private val view: PendingDeliveryGroup): CompoundButton.OnCheckedChangeListener{

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            val container = view.findViewById<LinearLayout>(R.id.products_container)
            for (index in 0 until container.childCount) {
                val viewGroup = view.findViewById<LinearLayout>(R.id.products_container).getChildAt(index)
                (viewGroup as PendingDeliveryProduct).setChecked(isChecked)
            }
        }
    }

    /**
     * Reports 1 or 0 for this product. mCheckedListener must already be set, which
     * PendingDeliveryGroup.setData does right after binding the row.
     */
    internal class PendingDeliveryProductCheckedListener(private val item: PendingDeliveryProduct): CompoundButton.OnCheckedChangeListener{

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            item.mCheckedListener!!.onItemChecked(if (isChecked) 1 else 0)
        }
    }

    /**
     * Writes every number-view change into the matching mToInventoryProduct entry. That entry is
     * what the delivery button sends.
     */
    internal class PendingDeliveryProductChangeListener(private val fragment: OrderDeliveryRecordFragment, private  val item: PendingDeliveryProduct): (Double) -> Unit{
        override fun invoke(number: Double) {
            // Builds the same itemId+orderProductId key as PendingDeliveryProduct.setData; an entry
            // not stored yet is skipped (setData stores it). BigDecimal.valueOf goes through
            // Double.toString, so 0.1 stays 0.1 rather than its binary expansion.
            fragment.mToInventoryProduct.getParcelable<OrderProductItem?>("${item.itemInventory!!.itemId}|${item.itemInventory!!.orderProductId}")?.quantity = BigDecimal.valueOf(number)
        }
    }

    /**
     * Forwards a product's check change to its group, together with the ids the group needs to
     * find the row.
     */
    internal class PendingDeliveryProductCheckListener(private val view: PendingDeliveryGroup, private val itemId: String, private val orderProductId: Long): OnItemsCheckedListener{

        override fun onItemChecked(state: Int) {
            view.checkAllItemsChecked(itemId,orderProductId,state == 1)
        }

    }

    /**
     * Holds one deadline's pending rows. checkedInventories tracks which of them are checked, and
     * the group's state is derived from that list's size.
     */
    inner class PendingDeliveryGroup(context: Context): FrameLayout(context){

        private var toInventories: List<DeliveryRecordEntity.ToInventory>? = null
        private val checkedInventories = ArrayList<DeliveryRecordEntity.ToInventory>()

        private var onCheckedListener: OnItemsCheckedListener? = null

        init {
            LayoutInflater.from(context).inflate(R.layout.pending_delivery_group_view,this as ViewGroup)
            this.findViewById<CheckBox>(R.id.group_check_box).setOnCheckedChangeListener(PendingDeliveryGroupCheckListener(this))
        }

        fun getOnCheckedListener(): OnItemsCheckedListener? {
            return onCheckedListener
        }

        fun setOnCheckedListener(onCheckedListener: OnItemsCheckedListener?) {
            this.onCheckedListener = onCheckedListener
        }

        /**
         * Pushes the state to each product box. Boxes that change report back through
         * checkAllItemsChecked, which recomputes this group's state.
         */
        fun setChecked(isChecked: Boolean) {
            val container = findViewById<LinearLayout>(R.id.products_container)
            for (index in 0 until container.childCount) {
                val viewGroup = findViewById<LinearLayout>(R.id.products_container).getChildAt(index)
                (viewGroup as PendingDeliveryProduct).setChecked(isChecked)
            }
        }

        /**
         * The guard keeps an unchanged value from firing PendingDeliveryGroupCheckListener, which
         * would push the state to the products again.
         */
        private fun setCheckBoxState(isChecked: Boolean) {
            if (isChecked == findViewById<CheckBox>(R.id.group_check_box).isChecked) {
                return
            }
            findViewById<CheckBox>(R.id.group_check_box).isChecked = isChecked
        }


        /**
         * Finds the row by itemId and orderProductId and adds it to or removes it from the checked
         * list without creating duplicates. The state is then derived from the count. For example,
         * in a group of 3, unchecking one row leaves 2, which gives state 2 and the half icon;
         * unchecking all three gives 0. An id that matches no row leaves the list unchanged but
         * still reports the state.
         */
        internal fun checkAllItemsChecked(itemId: String, orderProductId: Long, checked: Boolean) {
            var checkedItem: DeliveryRecordEntity.ToInventory? = null
            for (inventory in toInventories!!) {
                if (inventory.itemId == itemId && orderProductId == inventory.orderProductId) {
                    checkedItem = inventory
                    break
                }
            }
            checkedItem?.apply {
                if (checked && !checkedInventories.contains(checkedItem)) {
                    checkedInventories.add(checkedItem!!)
                } else if (!checked && checkedInventories.contains(checkedItem)) {
                    checkedInventories.remove(checkedItem)
                }
            }
            val state: Int
            when {
                // Unchecking the group box here fires its listener, which pushes false to the
                // products. They are already false, so their guards stop.
                checkedInventories.size == 0 -> {
                    findViewById<CheckBox>(R.id.group_check_box).setButtonDrawable(R.drawable.check_box_state)
                    setCheckBoxState(false)
                    state = 0
                }
                // The partial state changes only the icon and leaves the group box's checked value
                // as it is.
                checkedInventories.size > 0 && checkedInventories.size < toInventories!!.size -> {
                    state = 2
                    findViewById<CheckBox>(R.id.group_check_box).setButtonDrawable(R.mipmap.ic_check_half)
                }
                else -> {
                    findViewById<CheckBox>(R.id.group_check_box).setButtonDrawable(R.drawable.check_box_state)
                    setCheckBoxState(true)
                    state = 1
                }
            }
            // Reports to the listener set in setupUI, which records the state for this deadline
            // and updates the master box.
            if (onCheckedListener != null) {
                onCheckedListener!!.onItemChecked(state)
            }
        }


        @SuppressLint("SetTextI18n")
        fun setData(deadLine: String, products: List<DeliveryRecordEntity.ToInventory>){
            // Seeds checkedInventories with every row, so a new group starts in state 1, matching
            // the value setupUI stores in mCheckedDeadlines.
            toInventories = products
            findViewById<TextView>(R.id.group_title).text = "${deadLine}交货"
            findViewById<LinearLayout>(R.id.products_container).removeAllViews()
            checkedInventories.clear()
            products.forEach {
                checkedInventories.add(it)
                val item = PendingDeliveryProduct(activity!!)
                item.setData(it)
                // A null itemId or orderProductId throws here. The product is bound before its
                // listener is attached.
                item.setOnItemsCheckedListener(PendingDeliveryProductCheckListener(this@PendingDeliveryGroup,it.itemId!!,it.orderProductId!!))
                findViewById<LinearLayout>(R.id.products_container).addView(item)
            }

        }
    }

    /**
     * Copies the product's details from mData.products, keyed by itemId, into a new
     * OrderProductItem. A missing product throws. Quantity is not set here:
     * PendingDeliveryProduct.setData sets it, and the modify action leaves it unset.
     */
    private fun convertOrderProductItem(dataBean: DeliveryRecordEntity.ToInventory): OrderProductItem{
        val item = OrderProductItem()
        val products = this.mData!!.products!![dataBean.itemId]!!
        item.orderProductId = dataBean.orderProductId
        item.itemId = dataBean.itemId
        item.name = products.name
        item.code = products.code
        item.unit = products.unit
        item.itemType = products.itemType
        item.costPrice = products.costPrice
        item.attributes = products.attributes
        item.defaultWarehouse = products.defaultWarehouse
        item.hasProcurementInspection = products.hasProcurementInspection
        item.saleUnit = products.saleUnit
        return item
    }

    /**
     * A freshly inflated row for one pending product. Its number view edits that product's entry
     * in mToInventoryProduct, and its checkbox reports to the group.
     */
    inner class PendingDeliveryProduct(context: Context) : FrameLayout(context) {

        var itemInventory: DeliveryRecordEntity.ToInventory? = null
        var mCheckedListener: OnItemsCheckedListener? = null

        init {
            LayoutInflater.from(context).inflate(R.layout.pending_delivery_record_view,this as ViewGroup)
            // Limits the number of decimal places to the system's configured quantity length.
            this@PendingDeliveryProduct.findViewById<NCNumberView>(R.id.pdrNumberView).setDecimalLimit(SystemConfigHelper.lengthOfQuantity)
            this@PendingDeliveryProduct.findViewById<NCNumberView>(R.id.pdrNumberView).setOnChangeListener(PendingDeliveryProductChangeListener(this@OrderDeliveryRecordFragment,this@PendingDeliveryProduct))
            this@PendingDeliveryProduct.findViewById<CheckBox>(R.id.cbPdrCheck).setOnCheckedChangeListener(PendingDeliveryProductCheckedListener(this@PendingDeliveryProduct))
        }

        fun setOnItemsCheckedListener(l: OnItemsCheckedListener) {
            mCheckedListener = l
        }

        @SuppressLint("SetTextI18n")
        fun setData(dataBean: DeliveryRecordEntity.ToInventory){
            itemInventory = dataBean
            val products = mData!!.products
            val it = products!![dataBean.itemId]
            this@PendingDeliveryProduct.findViewById<TextView>(R.id.tvPdrName).text = it!!.name + "【${it.code}】"
            val attr: String = AppConstants.formatAttributes(it.attributes)
            if (attr.isEmpty()) {
                this@PendingDeliveryProduct.findViewById<TextView>(R.id.tvPdrAttributes).visibility = View.GONE
            } else {
                this@PendingDeliveryProduct.findViewById<TextView>(R.id.tvPdrAttributes).visibility = View.VISIBLE
                this@PendingDeliveryProduct.findViewById<TextView>(R.id.tvPdrAttributes).text = attr
            }

            var unitName: String? = it.unit
            if (it.saleUnit != null && it.saleUnit?.unitId ?: 0 > 0) {
                unitName = it.saleUnit?.unitName
            }

            // Shows the ordered quantity and the amount already requested, each followed by the
            // chosen unit name.
            this@PendingDeliveryProduct.findViewById<TextView>(R.id.tvOrderCount).text = "订购数：${ncFormatDecimal(dataBean.quantity)}${unitName}"
            this@PendingDeliveryProduct.findViewById<TextView>(R.id.tvDeliveryCount).text = "已申请：${ncFormatDecimal(dataBean.outQuantity)}${unitName}"

            // Remaining quantity to deliver, never negative
            val number = run { val v = dataBean.quantity?.subtract(dataBean.outQuantity)?.toDouble() ?: 0.0
                // For example, quantity 10 and outQuantity 4 give 6.0, while outQuantity 12 gives
                // -2, which becomes 0.0. A null quantity also gives 0.0.
                if (v < 0) 0.0 else v
            }
            this@PendingDeliveryProduct.findViewById<NCNumberView>(R.id.pdrNumberView).setNumber(number)
            // Entries are keyed by itemId, a separator, then orderProductId. The change listener
            // and the delivery button use the same key. An existing entry is reused, and its
            // quantity is reset to the remaining amount on every bind.
            val p = mToInventoryProduct.getParcelable<OrderProductItem?>("${itemInventory!!.itemId}|${itemInventory!!.orderProductId!!}") ?: convertOrderProductItem(itemInventory!!)
            p.quantity = BigDecimal.valueOf(number)
            mToInventoryProduct.putParcelable("${itemInventory!!.itemId}|${itemInventory!!.orderProductId!!}",p)
        }

        /**
         * The guard avoids firing PendingDeliveryProductCheckedListener when the value is
         * unchanged. A real change reports the product's new state to its group.
         */
        fun setChecked(isChecked: Boolean) {
            if (isChecked == findViewById<CheckBox>(R.id.cbPdrCheck).isChecked) {
                return
            }
            findViewById<CheckBox>(R.id.cbPdrCheck).isChecked = isChecked
        }
    }

    /**
     * Only DeliveryRecordCallback sets this. The row views read it with !!, so they are only built
     * after a successful load.
     */
    private var mData : DeliveryRecordEntity? = null
    private var mDeliveryPopview: DeliveryPopview? = null
    private var mDeliveryPopupWindow: PopupWindow? = null
    private var mPaint: Paint? = null
    private var mUser: AuthUser? = null
    /**
     * Holds the pending OrderProductItems under itemId|orderProductId keys. setData fills it, the
     * number views update its quantities, and the delivery button reads it.
     */
    val mToInventoryProduct = Bundle()
    /**
     * Maps each deadline to its group's state: 0 none, 1 all or 2 partial. setupUI seeds it, and
     * checkAllPendingItems folds it into the master box.
     */
    private val mCheckedDeadlines = HashMap<String, Int>()
}

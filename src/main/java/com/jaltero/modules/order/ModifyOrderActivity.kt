/*
 * Lets the user edit an existing order that arrives in the launching intent, keeping every
 * editable value in a ModifyOrderWorker and mirroring it into the views. onCreate reads the order,
 * hands it to the worker through initParam, renders it with initUI, and only then registers the
 * click handlers, so the programmatic switch changes made in initUI do not fire those handlers.
 * Sub-screens are opened with startActivityForResult, and their answers come back through
 * onActivityResult into the worker. Every product, charge or special-price change calls
 * updateTotalPrice, which lets the worker recompute the totals. The commit menu item validates the
 * order, warns about repeated products, and then postData sends the edit through the worker.
 */
package com.jaltero.modules.order

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.jaltero.AppConstants
import com.jaltero.BaseActivity
import com.jaltero.FREE_ACCOUNT
import com.jaltero.activity.EditTextActivity
import com.jaltero.activity.customer.AddressManagerActivity
import com.jaltero.activity.customer.OrderAddProductActivity
import com.jaltero.activity.order.ScanAddProductActivity
import com.jaltero.bean.OrderAddress
import com.jaltero.bean.Staff
import com.jaltero.formatDecimal
import com.jaltero.helper.CurrencyHelper
import com.jaltero.modules.order.entities.OrderDetailEntity
import com.jaltero.modules.order.entities.OrderDetailProductEntity
import com.jaltero.modules.order.entities.OrderExtraPriceEntity
import com.jaltero.modules.order.views.EditOrderExtraPriceView
import com.jaltero.modules.order.views.EditOrderProductView
import com.jaltero.modules.order.widgets.OrderStaffDialog
import com.jaltero.modules.order.workers.ModifyOrderWorker
import com.jaltero.newcorepro.R
import com.jaltero.ncbase.auth.User
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.AnalyticsUtil
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncbase.utils.ncFormatMoney
import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.utils.showToast

import kotlinx.android.synthetic.main.activity_modify_order.*

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar

class ModifyOrderActivity : BaseActivity() {

    companion object {
        /**
         * Puts the order under the key "orderDetail", which onCreate reads back with the same key;
         * the cast requires OrderDetailEntity to be Parcelable or the call throws
         * ClassCastException.
         */
        fun newIntent(context: Context, orderDetail: OrderDetailEntity): Intent {
            val intent = Intent(context, ModifyOrderActivity::class.java)
            intent.putExtra("orderDetail", orderDetail as Parcelable)
            return intent
        }
    }

    /**
     * The order as received; read-only facts such as customer id, currency and status come from
     * here, while edited values live in mWorker.
     */
    lateinit var mOrderDetail: OrderDetailEntity
    lateinit var mWorker: ModifyOrderWorker

    /**
     * These codes tell onActivityResult which screen answered; both the add and the scan flows
     * reuse ADD_PRODUCT_REQUEST, so both must return their list under "products".
     */
    private val CUSTOMER_ORDER_NUMBER_REQUEST = 1
    private val ADD_PRODUCT_REQUEST = 2
    private val ADDRESS_REQUEST = 3
    private val SELECT_PAY_CONDITION_REQUEST = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_order)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        if (User.current(this)?.paid_type == FREE_ACCOUNT) {
            supportActionBar?.title = "修改采购单"
        } else {
            supportActionBar?.title = "修改订单"
        }
        mOrderDetail = intent.getParcelableExtra("orderDetail")
        mWorker = ModifyOrderWorker(this)
        // Must run before initUI, which renders mWorker.products and mWorker.extraPrices.
        mWorker.initParam(mOrderDetail)

        initUI()

        item_customer_order_number.setOnClickListener {
            val intent = Intent(this, EditTextActivity::class.java)
            intent.putExtra("text", mWorker.customerOrderNumber)
            intent.putExtra("title", "客户订单号")
            startActivityForResult(intent, CUSTOMER_ORDER_NUMBER_REQUEST)
        }
        add_product.setOnClickListener {
            val intent = Intent(this, OrderAddProductActivity::class.java)
            intent.putExtra("customerId", mOrderDetail.customerId)
            intent.putExtra("from", "order")
            startActivityForResult(intent, ADD_PRODUCT_REQUEST)
        }
        scan_add_product.setOnClickListener {
            val intent = Intent(this, ScanAddProductActivity::class.java)
            intent.putExtra("customerId", mOrderDetail.customerId)
            startActivityForResult(intent, ADD_PRODUCT_REQUEST)
        }
        // A new charge starts with an empty name and zero amounts; the same instance is given to
        // the view and added to mWorker.extraPrices, and the close handler removes it by that
        // reference.
        add_extra_price.setOnClickListener {
            extra_price_container.visibility = View.VISIBLE
            val view = EditOrderExtraPriceView(this)
            val orderExtraPriceEntity = OrderExtraPriceEntity("", BigDecimal.ZERO, BigDecimal.ZERO)
            view.setData(orderExtraPriceEntity)
            view.onPriceChangedListener = {
                updateTotalPrice()
            }
            // Removing the last charge hides the container again, and the total is recomputed
            // without the charge.
            view.onCloseListener = {
                extra_price_container.removeView(view)
                mWorker.extraPrices.remove(orderExtraPriceEntity)
                if (mWorker.extraPrices.isEmpty()) {
                    extra_price_container.visibility = View.GONE
                }
                updateTotalPrice()
            }
            extra_price_container.addView(view)
            mWorker.extraPrices.add(orderExtraPriceEntity)
        }
        item_contact.setOnClickListener {
            val staffDialog = OrderStaffDialog()
            val listener = object : OrderStaffDialog.OnSelectStaffListener {
                // A null selection clears both the stored contact id and the shown name.
                override fun onSelectStaff(staff: Staff?) {
                    mWorker.contactId = staff?.id
                    contact.text = staff?.name
                }
            }
            staffDialog.show(this, mOrderDetail.customerId, mWorker.contactId, listener)
        }
        item_need_dead_line.setOnClickListener {
            // The picker opens on today; DatePicker months are zero-based like Calendar.set, so
            // the month index passes through unchanged and month index 2 is formatted as "03".
            val calendar = Calendar.getInstance()
            val datePickerDialog = DatePickerDialog(this,
                    DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                        val c = Calendar.getInstance()
                        c.set(year, month, dayOfMonth)
                        mWorker.customerRequestDeadLine = SimpleDateFormat("yyyy-MM-dd").format(c.time)
                        need_dead_line.text = mWorker.customerRequestDeadLine
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            datePickerDialog.show()
        }
        item_dead_line.setOnClickListener {
            val calendar = Calendar.getInstance()
            // Same flow for the promised deadline; initUI may make this row non-clickable,
            // depending on configuration.
            val datePickerDialog = DatePickerDialog(this,
                    DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                        val c = Calendar.getInstance()
                        c.set(year, month, dayOfMonth)
                        mWorker.deadLine = SimpleDateFormat("yyyy-MM-dd").format(c.time)
                        dead_line.text = mWorker.deadLine
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            datePickerDialog.show()
        }
        item_receive.setOnClickListener {
            val intent = Intent(this, AddressManagerActivity::class.java)
            intent.putExtra("addressId", mWorker.addressId)
            intent.putExtra("customerId", mOrderDetail.customerId)
            startActivityForResult(intent, ADDRESS_REQUEST)
        }
        item_pay_condition.setOnClickListener {
            val intent = PayConditionActivity.newIntent(this, mWorker.payConditionId)
            startActivityForResult(intent, SELECT_PAY_CONDITION_REQUEST)
        }

        // With several deadlines on, the order-level date rows are hidden because each product
        // view shows its own dates.
        multi_date_switch.setOnCheckedChangeListener { _, isChecked ->
            mWorker.hasMoreDeadLine = isChecked
            if (isChecked) {
                item_dead_line.visibility = View.GONE
                item_need_dead_line.visibility = View.GONE
            } else {
                item_dead_line.visibility = View.VISIBLE
                item_need_dead_line.visibility = View.VISIBLE
            }
            // Children are removed from the last index down so removals do not shift the indices
            // still to be visited; only product views go, so other children stay.
            for (i in products_container.childCount - 1 downTo 0) {
                if (products_container.getChildAt(i) is EditOrderProductView) {
                    products_container.removeViewAt(i)
                }
            }
            // Rebuilds product views from the worker list so each view is created in the new
            // deadline mode.
            initProducts(mWorker.products)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK are ignored, leaving the worker state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADD_PRODUCT_REQUEST) {
                // Views are created only for the list that addProducts returns; views already in
                // the container are kept.
                initProducts(mWorker.addProducts(data?.getParcelableArrayListExtra("products")))
                updateTotalPrice()
            } else if (requestCode == ADDRESS_REQUEST) {
                // A missing extra yields -1, and any negative id is stored as null, meaning no
                // address is chosen.
                mWorker.addressId = data?.getLongExtra("addressId", -1L)
                if (mWorker.addressId!! < 0L) {
                    mWorker.addressId = null
                }
                val fullAddress = data?.getStringExtra("fullAddress")
                receive.text = fullAddress
                val orderAddress = data?.getParcelableExtra<OrderAddress>("orderAddress")
                if (orderAddress != null) {
                    receive_contact.text = "${orderAddress.contacts} ${orderAddress.mobile}"
                }
            } else if (requestCode == SELECT_PAY_CONDITION_REQUEST) {
                // A missing id becomes 0 rather than null.
                mWorker.payConditionId = data?.getLongExtra("id", 0)
                pay_condition_text.text = data?.getStringExtra("name")
            } else if (requestCode == CUSTOMER_ORDER_NUMBER_REQUEST) {
                mWorker.customerOrderNumber = data?.getStringExtra("text")
                customer_order_number_text.text = mWorker.customerOrderNumber
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_new_order, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Checks run in this order: products not empty, the duplicate scan, complete extra
        // charges, special price not below the charges, then a dialog or a direct post.
        if (item?.itemId == R.id.commit) {
            if (mWorker.products.isEmpty()) {
                showToast(this, "产品为空，请添加产品")
                return false
            }
            // Every ordered pair sharing an itemId is classified, and each name is recorded once
            // per list; pairs matching in every compared field go to sameProductNames, others to
            // differentProducts. Three lines of one item, two identical and one with another
            // price, put the name in both lists, and the blocking dialog wins because it is
            // checked first.
            val sameProductNames = arrayListOf<String>()
            val differentProducts = arrayListOf<String>()
            for (product in mWorker.products) {
                for (other in mWorker.products) {
                    if (product != other) {
                        if (other.itemId == product.itemId) {
                            if (compareSameProduct(product, other)) {
                                if (!sameProductNames.contains(other.name)) {
                                    sameProductNames.add(other.name!!)
                                }
                            } else {
                                if (!differentProducts.contains(other.name)) {
                                    differentProducts.add(other.name!!)
                                }
                            }
                        }
                    }
                }
            }
            var extra = BigDecimal.ZERO
            for (extraPrice in mWorker.extraPrices) {
                // A charge with a blank name or a null or zero price stops the commit; otherwise
                // its price is summed, so charges of 5 and 3 give extra = 8.
                if (extraPrice.name.isNullOrBlank() || (extraPrice.price?.toDouble() ?: 0.0) == 0.0) {
                    showToast(this, "请输入完成额外收费项信息")
                    return false
                } else {
                    extra = extra.add(extraPrice.price)
                }
            }

            // With the special price on, a special price of 7 against extra = 8 is rejected with a
            // toast.
            if (special_price_switch.isChecked) {
                if (mWorker.specialPrice < extra) {
                    showToast(this, "特价价格不能低于额外费用")
                    return false
                }
            }

            // Identical repeats block submission, since that dialog offers only a confirm button
            // that does nothing; repeats that differ only warn, and confirming posts the order.
            if (sameProductNames.isNotEmpty()) {
                val ssb = SpannableStringBuilder("您添加了")
                val length = ssb.length
                for (i in 0 until sameProductNames.size) {
                    ssb.append(sameProductNames[i])
                    if (i < sameProductNames.size - 1) {
                        ssb.append("、")
                    }
                }
                // The color span covers only the joined names, from the prefix length to the end
                // before the suffix is appended.
                ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, com.jaltero.ncui.R.color.primary)),
                        length, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.append("信息相同的同一产品，请修改后提交")
                AlertDialog.Builder(this)
                        .setMessage(ssb)
                        .setTitle("提示")
                        .setPositiveButton("确定", null)
                        .show()
            } else if (differentProducts.isNotEmpty()) {
                val ssb = SpannableStringBuilder("您添加了")
                val length = ssb.length
                for (i in 0 until differentProducts.size) {
                    ssb.append(differentProducts[i])
                    if (i < differentProducts.size - 1) {
                        ssb.append("、")
                    }
                }
                ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, com.jaltero.ncui.R.color.primary)),
                        length, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.append("多个包含不同信息的同一产品，点击确定继续提交")
                AlertDialog.Builder(this)
                        .setMessage(ssb)
                        .setTitle("提示")
                        .setPositiveButton("确定") { _, _ ->
                            postData()
                        }.setNegativeButton("取消", null)
                        .show()
            } else {
                postData()
            }
        }
        // Returns the superclass result even when the commit item was handled here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns true only when every compared field matches; the per-product dates are compared only
     * when several deadlines are on, since otherwise the order-level dates apply to all products.
     */
    private fun compareSameProduct(first: OrderDetailProductEntity, second: OrderDetailProductEntity): Boolean {
        if (!(first.itemId == second.itemId)) {
            return false
        }
        if (first.code != second.code) {
            return false
        }
        if (first.attributes != second.attributes) {
            return false
        }
        if (first.name != second.name) {
            return false
        }
        if (first.price != second.price) {
            return false
        }
        if (first.taxRate != second.taxRate) {
            return false
        }
        if (first.discount != second.discount) {
            return false
        }
        if (first.comment != second.comment) {
            return false
        }
        if (multi_date_switch.isChecked) {
            if (first.deadLine != second.deadLine) {
                return false
            }
            if (first.customerRequestDeadLine != second.customerRequestDeadLine) {
                return false
            }
        }
        return true
    }

    private fun initUI() {
        // Assigning the flags replaces any existing paint flags with strike-through, marking the
        // original amount as superseded.
        old_should_pay.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        customer_name.text = mOrderDetail.customerName
        invoice_switch.isChecked = mOrderDetail.invoice?.invoiceType == AppConstants.NORMAL_INVOICE
        val payCondition = mOrderDetail.payCondition
        if (payCondition != null) {
            mWorker.payConditionId = payCondition.id
            pay_condition_text.text = payCondition.name
        } else {
            pay_condition_text.text = "无"
        }

        // The stored multi-deadline flag is honored only when needInvoice is configured; otherwise
        // the switch starts off.
        if (SystemConfigHelper.needInvoice) {
            multi_date_switch.isChecked = mOrderDetail.hasMoreDeadLine == 1
        } else {
            multi_date_switch.isChecked = false
        }


        if (SystemConfigHelper.inputCustomerOrderNumber) {
            item_customer_order_number.visibility = View.VISIBLE
            customer_order_number_text.text = mWorker.customerOrderNumber
        } else {
            item_customer_order_number.visibility = View.GONE
        }

        kotlin.run {
            contact.text = mOrderDetail.salesStaffName ?: ""
            dead_line.text = mOrderDetail.deadLine ?: ""
            if (SystemConfigHelper.inputCustomerRequestDeadLine) {
                item_need_dead_line.visibility = View.VISIBLE
                need_dead_line.text = mOrderDetail.customerRequestDeadLine ?: ""
            } else {
                item_need_dead_line.visibility = View.GONE
            }
            if (SystemConfigHelper.allowModifyPromiseDeadLine) {
                item_dead_line.isClickable = true
                dead_line_arrow.visibility = View.VISIBLE
            } else {
                item_dead_line.isClickable = false
                dead_line_arrow.visibility = View.INVISIBLE
            }
            // The address line shows the order's saved address, and the contact line joins the
            // receiver and the phone, with null parts shown as empty.
            receive.text = mOrderDetail.customerAddressInfo?.address
            receive_contact.text = "${mOrderDetail.customerAddressInfo?.receivePeople ?: ""}  ${mOrderDetail.customerAddressInfo?.contact
                    ?: ""}"
        }

        // Set before the TextWatcher below is attached, so this first fill does not write into
        // mWorker.specialPrice.
        special_price_edit.setText(formatDecimal(mOrderDetail.specialPrice, 2))

        // Registered before updateTotalPrice runs at the end of initUI, so the switch being
        // checked there fires this listener and recomputes once more.
        special_price_switch.setOnCheckedChangeListener { view, isChecked ->
            if (isChecked) {
                special_edit_layout.visibility = View.VISIBLE
                mWorker.hasSpecialPrice = true
            } else {
                special_edit_layout.visibility = View.GONE
                mWorker.hasSpecialPrice = false
            }
            updateTotalPrice()
        }

        special_price_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Blank or unparsable input counts as zero; should_pay then shows the special
                // price itself rather than the computed total.
                if (special_price_edit.text.isNullOrBlank()) {
                    mWorker.specialPrice = BigDecimal.ZERO
                } else {
                    mWorker.specialPrice = BigDecimal.valueOf(special_price_edit.text.toString().toDoubleOrNull() ?: 0.0)
                }
                if (SystemConfigHelper.multiCurrency) {
                    CurrencyHelper.setCurrencyMoneyTextView(this@ModifyOrderActivity, mWorker.specialPrice, mOrderDetail.currency, should_pay)
                } else {
                    should_pay.text = "￥" + ncFormatMoney(mWorker.specialPrice)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        if (SystemConfigHelper.multiCurrency) {
            currency_type.visibility = View.VISIBLE
            currency_type1.visibility = View.VISIBLE
            CurrencyHelper.setCurrencyDescTextView(this, mOrderDetail.currency, currency_type)
            CurrencyHelper.setCurrencyDescTextView(this, mOrderDetail.currency, currency_type1)
            multi_currency_layout.visibility = View.VISIBLE
            // For a non-CNY order the exchange rate is loaded asynchronously into rate_edit and
            // the invoice switch is locked.
            if (mOrderDetail.currency == AppConstants.CURRENCY_TYPE_CNY) {
                rate_layout.visibility = View.GONE
                invoice_switch.isClickable = true
            } else {
                rate_layout.visibility = View.VISIBLE
                CurrencyHelper.getMultiCurrency(this, mOrderDetail.currency) {
                    rate_edit.setText(formatDecimal(it?.rate, 2))
                }
                invoice_switch.isClickable = false
            }
        } else {
            currency_type.visibility = View.GONE
            currency_type1.visibility = View.GONE
            multi_currency_layout.visibility = View.GONE
        }

        initProducts(mWorker.products)
        initExtraPrice(mWorker.extraPrices)
        updateTotalPrice()
    }

    private fun initProducts(products: MutableList<OrderDetailProductEntity>?) {
        if (products?.isNotEmpty() == true) {
            // Every configured rate entry matching a product's rootItemId and quantity overrides
            // its tax rate, with null becoming zero. When the entry has prices, the price is
            // looked up by the currency's string form, so a currency missing from the map leaves
            // the price null.
            if (mWorker.productPriceTaxRate?.isNotEmpty() == true) {
                mWorker.productPriceTaxRate?.forEach { taxrate ->
                    products.forEach { product ->
                        if (taxrate.rootItemId == product.rootItemId && taxrate.quantity == product.quantity) {
                            product.taxRate = taxrate.taxRate ?: BigDecimal.ZERO
                            if (taxrate.priceMap?.isNotEmpty() == true) {
                                product.price = taxrate.priceMap?.get(mOrderDetail.currency.toString())
                            }
                        }
                    }
                }
            }

            for (product in products) {
                val view = EditOrderProductView(this)
                // A null order status is passed as 0; the order-level dates go to each view so it
                // can show them in multi-deadline mode.
                view.setData(mOrderDetail.orderStatus ?: 0, mOrderDetail.currency, mWorker.hasMoreDeadLine == true, mWorker.deadLine, mWorker.customerRequestDeadLine, mOrderDetail.customerId, product)
                products_container.addView(view)
                view.onProductDataChangedListener = {
                    updateTotalPrice()
                }
            }
        }
    }

    /**
     * Existing charges are placed in products_container, and as they are not EditOrderProductView
     * the multi-deadline rebuild leaves them in place.
     */
    private fun initExtraPrice(extraPrices: MutableList<OrderExtraPriceEntity>?) {
        if (extraPrices?.isNotEmpty() == true) {
            for (extraPrice in extraPrices) {
                val view = EditOrderExtraPriceView(this)
                view.setData(extraPrice)
                products_container.addView(view)
                view.onPriceChangedListener = {
                    updateTotalPrice()
                }
                // Closing removes both the view and the worker entry by reference, then recomputes
                // the total.
                view.onCloseListener = {
                    products_container.removeView(view)
                    mWorker.extraPrices.remove(extraPrice)
                    updateTotalPrice()
                }
            }
        }
    }

    /**
     * The worker supplies formatted strings; the struck-through old total shows only when it
     * reports a product error.
     */
    fun updateTotalPrice() {
        mWorker.updateTotalPrice { totalPrice, shouldPay, hasProductError ->
            if (hasProductError) {
                old_should_pay.visibility = View.VISIBLE
            } else {
                old_should_pay.visibility = View.GONE
            }
            old_should_pay.text = totalPrice
            should_pay.text = shouldPay
            // Re-checks the switch and rewrites the edit text, which fires the TextWatcher, so
            // should_pay ends up showing the special price instead of the computed total.
            if (mWorker.hasSpecialPrice) {
                special_edit_layout.visibility = View.VISIBLE
                special_price_switch.isChecked = true
                special_price_edit.setText(ncFormatDecimal(mWorker.specialPrice))
            }
        }
    }

    /**
     * Re-reads the edit fields at submit time: unparsable special price text becomes 0, and an
     * unparsable rate becomes 1.0.
     */
    private fun postData() {
        mWorker.specialPrice = BigDecimal.valueOf(special_price_edit.text.toString().toDoubleOrNull() ?: 0.0)
        mWorker.exchangedRate = BigDecimal.valueOf(rate_edit.text.toString().toDoubleOrNull() ?: 1.0)
        ProgressDialog.show(this)
        // The progress dialog is closed on both outcomes; on success RESULT_OK tells the caller
        // the order changed, and on failure the worker's message is shown and the screen stays
        // open.
        mWorker.modifyOrder { success, message ->
            ProgressDialog.dismiss()
            if (success) {
                showToast(this, "修改成功")
                setResult(Activity.RESULT_OK)
                AnalyticsUtil.modifyOrderEvent(this)
                finish()
            } else {
                showToast(this, message)
            }
        }
    }

}

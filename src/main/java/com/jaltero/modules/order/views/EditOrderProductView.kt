/*
 * Shows one order line item for editing and writes the user's changes back into the entity given
 * to setData. That object is changed in place: quantity, remark, deadlines and sometimes the tax
 * rate. setData must run first, because the remark watcher writes into mProduct. A quantity change
 * updates the total at once and asks OrderProductWorker for tax prices. The callback then redraws
 * all prices through updateProductPrice. orderStatus and SystemConfigHelper flags decide which
 * controls are shown or clickable.
 */
package com.jaltero.modules.order.views

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout

import com.jaltero.formatDecimal
import com.jaltero.simpleUUID
import com.jaltero.helper.CurrencyHelper
import com.jaltero.modules.order.entities.OrderDetailProductEntity
import com.jaltero.modules.order.workers.OrderProductWorker
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ImageUtil
import com.jaltero.ncbase.utils.ncFormatAttributes
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncbase.utils.ncFormatMoney
import com.jaltero.ncbase.utils.ncFormatSpecialMoney
import com.jaltero.ncui.input.NCNumberView
import com.jaltero.newcorepro.R
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.edit_order_product_view.view.*

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 编辑产品报价项视图
 */
class EditOrderProductView : FrameLayout {
    /**
     * Holds the same entity object passed to setData, not a copy, so every edit made here shows up
     * in the caller's entity.
     */
    private lateinit var mProduct: OrderDetailProductEntity
    /**
     * Invoked only from the quantity listener, so remark and deadline edits do not trigger it.
     */
    var onProductDataChangedListener: (() -> Unit)? = null

    /**
     * Created while the view is being constructed; setData calls initParam with the order's
     * currency before any price request.
     */
    private val mWorker = OrderProductWorker(context)
    /**
     * Generates the one-, two- and three-argument constructors, so the view can be created both
     * from code and from XML inflation.
     */
    @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Runs after the mWorker initializer; it inflates the layout into this FrameLayout, so the
     * synthetic view references used later resolve against it.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.edit_order_product_view, this)

        findViewById<NCNumberView>(R.id.numberView).setDecimalLimit(SystemConfigHelper.lengthOfQuantity)
        findViewById<EditText>(R.id.remark_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs on every keystroke and also when setData calls setText; that is why setData
                // assigns mProduct before touching remark_edit.
                mProduct.comment = remark_edit.text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Binds a product and order-level settings to the view; each call replaces mProduct and
     * re-registers the quantity listener.
     */
    @SuppressLint("SetTextI18n")
    fun setData(orderStatus: Int, currency: Int, hasMoreDeadLine: Boolean, deadLine: String?, customerRequestDeadLine: String?, customerId: Long?, product: OrderDetailProductEntity) {
        mWorker.initParam(currency)
        // The generated id is written into the entity itself, so later setData calls on the same
        // entity keep it.
        if (product.copyId.isEmpty()) {
            product.copyId = simpleUUID()
        }
        mProduct = product

        name_text.text = "${product.code}  ${product.name}"
        attributes_text.text = ncFormatAttributes(product.attributes)
        if (SystemConfigHelper.showImageUrl) {
            image_view.visibility = View.VISIBLE
            if (product.imageUrl.isNullOrBlank()) {
                image_view.setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small)
            } else {
                // The non-null assertion holds because the isNullOrBlank check has just ruled out
                // null.
                val imageUrl = ImageUtil.getQiniuThumbnail(product.imageUrl!!)
                Picasso.with(context).load(imageUrl)
                        .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                        .into(image_view)
            }
        } else {
            image_view.visibility = View.GONE
        }
        // A null quantity is shown as 0.0.
        numberView.setNumber(product.quantity?.toDouble()?:0.0)
        // Example: with price 12.5 and new value 3, the total first shows ￥37.50 (format per
        // ncFormatMoney) with a ￥ prefix even in multi-currency mode. updateProductPrice then
        // redraws it in the worker callback.
        numberView.setOnChangeListener { value ->
            total_rate_price.text = "￥${ncFormatMoney(product.price?.multiply(BigDecimal.valueOf(value)))}"
            mProduct.quantity = BigDecimal.valueOf(value)

            mWorker.getProductTaxPriceList(product.itemId, mProduct.quantity, customerId) { taxPrice, usePriceTaxRate, _ ->
                if (usePriceTaxRate == true) {
                    // The tax rate is replaced only when the worker reports usePriceTaxRate; a
                    // null tax_rate becomes zero.
                    mProduct.taxRate = taxPrice?.tax_rate?:BigDecimal.ZERO
                }
                updateProductPrice(currency, mProduct)
            }
            // Called right after the request is made, not inside its callback, so listeners may
            // run before the taxRate update if the worker answers later.
            onProductDataChangedListener?.invoke()
        }
        // Setting "" fires the remark watcher, so a null comment becomes an empty string in the
        // entity.
        if (product.comment.isNullOrBlank()) {
            remark_edit.setText("")
        } else {
            remark_edit.setText(product.comment)
        }

        // A sale unit name is used whenever a sale unit id is present; otherwise the product's
        // base unit is used.
        val unit = if (product.saleUnit?.sale_unit_id != null) {
            product.saleUnit?.sale_unit_name
        } else {
            product.unit
        }
        when {
            // This case must come before the orderStatus != 0 case, or status 5 would fall into
            // the fully read-only branch. Here only the edit button remains and quantity is shown
            // as text.
            orderStatus == 5 && SystemConfigHelper.verifyFinishedOrder -> {
                delete_btn.visibility = View.GONE
                edit_btn.visibility = View.VISIBLE
                copy_btn.visibility = View.GONE
                numberView.visibility = View.GONE
                number_text.visibility = View.VISIBLE
                number_text.text = "${ncFormatDecimal(product.quantity)}$unit"
            }
            orderStatus != 0 -> {
                delete_btn.visibility = View.GONE
                edit_btn.visibility = View.GONE
                copy_btn.visibility = View.GONE
                numberView.visibility = View.GONE
                number_text.visibility = View.VISIBLE
                number_text.text = "${ncFormatDecimal(product.quantity)}$unit"
            }
            else -> {
                // Status 0 is the only state with all actions and the quantity stepper enabled.
                delete_btn.visibility = View.VISIBLE
                edit_btn.visibility = View.VISIBLE
                copy_btn.visibility = View.VISIBLE
                numberView.visibility = View.VISIBLE
                number_text.visibility = View.GONE
            }
        }

        if (hasMoreDeadLine) {
            item_deadline.visibility = View.VISIBLE
            // The product's own deadline wins. The order-level deadLine is copied in only when the
            // product's is blank and the order's is not, for example a blank item deadline becomes
            // the order's date and is saved to mProduct.
            if (product.deadLine.isNullOrBlank() && !deadLine.isNullOrBlank()) {
                deadline.text = deadLine
                mProduct.deadLine = deadLine
            } else {
                deadline.text = product.deadLine
                mProduct.deadLine = product.deadLine
            }

            if (SystemConfigHelper.inputCustomerRequestDeadLine) {
                item_need_deadline.visibility = View.VISIBLE
                // Any non-draft status locks the customer-requested deadline: the arrow is hidden
                // and the row stops taking clicks.
                if (orderStatus > 0) {
                    need_deadline_arrow.visibility = View.INVISIBLE
                    item_need_deadline.isClickable = false
                } else {
                    if (product.customerRequestDeadLine.isNullOrBlank() && !customerRequestDeadLine.isNullOrBlank()) {
                        need_deadline.text = customerRequestDeadLine
                        mProduct.customerRequestDeadLine = customerRequestDeadLine
                    } else {
                        need_deadline.text = product.customerRequestDeadLine
                        mProduct.customerRequestDeadLine = product.customerRequestDeadLine
                    }
                }
            } else {
                item_need_deadline.visibility = View.GONE
            }
        } else {
            item_deadline.visibility = View.GONE
            item_need_deadline.visibility = View.GONE
        }

        // With the flag on, the promised deadline stays editable through status 2; without it,
        // only status 0 allows editing. This runs even when item_deadline is hidden.
        if (SystemConfigHelper.allowModifyPromiseDeadLine) {
            //单项允诺交货日可修改
            if (orderStatus > 2) {
                //已审核 不可编辑
                item_deadline.isClickable = false
                deadline_arrow.visibility = View.INVISIBLE
            } else {
                item_deadline.isClickable = true
                deadline_arrow.visibility = View.VISIBLE
            }
        } else {
            if (orderStatus > 0) {
                //已审核 不可编辑
                item_deadline.isClickable = false
                deadline_arrow.visibility = View.INVISIBLE
            } else {
                item_deadline.isClickable = true
                deadline_arrow.visibility = View.VISIBLE
            }
        }
        // Initial price render; later renders come from the worker callback after quantity
        // changes.
        updateProductPrice(currency, product)
    }

    /**
     * Fills the tax label, discount and three amounts: the tax-inclusive unit price, the pre-tax
     * unit price and the line total.
     */
    @SuppressLint("SetTextI18n")
    private fun updateProductPrice(currency: Int, product: OrderDetailProductEntity) {
        price_label.text = "含税(${product.taxRate.formatDecimal(2)}%)单价"
        // A null discount counts as 0 and is shown; only negative values blank the field.
        if ((product.discount?.toDouble()?:0.0) < 0) {
            rate2.text = ""
        } else {
            rate2.text = "${product.discount.formatDecimal(2)}%"
        }

        // Line total uses the tax-inclusive price, for example 100 × 3 = 300; it is null when
        // price is null.
        val totalRatePrice = product.price?.multiply(product.quantity)
        // The rate is moved two places left, and the divide keeps 6 decimals (as a unit price is
        // shown). With taxRate 13 and price 100, that gives 0.13, then 1.13, then
        // 100/1.13 = 88.495575, the price without tax.
        val price = product.price?.divide(product.taxRate.movePointLeft(2).add(BigDecimal.ONE), 6, RoundingMode.HALF_UP)
        // In multi-currency mode the amounts are formatted through CurrencyHelper callbacks and
        // the currency labels are shown. Otherwise a ￥ prefix is used and the labels are hidden.
        if (SystemConfigHelper.multiCurrency) {
            currency_type.visibility = View.VISIBLE
            currency_type1.visibility = View.VISIBLE
            currency_type2.visibility = View.VISIBLE
            CurrencyHelper.setCurrencyDescTextView(context, currency, currency_type)
            CurrencyHelper.setCurrencyDescTextView(context, currency, currency_type1)
            CurrencyHelper.setCurrencyDescTextView(context, currency, currency_type2)
            CurrencyHelper.getCurrencySpecialMoneyText(context, currency, product.price, {
                currency1.text = it
            })
            CurrencyHelper.getCurrencySpecialMoneyText(context, currency, price, {
                currency2.text = it
            })
            CurrencyHelper.getCurrencyMoneyText(context, currency, totalRatePrice) {
                total_rate_price.text = it
            }
        } else {
            currency_type.visibility = View.GONE
            currency_type1.visibility = View.GONE
            currency_type2.visibility = View.GONE

            currency1.text = "￥${ncFormatSpecialMoney(product.price)}"
            currency2.text = "￥${ncFormatSpecialMoney(price)}"
            total_rate_price.text = "￥${ncFormatMoney(totalRatePrice)}"
        }
    }
}

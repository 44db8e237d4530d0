/*
 * Shows an order's total with an optional special price, switched on and off by swSpecialPrice
 * from opt_special_layout. Checking the switch opens an edit dialog, and an entered number is kept
 * only if the isAboveExtraPrice callback accepts it. Once accepted, the original total is shown
 * struck through next to the special price. setPrice and notificationCurrency store the total or
 * the currency and then redraw through setSpecialLayout, which adds a converted ¥ line for any
 * currency whose id is not 1. Every amount goes through noViewCostPrice first.
 */
package com.minovia.orderprocurement.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.base.ICurrencyChangeObserver
import com.minovia.orderprocurement.comm.model.MultiCurrency
import com.minovia.orderprocurement.helper.CurrencyHelper
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatMoney
import com.jaltero.ncui.base.NCSwitch
import com.jaltero.ncui.dialog.createEditDialog
import com.jaltero.ncui.utils.showToast
import kotlinx.android.synthetic.main.opt_special_layout.view.*
import java.math.BigDecimal

class SpecialPriceLayout: FrameLayout,ICurrencyChangeObserver {

    private var mCurrentCurrency: MultiCurrency? = null
    var specialPrice:String? = null
    private var mEditDialog: AlertDialog? = null
    var isAboveExtraPrice: ((price: BigDecimal) -> Boolean)? = null
    private var mOtherTotalPrice:BigDecimal = BigDecimal.ZERO
    /**
     * The getter always returns the live state of swSpecialPrice.
     */
    var hasSpecial:Boolean = false
    get() {
        return swSpecialPrice.isChecked
    }
    set(value) {
        field = value
    }

    constructor(context: Context?) : super(context){
        // Inflation must come before the listener is attached, because swSpecialPrice only exists
        // once the layout has been inflated.
        inflate(context, R.layout.opt_special_layout, this)
        setCheckChangeListener()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.opt_special_layout, this)
        setCheckChangeListener()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
           context,
           attrs,
           defStyleAttr
       ){
        inflate(context, R.layout.opt_special_layout, this)
        setCheckChangeListener()
    }

    fun setCheckChangeListener() {
        swSpecialPrice.setOnCheckedChangeListener(swCheckListener)
    }

    /**
     * Lets callers set swSpecialPrice.isChecked without opening the dialog. Call
     * setCheckChangeListener afterwards to restore the normal behaviour.
     */
    fun removeListener() {
        swSpecialPrice.setOnCheckedChangeListener(null)
    }

    @SuppressLint("SetTextI18n")
    private val swCheckListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        if(isChecked) {
            // The dialog is built on the first check only, and later checks show the same instance
            // again.
            if (mEditDialog == null) {
                mEditDialog = createEditDialog(context, { "填写特价" }, { "确定" }, { "取消" }, { specialVal ->
                    if(specialVal.isEmpty()) {
                        showToast(context, "请输入具体值")
                        return@createEditDialog
                    }

                    // Text that is not a number, such as "abc", is rejected here so that the
                    // BigDecimal parses on the following line and in setSpecialLayout cannot fail
                    // on it.
                    if(specialVal.toString().toBigDecimalOrNull() == null) {
                        showToast(context, "请输入具体值")
                        return@createEditDialog
                    }

                    specialPrice = specialVal.toString()
                    // If no isAboveExtraPrice callback is set, accepted is false, so every value
                    // is refused with a toast and the dialog stays open.
                    val accepted = isAboveExtraPrice?.invoke(specialPrice?.let { BigDecimal(it) } ?: BigDecimal.ZERO) ?: false
                    if(accepted) {
                        tvLeftSpecial.visibility = View.VISIBLE
                        tvLeftSpecial.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                        // For example, with a total of 150 and an accepted input of "120", the
                        // left view shows the struck-through sign plus the formatted 150, and the
                        // top view shows the sign plus "120".
                        tvLeftSpecial.text = noViewCostPrice("${mCurrentCurrency?.sign ?: "￥"}${ncFormatMoney(mOtherTotalPrice)}")
                        tvTopSpecial.text = noViewCostPrice("${mCurrentCurrency?.sign ?: "￥"}$specialVal")
                        mEditDialog?.dismiss()
                    } else {
                        showToast(context, "特价价格不能低于额外收费价")
                    }
                }, {
                    // Cancelling clears the price and unchecks the switch. That reruns this
                    // listener with false, which hides the struck-through total.
                    specialPrice = null
                    swSpecialPrice.isChecked = false
                })
            }
            mEditDialog?.show()
        } else {
            // Unchecking hides the original-total view and shows the plain total again, but
            // specialPrice keeps its last value.
            mEditDialog?.dismiss()
            tvLeftSpecial.visibility = View.GONE
            tvTopSpecial.text =  "${mCurrentCurrency?.sign ?: "￥"}${noViewCostPrice(mOtherTotalPrice.toString())}"
        }
    }

    @SuppressLint("SetTextI18n")
    override fun notificationCurrency(data: MultiCurrency) {
        mCurrentCurrency = data
        setSpecialLayout()
    }

    fun setPrice(price:BigDecimal) {
        mOtherTotalPrice = price
        setSpecialLayout()
    }

    @SuppressLint("SetTextI18n")
    fun setSpecialLayout() {
        if(swSpecialPrice.isChecked) {
            // This local value shadows the property, so the parsed special price is used for the
            // RMB line and the id 1 branch. A null price becomes zero.
            val specialPrice = specialPrice?.run { BigDecimal(trim().toString())} ?: BigDecimal.ZERO
            tvLeftSpecial.visibility = View.VISIBLE
            tvLeftSpecial.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            // The views are only updated inside the CurrencyHelper callback. When no currency has
            // been set, the lookup uses id 1.
            CurrencyHelper.getMultiCurrency(context,mCurrentCurrency?.id?:1){
                if (it?.id != 1) {
                    tvRMB.visibility = View.VISIBLE
                    // For example, a special price of 10 with a rate of 7 shows "¥70" in tvRMB.
                    // This branch uses toString rather than ncFormatMoney.
                    tvRMB.text ="¥${
                        noViewCostPrice(specialPrice.multiply(it?.rate).toString())}"
                    tvTopSpecial.text = "${it?.sign ?: "￥"}${
                        noViewCostPrice(ncFormatMoney(this.specialPrice?.run { BigDecimal(trim().toString()) } ?: BigDecimal.ZERO))}"
                    tvLeftSpecial.text =
                        "${it?.sign ?: "￥"}${noViewCostPrice(ncFormatMoney(mOtherTotalPrice))}"
                }else{
                    tvRMB.visibility = View.GONE
                    tvTopSpecial.text = "¥${noViewCostPrice(ncFormatMoney(specialPrice))}"
                    tvLeftSpecial.text =
                        "¥${noViewCostPrice(ncFormatMoney(mOtherTotalPrice))}"
                }
            }
        } else {
            tvLeftSpecial.visibility = View.GONE
            CurrencyHelper.getMultiCurrency(context,mCurrentCurrency?.id?:1){
                if (it?.id != 1) {
                    tvRMB.visibility = View.VISIBLE
                    tvTopSpecial.text =
                        "${it?.sign ?: "¥"}${
                            noViewCostPrice(ncFormatMoney(mOtherTotalPrice))
                        }"
                    // The converted line is the total multiplied by the looked-up rate and is
                    // always prefixed with ¥.
                    tvRMB.text =
                        "¥${
                            noViewCostPrice(ncFormatMoney(mOtherTotalPrice.multiply(it?.rate)))
                        }"
                }else{
                    tvRMB.visibility = View.GONE
                    tvTopSpecial.text = "¥${noViewCostPrice(ncFormatMoney(mOtherTotalPrice))}"
                }
            }
        }
    }

    fun alterRate(rate:BigDecimal) {
        // This only writes the rate into mCurrentCurrency, and does nothing if no currency is set
        // yet. The views keep their old text until setSpecialLayout runs again.
        CurrencyHelper.getMultiCurrency(context,mCurrentCurrency?.id?:1){
            mCurrentCurrency?.rate = rate
        }
    }

    // Without authority 249 the cost price is masked as "-1"
    private fun noViewCostPrice(price: String) = if(!SystemConfigHelper.authorities.contains(249)) "-1" else price
}

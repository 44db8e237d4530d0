/*
 * Fills in AbsProcurementActivity's form for a new order. initView shows the order-number row only
 * when the tenant numbers orders itself, and pushes the starting currency and its rate to the
 * views. It also loads the custom fields of both kinds. menuComplete rebuilds makeParametermap
 * from the form's state and hands it to MakeProcurementViewModel. On success it returns RESULT_OK
 * and closes; on failure it shows the message and keeps the form open.
 */
package com.minovia.orderprocurement.procurement.ui

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.view.View
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncui.utils.showToast
import com.minovia.orderprocurement.base.AbsProcurementActivity
import com.minovia.orderprocurement.procurement.model.ExtendedFieldModel
import com.minovia.orderprocurement.procurement.viewmodel.MakeProcurementViewModel
import kotlinx.android.synthetic.main.opt_activity_makeprocureorder.*

/**
 * A new procurement order: the form of AbsProcurementActivity with the tenant's custom fields;
 * "完成" creates it and returns RESULT_OK.
 */
class MakeProcurementActivity : AbsProcurementActivity() {

    // Created lazily, so it is first obtained when menuComplete runs.
    private val mViewModel by lazy { ViewModelProviders.of(this)[MakeProcurementViewModel::class.java] }

    override fun getToolbarTitle(): CharSequence? = "新建采购单"

    override fun getExtraFieldProduction(): ArrayList<ExtendedFieldModel> = mBaseViewModel.mExtraFieldProcurementProduction

    override fun initView() {
        // The order number is typed only when the tenant numbers its orders itself.
        muProcureNumber.visibility = if (SystemConfigHelper.customPurchaseNumber) View.VISIBLE else View.GONE
        setCurrencyText(mCurrency)
        // Sends the starting currency to every view registered with mCurrencyChangeHelper, so they
        // begin with the same currency the text shows.
        mCurrencyChangeHelper.notification(mCurrency)
        showRate(mCurrency.id, mCurrency.rate)
        // Order-level fields (1) are turned into views, and a null list adds none. Line fields (2)
        // only need loading here, and their failure shows the server's message instead of fixed
        // text.
        mBaseViewModel.getExtraField(1, { addExtraFieldView(it ?: arrayListOf()) }) { showToast(this, "获取拓展字段失败") }
        mBaseViewModel.getExtraField(2, {}) { showToast(this, it) }
    }

    override fun menuComplete() {
        // Cleared first so that keys from an earlier failed attempt do not remain. For example, a
        // deadLine stays out once swTime has been switched on.
        makeParametermap.clear()
        if (SystemConfigHelper.customPurchaseNumber) makeParametermap["orderNumber"] = muProcureNumber.rightEditText()
        mCustomer?.id?.let { makeParametermap["customerId"] = it }
        mAddressModel?.id?.let { makeParametermap["customerAddressId"] = it }
        mPayCondition?.id?.let { makeParametermap["payConditionId"] = it }
        mReviewFlow?.id?.let { makeParametermap["approvalProcessId"] = it }
        // When swTime is checked, hasMoreDeadLine is 1 and no deadLine key is sent.
        makeParametermap["hasMoreDeadLine"] = if (swTime.isChecked) 1 else 0
        if (!swTime.isChecked) makeParametermap["deadLine"] = muDeliveryTime.rightValue
        mCurrency.id?.let { makeParametermap["currency"] = it }
        // The rate typed into muRate is sent when that row is visible. Otherwise the selected
        // currency's own rate is sent, formatted by ncFormatDecimal.
        makeParametermap["exchange_rate"] = if (muRate.visibility == View.VISIBLE) muRate.rightEditText() else ncFormatDecimal(mCurrency.rate)
        // Each JSON part falls back to "[]", so the server always receives a list, even an empty
        // one.
        makeParametermap["products"] = materialInfo.parameterJson(mBaseViewModel) ?: "[]"
        makeParametermap["extraPrice"] = getExtraPriceJson() ?: "[]"
        makeParametermap["extendedFieldList"] = getExtraFieldJson() ?: "[]"
        makeParametermap["attachFiles"] = getAttachFiles() ?: "[]"
        makeParametermap["comment"] = commentLayout.comment
        makeParametermap["hasSpecialPrice"] = if (specialLayout.hasSpecial) 1 else 0
        // specialPrice is sent only when hasSpecialPrice is 1 and a price exists.
        if (specialLayout.hasSpecial) specialLayout.specialPrice?.let { makeParametermap["specialPrice"] = it }
        makeParametermap["totalPrice"] = getTotalPrice()
        // On failure the map and form stay as they are, and the next tap rebuilds the map from
        // scratch.
        mViewModel.createProcurementOrder(makeParametermap, {
            showToast(this, "创建成功")
            setResult(Activity.RESULT_OK)
            finish()
        }) { showToast(this, it) }
    }

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, MakeProcurementActivity::class.java)
    }
}

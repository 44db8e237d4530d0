/*
 * Drives a procurement-order form: the user picks a supplier, payment terms, review flow, address
 * and currency in child activities, adds materials and freight rows, and the screen keeps a
 * running total. Results come back through onActivityResult by request code and update the cached
 * models and row texts; currency changes are pushed to the material list, special layout and edit
 * panel through mCurrencyChangeHelper. Price edits from the rate row, freight rows and the edit
 * panel all go to one shared observer that recomputes the total. On the complete menu item,
 * required rows, materials, freight rows and duplicate materials are checked before subclasses run
 * menuComplete.
 */
package com.minovia.orderprocurement.base

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView

import com.google.gson.Gson
import com.minovia.nccomponents.materials.AddMaterialActivity
import com.minovia.nccomponents.materials.model.MaterialItemModel
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.comm.model.AddressModel
import com.minovia.orderprocurement.comm.model.ApprovalProcesses
import com.minovia.orderprocurement.comm.model.ExtraPrice
import com.minovia.orderprocurement.comm.model.MultiCurrency
import com.minovia.orderprocurement.comm.model.PayConditionModel
import com.minovia.orderprocurement.comm.ui.AddressManagerActivity
import com.minovia.orderprocurement.comm.ui.CurrencyListActivity
import com.minovia.orderprocurement.comm.ui.CustomersActivity
import com.minovia.orderprocurement.comm.ui.PayConditionActivity
import com.minovia.orderprocurement.comm.ui.ReviewFlowListActivity
import com.minovia.orderprocurement.helper.CurrencyChangeControlHelper
import com.minovia.orderprocurement.procurement.model.AttachInfoParam
import com.minovia.orderprocurement.procurement.model.ExtendedFieldModel
import com.minovia.orderprocurement.procurement.model.ExtendedFieldParam
import com.minovia.orderprocurement.procurement.model.SelectValueModel
import com.minovia.orderprocurement.procurement.viewmodel.BaseProcurementViewModel
import com.minovia.orderprocurement.view.FreightPLayout
import com.minovia.orderprocurement.view.ProcurementItemView
import com.jaltero.ncbase.service.model.CustomerModel
import com.jaltero.ncbase.service.model.NCUploaderStatus
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncbase.utils.StatusBarUtil
import com.jaltero.ncui.adapters.SimpleRecyclerAdapter
import com.jaltero.ncui.dialog.showBottomDialog
import com.jaltero.ncui.utils.showToast

import kotlinx.android.synthetic.main.opt_activity_makeprocureorder.*

import java.math.BigDecimal

abstract class AbsProcurementActivity : AppCompatActivity() {


    /**
     * Views built for extended fields, in creation order; getExtraFieldJson reads their values
     * back by matching each view's leftText to a field name.
     */
    var mExtraFieldViews = ArrayList<ProcurementItemView>()

    var mCustomer: CustomerModel? = null
    var mAddressModel: AddressModel? = null
    var mPayCondition: PayConditionModel? = null
    var mReviewFlow: ApprovalProcesses? = null
    /**
     * Holds rows that must be filled before commit, keyed by the label shown in the "请填写" toast;
     * fixed rows and required extended fields share it.
     */
    var makeParametermap = HashMap<String, Any>()
    var mustParameters = hashMapOf<String, ProcurementItemView>()
    val mCurrencyChangeHelper by lazy { CurrencyChangeControlHelper() }
    val mBaseViewModel by lazy { ViewModelProviders.of(this).get(BaseProcurementViewModel::class.java) }
    /**
     * One observer is shared by the rate row, each freight row and the edit panel, so any edit
     * recomputes the total shown in specialLayout.
     */
    val mPriceChangeObserver = object : IObservePrice {
        override fun priceChange(info: String) {
            // Exchange-rate edits arrive prefixed with "汇率"
            if (info.startsWith("汇率")) {
                // Drops the two-character prefix, so "汇率 6.5" yields 6.5 and a bare "汇率" yields a
                // blank string, which becomes zero.
                val substring = info.substring(2, info.length).trim()
                val bigDecimal = if (substring.isBlank())
                    BigDecimal.ZERO
                else
                    BigDecimal(substring)


                materialInfo.alterRate(bigDecimal)
                specialLayout.alterRate(bigDecimal)
            }
            specialLayout.setPrice(getTotalPrice())
        }

    }
    /**
     * Starts on currency id 1 with rate 1; showRate hides the rate row for id 1.
     */
    var mCurrency = MultiCurrency(1, "人民币", "CNY", "￥", BigDecimal.valueOf(1))


    /**
     * Distinct codes route each child activity's result to its branch in onActivityResult.
     */
    private var REQUESD_CUSTOMER = 1000
    private var REQUEST_PAY_CONDITION = 2000
    private var REQUEST_REVIEW = 3000
    private var REQUEST_ADDRESS = 4000
    private var REQUEST_CURRECY = 5000
    private var REQUEST_ADD_MATERIAL = 6000


    /**
     * The synthetic view references only resolve after setContentView, so every init call follows
     * it. initView, supplied by subclasses, runs after required rows and observers are set up but
     * before initBaseView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.statusBarDarkMode(this, true)
        setContentView(R.layout.opt_activity_makeprocureorder)
        setSupportActionBar(makeToolbar as Toolbar)
        supportActionBar?.title = getToolbarTitle()
        if (makeToolbar is Toolbar) {
            (makeToolbar as Toolbar).setNavigationOnClickListener { finish() }
        }
        initClickEvent()
        initMustParameter()
        initObservers()
        initView()
        initBaseView()
        // The three callbacks handle editing one material (opens the edit panel wired to the
        // shared price observer), showing the delivery panel, and adding materials, which needs a
        // supplier because the picker is opened with the supplier id.
        materialInfo.subscribe(
            { item, bigDecimal ->
                editMaterial.animation = AnimationUtils.loadAnimation(this, R.anim.anim_layout_bottom_in)
                editMaterial.setMaterialInfo(item, bigDecimal, getExtraFieldProduction())
                editMaterial.visibility = View.VISIBLE
                editMaterial.observerPrice(mPriceChangeObserver)
            },
            {
                addDelivery.animation = AnimationUtils.loadAnimation(this, R.anim.anim_layout_bottom_in)
                addDelivery.visibility = View.VISIBLE
            },
            {
                if (mCustomer == null) {
                    showToast(this, "还没填写供应商")
                    return@subscribe
                }
                startActivityForResult(AddMaterialActivity.newIntent(this, 2, mCustomer?.id), REQUEST_ADD_MATERIAL)
            }
        )
        materialInfo.onListDataChange = {
            dynamicMaterialPrice(it)
        }
        // true reprices the whole list through dynamicMaterialPrice; false only refreshes the
        // total and redraws the list.
        editMaterial.onCompleteButton = {
            if (it) {
                dynamicMaterialPrice(materialInfo.getAllAddMaterial())
            } else {
                specialLayout.setPrice(getTotalPrice())
                materialInfo.notifyMaterial()
            }
        }
    }

    /**
     * An empty list skips the view-model request and just clears the list and total; otherwise
     * prices fetched for the current currency and supplier replace the list, and a failure shows
     * the error text or a fallback.
     */
    private fun dynamicMaterialPrice(list: ArrayList<MaterialItemModel>) {
        if (list.isEmpty()) {
            materialInfo.setMaterialsInfo(list, false)
            specialLayout.setPrice(getTotalPrice())
        } else {
            mBaseViewModel.getDynamicPrice(
                mCurrency, mCustomer, list,
                {
                    materialInfo.setMaterialsInfo(it, false)
                    specialLayout.setPrice(getTotalPrice())
                }, {
                    showToast(this, it ?: "未知错误")
                }
            )
        }
    }

    @SuppressLint("CheckResult")
    private fun initBaseView() {

        ncFileUpload.attachActivity(this).subscribe(
            { _, _ ->
                ncFileUpload.filesList
            }

        )
        // The special layout accepts an amount only when it is at least the current sum of freight
        // rows.
        specialLayout.isAboveExtraPrice = {
            it >= extraTotalPrice
        }
    }

    /**
     * The purchase-number row is required only when the system config enables custom purchase
     * numbers.
     */
    private fun initMustParameter() {
        if (SystemConfigHelper.customPurchaseNumber) {
            mustParameters.put("采购单号", muProcureNumber)
        }
        mustParameters.put("供应商", muSupply)
        mustParameters.put("审核流程", muAudit)
        mustParameters.put("交货日期", muDeliveryTime)
    }


    /**
     * Only these three views receive currency changes from mCurrencyChangeHelper.notification;
     * each must implement ICurrencyChangeObserver or the cast throws.
     */
    private fun initObservers() {
        mCurrencyChangeHelper.registerObservers(materialInfo as ICurrencyChangeObserver)
        mCurrencyChangeHelper.registerObservers(specialLayout as ICurrencyChangeObserver)
        mCurrencyChangeHelper.registerObservers(editMaterial as ICurrencyChangeObserver)
    }

    abstract fun getToolbarTitle(): CharSequence?

    abstract fun initView()

    /**
     * Only uploads in SUCCESS state are serialized; with none the result is an empty JSON array.
     */
    open fun getAttachFiles(): String? {
        val list = ArrayList<AttachInfoParam>()
        ncFileUpload.filesList.forEach {
            if (it.state == NCUploaderStatus.SUCCESS) {
                list.add(AttachInfoParam(it.name, it.key, it.type, it.size))
            }
        }
        return Gson().toJson(list)
    }

    open fun setCurrencyText(currency: MultiCurrency) {
        muCurrencyInfo.setRightTextStyle(currency.engDesc + currency.sign)
    }

    /**
     * Type 1 becomes a text input (rightType 0), type 2 a choice list opened in a bottom dialog
     * (rightType 1), and any other type a time picker (rightType 2).
     */
    open fun addExtraFieldView(buildTempList: ArrayList<ExtendedFieldModel>) {
        buildTempList.forEach {
            val itemView = ProcurementItemView(this)
            when (it.type) {
                1 -> {
                    itemView.rightText = "请输入${it.name}"
                    itemView.leftText = it.name
                    itemView.rightType = 0
                }
                2 -> {
                    itemView.leftText = it.name
                    itemView.rightText = "请选择${it.name}"
                    itemView.clickItem = { _ ->
                        showSelectValueDialog(itemView, it.selectValue)
                    }
                    itemView.rightType = 1
                }
                else -> {
                    itemView.leftText = it.name
                    itemView.rightText = "请选择时间"
                    itemView.rightType = 2
                }
            }
            mustView(it, itemView)
            mExtraFieldViews.add(itemView)
            llExtraField.addView(itemView)
        }
    }


    /**
     * Only required == 1 adds the view to mustParameters, keyed by the field name.
     */
    open fun mustView(extendedFieldModel: ExtendedFieldModel, itemView: ProcurementItemView) {
        if (extendedFieldModel.required == 1) {
            itemView.isMustIcon = true
            mustParameters.put(extendedFieldModel.name, itemView)
        } else {
            itemView.isMustIcon = false
        }
    }

    /**
     * Tapping a row writes its tag, which onBindView sets to the model's selectId, as the item's
     * right text and tag, then closes the dialog; the tag must be a String for that cast.
     */
    open fun showSelectValueDialog(itemView: ProcurementItemView, selectValue: List<SelectValueModel>?) {
        val parent = View.inflate(this, R.layout.opt_bottom_dialog_extra, null)
        var bottomDialog: Dialog? = null
        val rcExtraField = parent.findViewById<RecyclerView>(R.id.rcExtraField)
        rcExtraField.layoutManager = LinearLayoutManager(this)
        val adapter = SimpleRecyclerAdapter.Builder<SelectValueModel>(R.layout.opt_item_simple_text)
            .onInitView { view, _, _ ->
                view.setOnClickListener {
                    itemView.setRightTextStyle(it.tag as String)
                    itemView.tag = it.tag
                    bottomDialog?.dismiss()
                }
                view
            }
            .onBindView { vh, model, _ ->
                val textView = vh.findViewById<TextView>(R.id.itemText)
                textView.text = model.name
                vh.tag = model.selectId
            }
            .build()
        rcExtraField.adapter = adapter
        adapter.addAll(selectValue)
        // bottomDialog is assigned after the adapter is built; the click handlers read it later
        // through the captured variable, so they dismiss the dialog shown here.
        bottomDialog = this.showBottomDialog(parent)

    }

    @SuppressLint("SetTextI18n")
    private fun initClickEvent() {
        muSupply.clickItem = { CustomersActivity.newIntent(this, 2, mCustomer?.id).also { startActivityForResult(it, REQUESD_CUSTOMER) } }

        muPayment.clickItem = { startActivityForResult(PayConditionActivity.newIntent(this, mPayCondition?.id), REQUEST_PAY_CONDITION) }

        muAudit.clickItem = { startActivityForResult(ReviewFlowListActivity.newIntent(this, mReviewFlow?.id, 2), REQUEST_REVIEW) }

        muReceivingInfo.clickItem = { startActivityForResult(AddressManagerActivity.newIntent(this, mCustomer?.id, mAddressModel?.id), REQUEST_ADDRESS) }

        muCurrencyInfo.clickItem = { startActivityForResult(CurrencyListActivity.newIntent(this, mCurrency.id), REQUEST_CURRECY) }

        addFreightFun()

        // Checked means each material carries its own delivery date, so the order-level date row
        // is hidden and no longer required; unchecking restores both.
        swTime.setOnCheckedChangeListener { _, b ->

            if (b) {
                mustParameters.remove("交货日期")
                llDeliveryTime.visibility = View.GONE
                materialInfo.showMaterialDate(true)
                editMaterial.showDeliveryView(true)
            } else {
                mustParameters.put("交货日期", muDeliveryTime)
                llDeliveryTime.visibility = View.VISIBLE
                materialInfo.showMaterialDate(false)
                editMaterial.showDeliveryView(false)
            }
        }

        // Without multi-currency the currency row is hidden and the address row drops its bottom
        // divider, since it becomes the last visible row.
        if (SystemConfigHelper.multiCurrency) {
            muCurrencyInfo.visibility = View.VISIBLE
        } else {
            muCurrencyInfo.visibility = View.GONE
            muReceivingInfo.showBottomSplit = false
        }
        muRate.observerPrice(mPriceChangeObserver)
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored; every branch except the material one asserts data is
        // non-null.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUESD_CUSTOMER) {
                CustomersActivity.onResult(data!!) {
                    // Elvis binds tighter than !=, so with no supplier yet the new id is compared
                    // with -1; picking a different supplier clears materials, since they were
                    // chosen for the old one.
                    if (it.id != mCustomer?.id ?: -1) {
                        materialInfo.clearMaterials()
                    }
                    mCustomer = it
                    muSupply.setRightTextStyle(it.name)
                }
            } else if (requestCode == REQUEST_PAY_CONDITION) {
                PayConditionActivity.onResult(data!!) {
                    mPayCondition = it
                    muPayment.setRightTextStyle(it.name ?: "")
                }
            } else if (requestCode == REQUEST_REVIEW) {
                ReviewFlowListActivity.onResult(data!!) {
                    mReviewFlow = it
                    muAudit.setRightTextStyle(it.name)
                }
            } else if (requestCode == REQUEST_CURRECY) {
                // Order matters: the currency is stored and pushed to observers before the rate
                // row is refreshed and materials are repriced in the new currency.
                CurrencyListActivity.onResult(data!!) {
                    mCurrency = it
                    setCurrencyText(mCurrency)
                    mCurrencyChangeHelper.notification(it)
                    showRate(mCurrency.id, mCurrency.rate)
                    dynamicMaterialPrice(materialInfo.getAllAddMaterial())
                }
            } else if (requestCode == REQUEST_ADDRESS) {
                AddressManagerActivity.onResult(data!!) {
                    mAddressModel = it
                    muReceivingInfo.setRightTextStyle(commAddress(it))
                }
            } else if (requestCode == REQUEST_ADD_MATERIAL) {
                AddMaterialActivity.onResult(data) {
                    // New materials are appended to a copy of the current list, and the combined
                    // list is repriced as a whole.
                    val materials = ArrayList(materialInfo.getAllAddMaterial())
                    materials.addAll(it)
                    dynamicMaterialPrice(materials)
                }
            }
        }
    }

    /**
     * Currency id 1 hides the rate row; a null id or any other id shows it, with editability from
     * rateEnable.
     */
    open fun showRate(currencyId: Int?, exchange_rate: BigDecimal?) {
        if (currencyId == null || currencyId != 1) {
            muRate.visibility = View.VISIBLE
            muRate.setRightEditText(ncFormatDecimal(exchange_rate), rateEnable())
        } else {
            muRate.visibility = View.GONE
        }
    }

    /**
     * Each tap adds a freight row that reports price edits to the shared observer, so totals
     * follow freight input.
     */
    private fun addFreightFun() {
        addFreight.setOnClickListener {
            llFreightRoot.addView(FreightPLayout(this).apply { observerPrice(mPriceChangeObserver) })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_make_procure, menu)
        showCompleteMenu(menu?.findItem(R.id.action_complete))
        return super.onCreateOptionsMenu(menu)
    }

    open fun showCompleteMenu(menuItemComplete: MenuItem?) {

    }

    /**
     * The purchase-condition prompt is reached only when validation returns true; if
     * findOutSameProduction already asked about differing duplicates, its own dialog calls
     * menuComplete and this prompt is skipped.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_complete) {
            if (prepareCommit()) {
                if (materialInfo.hasUnmetPurchaseConditions()) {
                    AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("存在物料不是最小采购量或者非采购固定批量的整数倍，是否提交")
                        .setNegativeButton("取消") { _, _ -> }
                        .setPositiveButton("确定") { dialogInterface, _ ->
                            dialogInterface.dismiss()
                            menuComplete()
                        }
                        .create()
                        .show()
                } else {
                    menuComplete()

                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Empty hook that subclasses override to submit the order.
     */
    open fun menuComplete() {

    }

    private fun prepareCommit(): Boolean {
        return secondPrepareCommit()
    }

    /**
     * Checks stop at the first failure: required rows, then an empty material list, then
     * incomplete freight rows, then per-material fields. mustParameters is a HashMap, so when
     * several rows are empty, which one is reported is not insertion order.
     */
    private fun secondPrepareCommit(): Boolean {
        mustParameters.forEach { (t, u) ->
            if (u.isEmptyValue()) {
                showToast(this, "请填写：$t")
                return false
            }
        }
        if (materialInfo.isMaterialListEmpty) {
            showToast(this, "无物料信息")
            return false
        }
        if (!freightInfoIsComplete()) {
            showToast(this, "额外费用还没填写全")
            return false
        }

        // A non-empty string from the material check is the message to show; null or empty means
        // every material is filled out.
        if (!materialInfo.checkIfItIsFilledOut(getExtraFieldProduction(), swTime.isChecked).isNullOrEmpty()) {
            showToast(
                this,
                materialInfo.checkIfItIsFilledOut(getExtraFieldProduction(), swTime.isChecked)
            )
            return false
        }
        return findOutSameProduction()
    }

    // Identical duplicates block the commit; duplicates that differ only ask for confirmation
    private fun findOutSameProduction(): Boolean {
        // Each ordered pair of distinct objects with the same itemId is visited, so a pair is
        // compared in both orders; names are collected once each despite that.
        val names = ArrayList<String>()
        val packagingNames = ArrayList<String>()
        val allAddMaterial = materialInfo.getAllAddMaterial()
        allAddMaterial.forEach { material ->
            allAddMaterial.forEach { mater ->
                if (material !== mater && material.itemId == mater.itemId) {
                    if (judgeWhetherItIsTheSame(material, mater)) {
                        if (!names.contains(mater.name)) {
                            names.add(mater.name ?: "")
                        }
                    } else {
                        if (!packagingNames.contains(mater.name)) {
                            packagingNames.add(mater.name ?: "")
                        }
                    }
                }
            }
        }
        // Identical duplicates block the commit outright, e.g. two rows of the same item with
        // equal price, tax and code. Differing duplicates are only checked when there are no
        // identical ones.
        if (names.size > 0) {
            val sb = SpannableStringBuilder("您添加了")
            val startLength = sb.length
            for (index in 0 until names.size) {
                sb.append(names[index])
                if (index < names.size - 1) {
                    sb.append("、")
                }
            }
            // The span covers just the product names, from the end of the prefix to the current
            // end, so the suffix appended next stays unstyled.
            sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.primary)), startLength, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.append("信息相同的同一产品，请修改后提交")
            android.app.AlertDialog.Builder(this).setMessage(sb).setTitle("提示").setPositiveButton("确定", null).show()
            return false
        } else if (packagingNames.size > 0) {
            val sb = SpannableStringBuilder("您添加了")
            val startLength = sb.length
            for (index in 0 until packagingNames.size) {
                sb.append(packagingNames[index])
                if (index < packagingNames.size - 1) {
                    sb.append("、")
                }
            }
            sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.primary)), startLength, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.append("多个包含不同信息的同一产品，点击确定继续提交")
            android.app.AlertDialog.Builder(this)
                .setMessage(sb)
                .setTitle("提示")
                .setPositiveButton("确定") { _, _ ->
                    menuComplete()
                }
                .setNegativeButton("取消", null).show()
            // Returns false even though confirming submits, so the caller does not run
            // menuComplete a second time.
            return false
        }
        return true
    }


    /**
     * Attributes are compared through their string form, so two null values match. A null price or
     * tax rate on the first item counts as different. Comments, extra fields and, with
     * per-material dates on, delivery dates are compared only when the first item's value is
     * non-null.
     */
    private fun judgeWhetherItIsTheSame(materialItemModel: MaterialItemModel, mater: MaterialItemModel): Boolean {
        if (materialItemModel.itemId != mater.itemId) {
            return false
        }
        if (materialItemModel.code != mater.code) {
            return false
        }
        if ("${materialItemModel.attributes}" != "${mater.attributes}") {
            return false
        }
        if (materialItemModel.name != mater.name) {
            return false
        }
        if (materialItemModel.price == null || materialItemModel.price!!.compareTo(mater.price) != 0) {
            return false
        }
        if ((materialItemModel.taxRate == null) || (materialItemModel.taxRate!!.compareTo(mater.taxRate) != 0)) {
            return false
        }
        if ((materialItemModel.comments != null) && (materialItemModel.comments != mater.comments)) {
            return false
        }

        if ((materialItemModel.extraField != null) && (materialItemModel.extraField != mater.extraField)) {
            return false
        }

        if (swTime.isChecked) {

            if ((materialItemModel.deliveryDate != null) && (materialItemModel.deliveryDate != mater.deliveryDate)) {
                return false
            }
        }

        return true

    }

    /**
     * Names are joined with no separator, so country A, province B, city C and address "No. 5"
     * give "ABCNo. 5"; missing parts are skipped.
     */
    private fun commAddress(address: AddressModel): String {
        val sb = StringBuilder()
        address.country?.also {
            sb.append(it.name)
        }
        address.province?.also {
            sb.append(it.name)
        }
        address.city?.also {
            sb.append(it.name)
        }
        sb.append(address.address)
        return sb.toString()
    }

    /**
     * A freight row is complete only when both sides are non-empty; whitespace-only values pass
     * here.
     */
    private fun freightInfoIsComplete(): Boolean {
        for (i in 0 until llFreightRoot.childCount) {
            val childAt = llFreightRoot.getChildAt(i)
            if (childAt is FreightPLayout) {
                if (childAt.leftValue.isEmpty()) return false
                if (childAt.rightValue.isEmpty()) return false
            }
        }
        return true
    }

    open fun getExtraFieldProcurement(): ArrayList<ExtendedFieldModel> {
        return mBaseViewModel.mExtraFieldProcurement
    }


    /**
     * Only fields whose view has a non-blank value are sent. Choice fields (rightType 1) are sent
     * as an Int, so their value must parse as an integer; others go as text.
     */
    open fun getExtraFieldJson(): String? {
        val paramList = ArrayList<ExtendedFieldParam>()
        this.getExtraFieldProcurement().forEach { model ->
            mExtraFieldViews.forEach {
                if (model.name == it.leftText) {
                    if (!it.rightValue.isBlank()) {
                        val value: Any = if (it.rightType == 1) {
                            it.rightValue.toInt()
                        } else {
                            it.rightValue
                        }
                        paramList.add(ExtendedFieldParam(model.id, value, model.type))
                    }
                }
            }
        }
        return Gson().toJson(paramList)
    }

    /**
     * The total is the freight sum plus the materials' foreign-currency total; e.g. freight rows
     * of 10 and 5.5 plus 100 of materials give 115.5.
     */
    open fun getTotalPrice(): BigDecimal {
        return extraTotalPrice.add((materialInfo as ICurrencyTotalPrice).getForeignCurrencyPrice())
    }

    /**
     * Recomputed from the freight rows on each read, so it always matches what is on screen.
     */
    private val extraTotalPrice: BigDecimal
        get() {
            var totalAmount: BigDecimal = BigDecimal.ZERO
            for (price in extraPriceList) {
                totalAmount = totalAmount.add(price.price)
            }
            return totalAmount
        }


    open fun getExtraPriceJson(): String? {
        return Gson().toJson(extraPriceList)
    }

    /**
     * Rows with a blank amount are left out; a non-blank amount is trimmed and must parse as a
     * decimal or the BigDecimal constructor throws.
     */
    private val extraPriceList: ArrayList<ExtraPrice>
        get() {
            val list = ArrayList<ExtraPrice>()
            for (index in 0 until llFreightRoot.childCount) {
                val childAt = llFreightRoot.getChildAt(index)
                if (childAt is FreightPLayout) {
                    if (!childAt.rightValue.isBlank()) {
                        list.add(ExtraPrice(childAt.leftValue, BigDecimal(childAt.rightValue.trim()), null))
                    }
                }
            }
            return list
        }


    /**
     * Subclasses supply the extended fields that apply to each material; they are passed to the
     * edit panel and to the material completeness check.
     */
    abstract fun getExtraFieldProduction(): ArrayList<ExtendedFieldModel>


    open fun isEnable(): Boolean {
        return true
    }

    open fun rateEnable(): Boolean {
        return true
    }


}

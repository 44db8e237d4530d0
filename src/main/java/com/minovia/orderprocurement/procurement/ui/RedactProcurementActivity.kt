/*
 * Loads an existing procurement order from the launching intent into an editable form, then sends
 * the edited values back through ModifyProcurementViewModel. initView reads the parcelable model
 * and maps its order status before anything else, because the enable flag, specialEnable and
 * rateEnable all read status to decide which rows stay editable. The order type is copied next,
 * because the freight and material sections read procurementType. The customer, review flow,
 * payment condition and address are rebuilt into shared fields and read again by menuComplete,
 * which gathers the form state, submits it and closes with RESULT_OK on success.
 */
package com.minovia.orderprocurement.procurement.ui

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.minovia.nccomponents.uploader.NCFileUploaderView
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.base.AbsProcurementActivity
import com.minovia.orderprocurement.base.DISTYPE
import com.minovia.orderprocurement.base.PROCUREMENTSTATUS
import com.minovia.orderprocurement.comm.model.AddressModel
import com.minovia.orderprocurement.comm.model.ApprovalProcesses
import com.minovia.orderprocurement.comm.model.CustomerAddressInfo
import com.minovia.orderprocurement.comm.model.ExtraPrice
import com.minovia.orderprocurement.comm.model.MultiCurrency
import com.minovia.orderprocurement.comm.model.PayConditionModel
import com.minovia.orderprocurement.helper.CurrencyHelper
import com.minovia.orderprocurement.procurement.model.DetailExtendedFieldModel
import com.minovia.orderprocurement.procurement.model.ExtendedFieldModel
import com.minovia.orderprocurement.procurement.model.ProcurementDetailModel
import com.minovia.orderprocurement.procurement.model.ProcurementDetailProductModel
import com.minovia.orderprocurement.procurement.model.SelectValueModel
import com.minovia.orderprocurement.procurement.viewmodel.ModifyProcurementViewModel
import com.minovia.orderprocurement.view.CommentLayout
import com.minovia.orderprocurement.view.EditMaterialLayout
import com.minovia.orderprocurement.view.FreightPLayout
import com.minovia.orderprocurement.view.MaterialInfoLayout
import com.minovia.orderprocurement.view.ProcurementItemView
import com.minovia.orderprocurement.view.SpecialPriceLayout
import com.jaltero.ncbase.service.model.CustomerModel
import com.jaltero.ncbase.service.model.IdNameModel
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatMoney
import com.jaltero.ncui.base.NCSwitch
import com.jaltero.ncui.utils.showToast
import java.math.BigDecimal

class RedactProcurementActivity : AbsProcurementActivity() {

    /**
     * True when the loaded order has a non-empty shoppingLists; both material layouts receive this
     * value in initView.
     */
    private var isShoppingList = false
    /**
     * Stays null when the intent has no "procurement" extra, and then initView fills no rows
     * beyond the status.
     */
    var model: ProcurementDetailModel? = null
    /**
     * Copied from promentOrderType; the value 2 hides the add-material view and the add-freight
     * button.
     */
    var procurementType = 0
    /**
     * Keeps UNREVISED until initProcurementStatus maps the model's orderStatus, and also when no
     * model was passed.
     */
    var status = PROCUREMENTSTATUS.UNREVISED

    /**
     * Created on first access and scoped to this activity through ViewModelProviders.
     */
    private val mViewModel by lazy {
        ViewModelProviders.of(this)[ModifyProcurementViewModel::class.java]
    }

    companion object {
        /**
         * Stores the model under "procurement", the same key initView reads back with
         * getParcelableExtra.
         */
        fun newIntent(context: Context, model: ProcurementDetailModel?): Intent {
            val intent = Intent(context, RedactProcurementActivity::class.java)
            intent.putExtra("procurement", model)
            return intent
        }
    }

    override fun getExtraFieldProduction(): ArrayList<ExtendedFieldModel> {
        return mViewModel.mExtraFieldProcurementProduction
    }

    override fun getExtraFieldProcurement(): ArrayList<ExtendedFieldModel> {
        return mViewModel.mExtraFieldProcurement
    }

    /**
     * The calls run in a fixed order: status, then type, then the rows, so every row sees the
     * final status and type.
     */
    override fun initView() {
        model = intent.getParcelableExtra<ProcurementDetailModel>("procurement")
        initProcurementStatus() //设置采购状态
        // The menu is rebuilt once status is known, because showCompleteMenu depends on it.
        invalidateOptionsMenu()
        model?.let {
            initProcurementType(it) //设置采购类型
            isShoppingList = !it.shoppingLists.isNullOrEmpty()
            findViewById<ProcurementItemView>(R.id.muProcureNumber).setRightEditText(it.orderNumber, false) //采购单号
            // Supplier and review-flow rows follow enable. Payment and address rows stay editable
            // in every state except COMPLETE.
            initRightView(findViewById<ProcurementItemView>(R.id.muSupply), it.customerName, enable) //供应商
            // A null id becomes 0 and a null name becomes "". menuComplete and the product lookup
            // in initProduction use this customer.
            mCustomer = CustomerModel(it.customerId ?: 0, it.customerName ?: "")
            initRightView(findViewById<ProcurementItemView>(R.id.muAudit), it.orderProcess?.name, enable) //审核流程
            mReviewFlow = ApprovalProcesses(it.orderProcess?.processId ?: 0, it.orderProcess?.name ?: "", 1)
            initRightView(findViewById<ProcurementItemView>(R.id.muPayment), it.payCondition?.name, status != PROCUREMENTSTATUS.COMPLETE) //付款条件
            mPayCondition = PayConditionModel(it.payCondition?.id, it.payCondition?.name)
            initRightView(findViewById<ProcurementItemView>(R.id.muReceivingInfo), composeAddress(it.customerAddressInfo), status != PROCUREMENTSTATUS.COMPLETE) //收货地址
            // Null when the order has no address info or the address has no id, and then
            // menuComplete sends a null address id.
            mAddressModel = transformAddress(it.customerAddressInfo)

            initExtraPrice(it.extraPrice)
            initCurrency(it)
            initExtraField(it.extendedFields)
            initDeadLine(it)
            findViewById<ProcurementItemView>(R.id.muDeliveryTime).setTimeText(it.deadLine, status != PROCUREMENTSTATUS.COMPLETE)
            initCommentText()
            initAttachment()
            // Runs after initExtraPrice, using the same extraPrice list to build the
            // freight-inclusive total.
            initTotalPrice(it.totalPrice, it.extraPrice, it.specialPrice, specialEnable())
            findViewById<MaterialInfoLayout>(R.id.materialInfo).setShoppingList(isShoppingList)
            findViewById<EditMaterialLayout>(R.id.editMaterial).setShoppingList(isShoppingList)
            initProduction(it.products)
            findViewById<EditMaterialLayout>(R.id.editMaterial).setOrderType(it.promentOrderType)
        }
    }

    /**
     * The when in specialEnable lists exactly three statuses, so this is true only for UNREVISED.
     */
    private val enable: Boolean
        get() = status != PROCUREMENTSTATUS.REVISED && status != PROCUREMENTSTATUS.COMPLETE

    /**
     * A completed order allows the special-price switch only when the verifyFinishedPurchase
     * system setting is on. A revised order never allows it.
     */
    private fun specialEnable(): Boolean {
        return when (status) {
            PROCUREMENTSTATUS.REVISED -> false
            PROCUREMENTSTATUS.UNREVISED -> true
            PROCUREMENTSTATUS.COMPLETE -> SystemConfigHelper.verifyFinishedPurchase
        }
    }

    private fun initProcurementType(model: ProcurementDetailModel) {
        procurementType = model.promentOrderType //采购单类型
    }

    /**
     * Requests the field definitions with argument 1. On success it builds one row per saved
     * field, matching each against the returned definitions.
     */
    private fun initExtraField(extendedFields: List<DetailExtendedFieldModel>?) {
        mViewModel.getExtraField(
            1, {
                showExtraFieldView(extendedFields as ArrayList<DetailExtendedFieldModel>, it)
            }
        ) {
            showToast(this, "获取拓展字段失败")
        }
    }

    /**
     * The switch is checked only when hasMoreDeadLine is 1. When the form is not editable, both
     * branches disable the switch, and only the checked branch also swaps in the disabled track
     * and thumb drawables.
     */
    private fun initDeadLine(model: ProcurementDetailModel) {
        if (model.hasMoreDeadLine == 1) {
            findViewById<NCSwitch>(R.id.swTime).isChecked = true
            if (!enable) {
                findViewById<NCSwitch>(R.id.swTime).trackDrawable = resources.getDrawable(R.drawable.opt_disable_switch_track)
                findViewById<NCSwitch>(R.id.swTime).thumbDrawable = resources.getDrawable(R.drawable.opt_disable_switch_thumb_opt)
                findViewById<NCSwitch>(R.id.swTime).isEnabled = false
            }
        } else {
            findViewById<NCSwitch>(R.id.swTime).isChecked = false
            if (!enable) {
                findViewById<NCSwitch>(R.id.swTime).isEnabled = false
            }
        }
    }

    /**
     * For a COMPLETE order the item is hidden unless verifyFinishedPurchase is on. Every other
     * status keeps whatever the base class set.
     */
    override fun showCompleteMenu(menuItemComplete: MenuItem?) {
        super.showCompleteMenu(menuItemComplete)
        if (status == PROCUREMENTSTATUS.COMPLETE) {
            if (!SystemConfigHelper.verifyFinishedPurchase) {
                menuItemComplete?.isVisible = false
            }
        }
    }

    /**
     * Builds rows from the order's saved values. fieldType 1 gives a text input, 2 gives a select,
     * and any other value gives a time picker. Each row is editable only while enable is true.
     */
    private fun showExtraFieldView(
            tempList: ArrayList<DetailExtendedFieldModel>,
            originList: ArrayList<ExtendedFieldModel>?
    ) {
        tempList.forEach { extendedFieldModel ->
            ProcurementItemView(this).run {
                when (extendedFieldModel.fieldType) {
                    1 -> {
                        leftText = extendedFieldModel.name
                        rightType = 0
                        setRightEditText(extendedFieldModel.value, enable)
                    }
                    2 -> {
                        leftText = extendedFieldModel.name
                        rightType = 1
                        setRightTextStyle(extendedFieldModel.value, enable)
                        // For a select row, rightValue holds the option id, not its text. A saved
                        // value "A" whose option in definition 5 has id 7 gives "7".
                        rightValue = getRightSelectValue(originList, extendedFieldModel.fieldId, extendedFieldModel.value)
                        clickItem = {
                            showSelectValueDialog(this, getSelectValue(extendedFieldModel.fieldId, originList))
                        }
                    }
                    else -> {
                        leftText = extendedFieldModel.name
                        rightType = 2
                        setTimeText(extendedFieldModel.value, enable)
                    }
                }
                mustDetailView(extendedFieldModel, this)
                // Rows go into mExtraFieldViews as well as into the llExtraField container.
                mExtraFieldViews.add(this)
                this@RedactProcurementActivity.findViewById<LinearLayout>(R.id.llExtraField).addView(this)
            }
        }
    }

    /**
     * Returns the id of the first option whose value equals the saved value, in the first
     * definition with a matching id. It returns "" when fieldId is null or nothing matches.
     */
    private fun getRightSelectValue(
            originList: ArrayList<ExtendedFieldModel>?,
            fieldId: Long?,
            value: String?
    ): String {
        originList?.forEach {
            if (fieldId != null && it.id == fieldId) {
                it.selectValue?.forEach { item ->
                    if (value == item.value) {
                        return item.id.toString()
                    }
                }
            }
        }
        return ""
    }

    /**
     * Returns the option list of the first definition whose id equals fieldId, or null when
     * fieldId is null or nothing matches.
     */
    private fun getSelectValue(
            fieldId: Long?,
            originList: ArrayList<ExtendedFieldModel>?
    ): List<SelectValueModel>? {
        originList?.forEach {
            if (fieldId != null && it.id == fieldId) {
                return it.selectValue
            }
        }
        return null
    }

    /**
     * Only required == 1 counts as required. Required rows are stored in mustParameters under the
     * field name, with "" used for a null name.
     */
    private fun mustDetailView(extendedFieldModel: DetailExtendedFieldModel, itemView: ProcurementItemView) {
        if (extendedFieldModel.required == 1) {
            itemView.isMustIcon = true
            mustParameters[extendedFieldModel.name ?: ""] = itemView
        } else {
            itemView.isMustIcon = false
        }
    }

    /**
     * The layout stays hidden until products load. Adding materials is hidden for order type 2 and
     * for any status other than UNREVISED.
     */
    private fun initProduction(products: List<ProcurementDetailProductModel>?) {
        findViewById<MaterialInfoLayout>(R.id.materialInfo).visibility = View.GONE
        findViewById<MaterialInfoLayout>(R.id.materialInfo).orderStatus = status
        findViewById<MaterialInfoLayout>(R.id.materialInfo).procurementType = procurementType
        if (procurementType == 2) {
            findViewById<MaterialInfoLayout>(R.id.materialInfo).goneAddMaterialView()
        } else if (status != PROCUREMENTSTATUS.UNREVISED) {
            findViewById<MaterialInfoLayout>(R.id.materialInfo).goneAddMaterialView()
        }
        // Two steps: the view model first attaches material extra fields, then the base view model
        // loads the products for mCustomer. The layout becomes visible only when both succeed;
        // either failure shows its message.
        mViewModel.addMaterialExtraField(products, {
            mBaseViewModel.getProductions(it, mCustomer, {
                findViewById<MaterialInfoLayout>(R.id.materialInfo).visibility = View.VISIBLE
                findViewById<MaterialInfoLayout>(R.id.materialInfo).setMaterialsInfo(it, false)
            }, {
                showToast(this, it)
            })
        }, {
            showToast(this, it)
        })
    }

    /**
     * Adds every extra price to the order total. For example, freight of 10 and 5 on a total of
     * 100 gives 115, which goes to setPrice without the special price.
     */
    private fun initTotalPrice(
            totalPrice: BigDecimal?,
            extraPrice: List<ExtraPrice>?,
            specialPricec: BigDecimal?,
            enable: Boolean
    ) {
        var totalFreightPrice = BigDecimal.ZERO
        extraPrice?.forEach {
            totalFreightPrice = totalFreightPrice.add(it.price)
        }
        val totalP = totalFreightPrice.add(totalPrice) //运费与总价之和
        // Only a value strictly above zero checks the special-price switch; zero or below unchecks
        // it.
        if (specialPricec!! > BigDecimal.ZERO) {
            findViewById<SpecialPriceLayout>(R.id.specialLayout).specialPrice = specialPricec.toString()
            // The switch is set between removeListener and setCheckChangeListener, so the change
            // is made with the layout's listener detached.
            findViewById<SpecialPriceLayout>(R.id.specialLayout).removeListener()
            findViewById<NCSwitch>(R.id.swSpecialPrice).isChecked = true
            findViewById<SpecialPriceLayout>(R.id.specialLayout).setCheckChangeListener()
        } else {
            findViewById<SpecialPriceLayout>(R.id.specialLayout).removeListener()
            findViewById<NCSwitch>(R.id.swSpecialPrice).isChecked = false
            findViewById<SpecialPriceLayout>(R.id.specialLayout).setCheckChangeListener()
        }
        // The enable parameter here is the specialEnable result, not the class-level enable.
        findViewById<NCSwitch>(R.id.swSpecialPrice).isEnabled = enable
        findViewById<SpecialPriceLayout>(R.id.specialLayout).setPrice(totalP)
    }

    /**
     * The attachment uploader is hidden on this edit form.
     */
    private fun initAttachment() {
        findViewById<NCFileUploaderView>(R.id.ncFileUpload).visibility = View.GONE
    }

    /**
     * The comment section is hidden on this edit form.
     */
    private fun initCommentText() {
        findViewById<CommentLayout>(R.id.commentLayout).visibility = View.GONE
    }

    private fun initExtraPrice(extraPrice: List<ExtraPrice>?) {
        // The add-freight button shows only for an editable order whose type is not 2.
        findViewById<TextView>(R.id.addFreight).visibility = if (enable && procurementType != 2) View.VISIBLE else View.GONE
        extraPrice?.let {
            for (i in extraPrice.indices) {
                val view = FreightPLayout(this)
                // Deleting removes only this row's view from llFreightRoot; deletion is allowed
                // only while the form is editable.
                view.setOnDelete {
                    findViewById<LinearLayout>(R.id.llFreightRoot).removeView(view)
                }
                view.setMode(if (!enable) DISTYPE.DISPLAY else DISTYPE.INPUT)
                view.isDelete = enable
                view.setLeftValue(extraPrice[i].name ?: "")
                view.setRightValue(ncFormatMoney(extraPrice[i].price))
                // Each row reports price edits to mPriceChangeObserver and joins the currency
                // observers. initView calls this before initCurrency, so the rows already exist
                // when initCurrency notifies.
                view.observerPrice(mPriceChangeObserver)
                findViewById<LinearLayout>(R.id.llFreightRoot).addView(view)
                mCurrencyChangeHelper.registerObservers(view)
            }
        }
    }

    private fun initCurrency(model: ProcurementDetailModel) {
        // When no currency matches, it falls back to the one built below. Either way the rate is
        // replaced by the order's own exchange_rate before observers are notified.
        CurrencyHelper.getMultiCurrency(this, model.currency) {
            mCurrency = it ?: MultiCurrency(1, "人民币", "CNY", "￥", BigDecimal.valueOf(1))
            mCurrency.rate = model.exchange_rate
            mCurrencyChangeHelper.notification(mCurrency)
            // With multi-currency on, the currency row is read-only and the rate is shown.
            // Otherwise the currency row is hidden.
            if (SystemConfigHelper.multiCurrency) {
                initRightView(findViewById<ProcurementItemView>(R.id.muCurrencyInfo), "${mCurrency.engDesc} ${mCurrency.sign}", false)
                showRate(mCurrency.id, model.exchange_rate) //多币种时显示汇率
            } else {
                findViewById<ProcurementItemView>(R.id.muCurrencyInfo).visibility = View.GONE
            }
        }
    }

    override fun isEnable() = enable

    /**
     * False only for a COMPLETE order.
     */
    override fun rateEnable() = (status == PROCUREMENTSTATUS.UNREVISED || status == PROCUREMENTSTATUS.REVISED)

    /**
     * Joins the non-empty country and city with no separator, so country "X" and city "Y" give
     * "XY". A null address gives an empty string.
     */
    private fun composeAddress(customerAddressInfo: CustomerAddressInfo?): String {
        return StringBuilder().apply {
            customerAddressInfo?.let {
                if (!customerAddressInfo.country.isNullOrEmpty()) {//国家
                    append(customerAddressInfo.country)
                }
                if (!customerAddressInfo.city.isNullOrEmpty()) {
                    append(customerAddressInfo.city)
                }
            }
        }.toString()
    }

    override fun getToolbarTitle(): CharSequence? {
        return "编辑采购单"
    }

    private fun initRightView(view: ProcurementItemView, name: String?, enable: Boolean) {
        view.setRightTextStyle(name, enable)
    }

    /**
     * orderStatus 0 maps to UNREVISED, 3 to COMPLETE, and any other value to REVISED. The result
     * is passed on to the edit-material layout.
     */
    private fun initProcurementStatus() {
        model?.let { status = when (it.orderStatus) {
            0 -> PROCUREMENTSTATUS.UNREVISED
            3 -> PROCUREMENTSTATUS.COMPLETE
            else -> PROCUREMENTSTATUS.REVISED
        }
        }
        findViewById<EditMaterialLayout>(R.id.editMaterial).setProcurementStatus(status)
    }

    /**
     * The deadline is sent as the form shows it, hasMoreDeadLine from the switch state. The special
     * flag is sent as 1 or 0.
     */
    override fun menuComplete() {
        // The customer, address, payment and review-flow ids may be null when those were absent.
        // The product JSON comes from the material layout through the view model, and the rate is
        // the text in the muRate row.
        mViewModel.modifyProcurementOrder(
                mCustomer?.id,
                mAddressModel?.id,
                findViewById<ProcurementItemView>(R.id.muDeliveryTime).rightValue,
                if (findViewById<NCSwitch>(R.id.swTime).isChecked) 1 else 0,
                mPayCondition?.id,
                getExtraPriceJson(),
                findViewById<MaterialInfoLayout>(R.id.materialInfo).parameterJson(mViewModel, true),
                getExtraFieldJson(),
                model?.orderId,
                mReviewFlow?.id,
                findViewById<ProcurementItemView>(R.id.muRate).rightEditText(),
                findViewById<SpecialPriceLayout>(R.id.specialLayout).specialPrice,
                if (findViewById<SpecialPriceLayout>(R.id.specialLayout).hasSpecial) 1 else 0,
                {
                    showToast(this, "修改成功")
                    // On success the caller gets RESULT_OK and the activity closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                },
                {
                    // On failure the message is shown and the form stays open with its edits.
                    showToast(this, it)
                }
        )
    }

    /**
     * Returns null unless the address info has an id. Region parts become name-only IdNameModel
     * values, receivePeople becomes contacts, and contact becomes mobile.
     */
    private fun transformAddress(customerAddressInfo: CustomerAddressInfo?): AddressModel? {
        return customerAddressInfo?.id?.let {
            AddressModel(it, address = customerAddressInfo.address ?: "", province = IdNameModel(name = customerAddressInfo.province),
                    city = IdNameModel(name = customerAddressInfo.city), district = IdNameModel(name = customerAddressInfo.district),
                    country = IdNameModel(name = customerAddressInfo.country), contacts = customerAddressInfo.receivePeople, mobile = customerAddressInfo.contact)
        }
    }

}

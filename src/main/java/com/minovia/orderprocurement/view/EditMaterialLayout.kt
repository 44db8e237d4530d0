/*
 * Runs a slide-out panel for editing one material line of a procurement order. setMaterialInfo
 * loads a MaterialItemModel and decides which fields can be edited from the procurement status,
 * order type and shopping-list flag. It also builds one row for each extended field. While the
 * quantity is edited, the change listener adds the edit's delta to the running total and checks it
 * with meetsPurchaseQuantity; when that check fails it shows a suggestion from computeFillQty. On
 * complete, required rows are validated, the values are written back into the same model object,
 * and onCompleteButton is called. setProcurementStatus, setOrderType, setShoppingList and
 * showDeliveryView must run before setMaterialInfo, because it reads their state.
 */
package com.minovia.orderprocurement.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView

import com.minovia.nccomponents.materials.model.MaterialItemModel
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.base.ICurrencyChangeObserver
import com.minovia.orderprocurement.base.IObservePrice
import com.minovia.orderprocurement.base.PROCUREMENTSTATUS
import com.minovia.orderprocurement.base.meetsPurchaseQuantity
import com.minovia.orderprocurement.base.computeFillQty
import com.minovia.orderprocurement.comm.model.MultiCurrency
import com.minovia.orderprocurement.procurement.model.ExtendedFieldModel
import com.minovia.orderprocurement.procurement.model.SelectValueModel
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncbase.utils.ncFormatMoney
import com.jaltero.ncui.adapters.SimpleRecyclerAdapter
import com.jaltero.ncui.attrbubbleview.AttrBubbleView
import com.jaltero.ncui.dialog.showBottomDialog
import com.jaltero.ncui.extensions.setAttrsText
import com.jaltero.ncui.input.NCNumberView
import com.jaltero.ncui.utils.showToast
import com.jaltero.ncui.utils.statusBarHeight

import kotlinx.android.synthetic.main.opt_bottom_dialog_extra.view.*
import kotlinx.android.synthetic.main.opt_layout_edit_material.view.*

import java.math.BigDecimal

class EditMaterialLayout : FrameLayout, ICurrencyChangeObserver {

    /**
     * The model being edited, set by initData. On complete, the edited values are written into
     * this same instance rather than into a copy.
     */
    private var mProdcution: MaterialItemModel? = null

    var mObserverPrice: IObservePrice? = null

    /**
     * Receives the negation of isEditPrice. For example, if the user typed in the unit price or
     * tax rate after loading, isEditPrice is true and the callback gets false.
     */
    var onCompleteButton: ((Boolean) -> Unit)? = null

    // 订单类型
    private var orderType = 0

    /**
     * Together with orderType == 2, disables quantity editing in the UNREVISED status.
     */
    private var isShoppingList = false

    /**
     * Maps a row label to its row, and prepareComplete checks every entry. Keys are labels, so two
     * required extra fields with the same name keep only the later row. initData clears this map
     * for each item.
     */
    var mustParameters: HashMap<String, ProcurementItemView> = hashMapOf()


    /**
     * Selects the branch in setMaterialInfo, so it must be set before each load.
     */
    private var mStatus = PROCUREMENTSTATUS.UNREVISED

    /**
     * Snapshot of extra-field labels to their initial values, taken right after the rows are
     * built.
     */
    private var mExtraField: LinkedHashMap<String, String> = linkedMapOf()

    /**
     * Running quantity total supplied by the caller. The listener treats it as already including
     * the model's stored quantity. For example, total 10 and stored quantity 4 with a new entry of
     * 6 gives a delta of 2 and a checked total of 12.
     */
    private var mBigDecimalTotal = BigDecimal.ZERO

    /**
     * Extra-field rows in display order; setExtraField reads them to build the map saved on
     * complete.
     */
    private val mExtraFieldViews = arrayListOf<ProcurementItemView>()


    /**
     * Builds a new ordered map from the rows, using a null label as "", and replaces the model's
     * extraField. With duplicate labels, the later row's value wins.
     */
    internal fun setExtraField() {
        val extraField = linkedMapOf<String, String>()
        mExtraFieldViews.forEach {
            extraField[it.leftText ?: ""] = it.rightValue
        }
        mProdcution?.extraField = extraField
    }

    /**
     * All three constructors inflate the same layout and wire the same listeners; only the super
     * call differs.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.opt_layout_edit_material, this)
        tvDismiss.setOnClickListener { dismissView() }

        // Validation runs first so that a missing required value leaves the model untouched. Only
        // after it passes is the panel hidden and the model written.
        tvComplete.setOnClickListener {
            //准备数据
            if (!prepareComplete()) {
                return@setOnClickListener
            }
            dismissView()
            mProdcution?.apply {
                // BigDecimal.valueOf goes through Double.toString, so an entry of 1.1 stays 1.1
                // rather than becoming its binary expansion.
                quantity = BigDecimal.valueOf(numberProcentMent.number)
            }
            mProdcution?.apply {
                // BigDecimal(String) throws NumberFormatException when the trimmed text is empty
                // or not numeric.
                price = BigDecimal(ptUnitPrice.getRightEditText()!!.trim().toString())
            }

            mProdcution?.apply {
                // Must follow the quantity and price assignments. For example, valueOf(3.0) is
                // 3.0, and 3.0 times 2.50 gives 7.500, since the scales add.
                totalPrice = mProdcution?.quantity?.multiply(mProdcution?.price)
            }
            mProdcution?.apply {
                taxRate = BigDecimal(ptTaxRate.getRightEditText()!!.trim().toString())
            }
            mProdcution?.apply {
                comments = etCommentM.text.toString()
            }
            mProdcution?.apply {
                // Inside apply, deliveryDate would resolve to the model's property, so the view
                // field is reached through this@EditMaterialLayout.
                deliveryDate = this@EditMaterialLayout.deliveryDate.rightValue
            }
            // Extra fields are written last, from the current row values.
            setExtraField()
            onCompleteButton?.invoke(!(mProdcution?.isEditPrice!!))
        }
        etCommentM.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // The number of quantity decimals comes from system configuration.
        numberProcentMent.setDecimalLimit(SystemConfigHelper.lengthOfQuantity)
        // The delta is measured against the model's stored quantity, not the previously typed
        // value, so repeated edits never accumulate. An entry of 5 against a stored 3 always gives
        // a delta of 2.
        numberProcentMent.setOnChangeListener { number ->

            val sub = BigDecimal.valueOf(number).subtract(mProdcution?.quantity)

            val proData = mProdcution?.productionInfo

            val totalNumber = mBigDecimalTotal.add(sub)
            // When meetsPurchaseQuantity holds for the adjusted total, the hint panel is hidden and no
            // suggestion is computed.
            if (meetsPurchaseQuantity(proData, totalNumber)) {
                conProcurementNum.visibility = View.GONE
                return@setOnChangeListener
            }
            // The check failed, so the panel shows minimum purchase quantity, minimum pack
            // quantity and the computed suggestion.
            conProcurementNum.visibility = View.VISIBLE
            tvminpr.text = "最小采购数：${ncFormatDecimal(mProdcution?.productionInfo?.minPurQuantity)}"
            tvminbatch.text = "最小批量：${ncFormatDecimal(mProdcution?.productionInfo?.minPackQuantity)}"
            tvRecomment.text = "建议采购数：${ncFormatDecimal(getSuggest(number, sub))}"

            // The fill handler is replaced on every change, so it captures the latest number and
            // delta and fills the suggestion for the current entry.
            tvFill.setOnClickListener {
                numberProcentMent.setNumber(getSuggest(number, sub).toDouble())
            }

        }
    }

    /**
     * Applies the same total adjustment as the listener and passes the entered quantity, product
     * info and adjusted total to computeFillQty. For example, total 10 with delta 2 sends 12 as
     * the total.
     */
    private fun getSuggest(editNumber: Double, subtract: BigDecimal): BigDecimal {
        val buyNumber = BigDecimal.valueOf(editNumber)
        val proData = mProdcution?.productionInfo
        val temp = mBigDecimalTotal.add(subtract)
        return computeFillQty(buyNumber, proData, temp)
    }

    /**
     * Stops at the first empty required row and shows a single toast. The HashMap's iteration
     * order decides which missing field is reported first.
     */
    internal fun prepareComplete(): Boolean {
        mustParameters.forEach {
            if (it.value.isEmptyValue()) {
                showToast(context, "请填写${it.key}")
                return false
            }
        }
        return true
    }

    /**
     * Only hides the view with the exit animation. The panel stays attached and is reused by the
     * next setMaterialInfo call.
     */
    internal fun dismissView() {
        animation = AnimationUtils.loadAnimation(context, R.anim.anim_layout_bottom_out)
        visibility = View.GONE
    }

    /**
     * Same wiring as the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.opt_layout_edit_material, this)
        tvDismiss.setOnClickListener { dismissView() }

        tvComplete.setOnClickListener {
            if (!prepareComplete()) {
                return@setOnClickListener
            }
            dismissView()
            mProdcution?.apply {
                quantity = BigDecimal.valueOf(numberProcentMent.number)
            }
            mProdcution?.apply {
                price = BigDecimal(ptUnitPrice.getRightEditText()!!.trim().toString())
            }

            mProdcution?.apply {
                totalPrice = mProdcution?.quantity?.multiply(mProdcution?.price)
            }
            mProdcution?.apply {
                taxRate = BigDecimal(ptTaxRate.getRightEditText()!!.trim().toString())
            }
            mProdcution?.apply {
                comments = etCommentM.text.toString()
            }
            mProdcution?.apply {
                deliveryDate = this@EditMaterialLayout.deliveryDate.rightValue
            }
            setExtraField()
            onCompleteButton?.invoke(!(mProdcution?.isEditPrice!!))
        }
        etCommentM.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        numberProcentMent.setDecimalLimit(SystemConfigHelper.lengthOfQuantity)
        numberProcentMent.setOnChangeListener { number ->

            val sub = BigDecimal.valueOf(number).subtract(mProdcution?.quantity)

            val proData = mProdcution?.productionInfo

            val totalNumber = mBigDecimalTotal.add(sub)
            if (meetsPurchaseQuantity(proData, totalNumber)) {
                conProcurementNum.visibility = View.GONE
                return@setOnChangeListener
            }
            conProcurementNum.visibility = View.VISIBLE
            tvminpr.text = "最小采购数：${ncFormatDecimal(mProdcution?.productionInfo?.minPurQuantity)}"
            tvminbatch.text = "最小批量：${ncFormatDecimal(mProdcution?.productionInfo?.minPackQuantity)}"
            tvRecomment.text = "建议采购数：${ncFormatDecimal(getSuggest(number, sub))}"

            tvFill.setOnClickListener {
                numberProcentMent.setNumber(getSuggest(number, sub).toDouble())
            }

        }
    }

    /**
     * Same wiring as the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.opt_layout_edit_material, this)
        tvDismiss.setOnClickListener { dismissView() }


        tvComplete.setOnClickListener {
            if (!prepareComplete()) {
                return@setOnClickListener
            }
            dismissView()
            mProdcution?.apply {
                quantity = BigDecimal.valueOf(numberProcentMent.number)
            }
            mProdcution?.apply {
                price = BigDecimal(ptUnitPrice.getRightEditText()!!.trim().toString())
            }

            mProdcution?.apply {
                totalPrice = mProdcution?.quantity?.multiply(mProdcution?.price)
            }
            mProdcution?.apply {
                taxRate = BigDecimal(ptTaxRate.getRightEditText()!!.trim().toString())
            }
            mProdcution?.apply {
                comments = etCommentM.text.toString()
            }
            mProdcution?.apply {
                deliveryDate = this@EditMaterialLayout.deliveryDate.rightValue
            }
            setExtraField()
            onCompleteButton?.invoke(!(mProdcution?.isEditPrice!!))
        }
        etCommentM.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        numberProcentMent.setDecimalLimit(SystemConfigHelper.lengthOfQuantity)
        numberProcentMent.setOnChangeListener { number ->

            val sub = BigDecimal.valueOf(number).subtract(mProdcution?.quantity)

            val proData = mProdcution?.productionInfo

            val totalNumber = mBigDecimalTotal.add(sub)
            if (meetsPurchaseQuantity(proData, totalNumber)) {
                conProcurementNum.visibility = View.GONE
                return@setOnChangeListener
            }
            conProcurementNum.visibility = View.VISIBLE
            tvminpr.text = "最小采购数：${ncFormatDecimal(mProdcution?.productionInfo?.minPurQuantity)}"
            tvminbatch.text = "最小批量：${ncFormatDecimal(mProdcution?.productionInfo?.minPackQuantity)}"
            tvRecomment.text = "建议采购数：${ncFormatDecimal(getSuggest(number, sub))}"

            tvFill.setOnClickListener {
                numberProcentMent.setNumber(getSuggest(number, sub).toDouble())
            }

        }
    }


    /**
     * Only the unit price label changes to show the currency sign; the entered price is not
     * converted.
     */
    override fun notificationCurrency(data: MultiCurrency) {
        ptUnitPrice.leftText = "单价(${data.sign})"
    }

    fun observerPrice(observer: IObservePrice) {
        mObserverPrice = observer
    }


    /**
     * Loads one item. Per-item state is reset first, then fields are filled and their editability
     * is chosen by mStatus, then required entries and extra-field rows are added, and the edit
     * listeners are attached last.
     */
    @SuppressLint("SetTextI18n")
    fun setMaterialInfo(data: MaterialItemModel, bigDecimalTotal: BigDecimal, extraField: ArrayList<ExtendedFieldModel>) {
        initData(data, bigDecimalTotal)
        // Uses the purchase unit name when the purchase equivalent exists, otherwise the item's
        // plain unit.
        tvUnit.text = data.product_unit?.purchase_equivalent?.purchase_unit_name  ?: data.unit
        tvMaterialName.text = "${data.code}|${data.name}"
        etCommentM.setText(data.comments)
        tvMaterialAttr.setAttrsText(data.attributes)
        // The attributes icon shows only when attributes are non-null and non-empty; null and
        // empty both hide it.
        if (data.attributes != null) {
            if (data.attributes?.isEmpty() != true) {
                ivShowAttrs.visibility = View.VISIBLE

            } else {
                ivShowAttrs.visibility = View.GONE
            }
        } else {
            ivShowAttrs.visibility = View.GONE
        }
        ivShowAttrs.setOnClickListener {
            AttrBubbleView(context).show(ivShowAttrs, data.attributes)
        }

        // A null quantity is shown as 0.
        numberProcentMent.setNumber(data.quantity?.toDouble() ?: 0.0)
        // The edit listeners are detached while price and tax are filled and reattached at the
        // end, so only edits made after loading can set isEditPrice.
        ptUnitPrice.mEditChangeListener = null
        ptTaxRate.mEditChangeListener = null
        when (mStatus) {

            // Price and tax are editable here. Quantity is editable unless the order type is 2 or
            // the item comes from a shopping list.
            PROCUREMENTSTATUS.UNREVISED -> {//采购中的采购修订
                ptTaxRate.visibility = View.VISIBLE
                ptTaxRate.setRightEditText(ncFormatDecimal(data.taxRate))
                ptUnitPrice.visibility = View.VISIBLE
                ptUnitPrice.setRightEditText(ncFormatMoney(data.price))
                rlNUM.visibility = View.VISIBLE
                deliveryDate.setTimeText(data.deliveryDate)
                if (orderType == 2 || isShoppingList) {
                    numberProcentMent.setEnable(false)
                    conProcurementNum.visibility = View.GONE
                }
            }
            // Quantity is locked and the hint panel hidden; price and tax are set with the second
            // argument false.
            PROCUREMENTSTATUS.REVISED -> {//已修订的修订
                deliveryDate.setTimeText(data.deliveryDate)
                ptUnitPrice.setRightEditText(ncFormatMoney(data.price), false)
                numberProcentMent.setEnable(false)
                conProcurementNum.visibility = View.GONE
                ptTaxRate.visibility = View.VISIBLE
                ptTaxRate.setRightEditText(ncFormatDecimal(data.taxRate), false)

            }
            else -> {//已完成的修订

                // Any status other than UNREVISED and REVISED lands here. Quantity is locked, and
                // the comment and extra-field areas are hidden.
                deliveryDate.setTimeText(data.deliveryDate, false)
                // The verifyFinishedPurchase setting decides how price and tax are first filled
                // for this status.
                if (SystemConfigHelper.verifyFinishedPurchase) {
                    ptUnitPrice.setRightEditText(ncFormatMoney(data.price))
                    ptTaxRate.setRightEditText(ncFormatDecimal(data.taxRate))
                } else {
                    ptUnitPrice.setRightEditText(ncFormatMoney(data.price), false)
                    ptTaxRate.setRightEditText(ncFormatDecimal(data.taxRate), false)
                }
                numberProcentMent.setEnable(false)
                conProcurementNum.visibility = View.GONE

                deliveryDate.setTimeText(data.deliveryDate, false)
                ptUnitPrice.setRightEditText(ncFormatMoney(data.price), false)
                //备注隐藏

                flcommt.visibility = View.GONE;
                //额外字段隐藏
                llMaExtraField.visibility = View.GONE

            }
        }
        // The delivery date is required only when showDeliveryView has made it visible, so that
        // call must come before this one.
        if (deliveryDate.visibility == View.VISIBLE) {
            mustParameters["交货日期"] = deliveryDate
        }

        // Adds the rows after the delivery-date entry, so mustParameters ends up holding both
        // kinds of required value.
        addProductExtraField(extraField)

        // Reattached only now, so the filling above does not count as a user edit.
        ptUnitPrice.mEditChangeListener = {
            mProdcution?.apply { isEditPrice = true };
        }
        ptTaxRate.mEditChangeListener = {
            mProdcution?.apply { isEditPrice = true }
        }

    }

    /**
     * Clears rows, required entries and the comment so that reusing the panel carries nothing over
     * from the previous item. Price is limited to 6 decimals and tax rate to 2.
     */
    private fun initData(data: MaterialItemModel, bigDecimalTotal: BigDecimal) {
        mProdcution = data
        mBigDecimalTotal = bigDecimalTotal
        etCommentM.setText("")
        llMaExtraField.removeAllViews()
        mustParameters.clear()
        mExtraFieldViews.clear()

        ptUnitPrice.setDecimalLimit(6)
        ptTaxRate.setDecimalLimit(2)
    }

    /**
     * Type 1 becomes a text input, type 2 a pick-from-list row, and any other type a date row.
     * Each row is pre-filled from the model's extraField by field name, and afterwards the row
     * values are snapshotted into mExtraField.
     */
    private fun addProductExtraField(buildTempList: ArrayList<ExtendedFieldModel>) {
        val extraField = mProdcution?.extraField ?: linkedMapOf()
        buildTempList.forEach {
            val itemView = ProcurementItemView(context)
            when (it.type) {
                1 -> {
                    itemView.leftText = it.name
                    itemView.rightType = 0
                    itemView.setRightEditText(extraField[it.name])
                }
                2 -> {
                    itemView.leftText = it.name
                    itemView.clickItem = { _ -> showSelectValueDialog(itemView, it.selectValue) }
                    itemView.rightType = 1
                    itemView.setRightTextStyle(extraField[it.name])

                }
                else -> {
                    itemView.leftText = it.name
                    itemView.rightText = "请选择时间"
                    itemView.rightType = 2
                    val timeText = extraField[it.name]
                    // A blank stored date replaces the generic placeholder set just above with a
                    // prompt naming the field.
                    if (timeText.isNullOrBlank()) {
                        itemView.rightText = "请输入${it.name}"
                    } else {
                        itemView.setRightTextStyle(timeText)
                    }
                }
            }
            mustView(it, itemView)
            mExtraFieldViews.add(itemView)
            llMaExtraField.addView(itemView)
        }
        val extraField1 = linkedMapOf<String, String>()
        mExtraFieldViews.forEach {
            extraField1[it.leftText ?: ""] = it.rightValue
        }
        mExtraField = extraField1
    }

    fun setProcurementStatus(status: PROCUREMENTSTATUS) {
        mStatus = status
    }

    /**
     * Keeps the measure mode but subtracts the status bar height. For example, a height of 1920
     * with a 72-pixel status bar measures the panel at 1848.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        // 高度减去状态栏高度
        val newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize - statusBarHeight(context), heightMode)
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }

    /**
     * Only required == 1 marks the row and registers it under the field name; any other value
     * leaves the row optional.
     */
    private fun mustView(extendedFieldModel: ExtendedFieldModel, itemView: ProcurementItemView) {
        if (extendedFieldModel.required == 1) {
            itemView.isMustIcon = true
            mustParameters[extendedFieldModel.name] = itemView
        } else {
            itemView.isMustIcon = false
        }
    }

    /**
     * bottomDialog is declared before the adapter so the item click lambda can close the dialog;
     * it is assigned once showBottomDialog returns. Picking an option writes its select_value into
     * the row.
     */
    private fun showSelectValueDialog(itemView: ProcurementItemView, selectValue: List<SelectValueModel>) {
        val view = View.inflate(context, R.layout.opt_bottom_dialog_extra, null)
        var bottomDialog: Dialog? = null
        view.rcExtraField.layoutManager = LinearLayoutManager(context)
        val adapter = SimpleRecyclerAdapter.Builder<SelectValueModel>(R.layout.opt_item_simple_text)
                .onBindView { v, model, _ ->
                    v.setOnClickListener {
                        itemView.clickItem = null
                        itemView.setCanClick(true)
                        itemView.rightText = model.select_value
                        bottomDialog?.dismiss()
                    }
                }
                .onBindView { textView, model, _ ->
                    (textView as TextView).text = model.select_value
                }
                .build()
        view.rcExtraField.adapter = adapter
        adapter.addAll(selectValue)
        bottomDialog = context.showBottomDialog(view)
    }

    /**
     * Controls whether the delivery date is shown and therefore whether setMaterialInfo treats it
     * as required.
     */
    fun showDeliveryView(isMulDeadLine: Boolean) {
        deliveryDate.visibility = if (isMulDeadLine) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Read only in the UNREVISED branch of setMaterialInfo, where the value 2 locks quantity
     * editing.
     */
    fun setOrderType(promentOrderType: Int) {
        orderType = promentOrderType
    }

    fun setShoppingList(shoppingList: Boolean) {
        this.isShoppingList = shoppingList
    }
}

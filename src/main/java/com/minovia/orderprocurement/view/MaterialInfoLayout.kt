/*
 * Shows the procurement order's product list as a layout holding a RecyclerView and an add button,
 * and hands nearly all display state to MaterialInfoAdapter. Property setters and forwarding
 * methods push type, order status, currency, rate and flags into the adapter. setMaterialsInfo
 * loads items and then rebuilds per-rootItemId quantity lists, which the adapter receives. Callers
 * wire the edit, delivery and add callbacks through subscribe. For submission,
 * checkIfItIsFilledOut validates items, parameterJson serializes them, and getProductions
 * recomputes each item's totalPrice, which getForeignCurrencyPrice then sums.
 */
package com.minovia.orderprocurement.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.google.gson.Gson
import com.minovia.nccomponents.materials.model.MaterialItemModel
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.base.ICurrencyChangeObserver
import com.minovia.orderprocurement.base.ICurrencyTotalPrice
import com.minovia.orderprocurement.base.PROCUREMENTSTATUS
import com.minovia.orderprocurement.comm.model.MultiCurrency
import com.minovia.orderprocurement.procurement.model.ExtendedFieldModel
import com.minovia.orderprocurement.procurement.model.ExtendedFieldParam
import com.minovia.orderprocurement.procurement.model.MaterialParams
import com.minovia.orderprocurement.procurement.ui.adapter.MaterialInfoAdapter
import com.minovia.orderprocurement.procurement.viewmodel.BaseProcurementViewModel
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import kotlinx.android.synthetic.main.opt_layout_material_info.view.*

import java.math.BigDecimal

/**
 * 采购订单 产品列表
 */
class MaterialInfoLayout : LinearLayout, ICurrencyChangeObserver, ICurrencyTotalPrice {

    // 列表数据变化回调
    var onListDataChange: ((data: ArrayList<MaterialItemModel>) -> Unit)? = null

    /**
     * Stays null until subscribe runs, so the add button does nothing before then.
     */
    private var mAddMaterial: (() -> Unit)? = null

    /**
     * The setter forwards every new value to the adapter, so the adapter always shows the current
     * procurement type.
     */
    var procurementType = 0
        set(value) {
            field = value
            mMaterialAdapter.setProcurementType(value)
        }

    // key:rootItemId 相同物料的id对应订单数量
    private val mTotalsQty: HashMap<String, ArrayList<BigDecimal>> = HashMap()

    /**
     * The setter pushes the status to the adapter whenever it changes, not only at construction.
     */
    var orderStatus = PROCUREMENTSTATUS.UNREVISED
        set(value) {
            field = value
            mMaterialAdapter.orderStatus(value)
        }

    /**
     * Both adapter callbacks read onListDataChange only when they fire, so the listener can be
     * assigned after construction.
     */
    private val mMaterialAdapter by lazy { MaterialInfoAdapter(context, { list -> onListDataChange?.invoke(list) }, { list -> onListDataChange?.invoke(list) }) }

    /**
     * JvmOverloads gives the one-, two- and three-argument constructors that Java callers and XML
     * inflation use.
     */
    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Inflates into this view, so recyclerMaterial and addMaterial resolve; the steps below
        // depend on it running first.
        LinearLayout.inflate(getContext(), R.layout.opt_layout_material_info, this@MaterialInfoLayout)
        recyclerMaterial.layoutManager = LinearLayoutManager(getContext())
        recyclerMaterial.adapter = mMaterialAdapter
        // With nested scrolling off, the list scrolls with the enclosing scroll container instead
        // of on its own.
        recyclerMaterial.isNestedScrollingEnabled = false; // 让recyclerview平滑滑动
        (recyclerMaterial.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false //取消闪烁
        addMaterial.setOnClickListener {
            // 防止快速双击操作
            val clickAllowed = FastClickSingle(1500).isClickAllowed()
            // The safe call skips the callback when subscribe has not been called.
            if (clickAllowed) mAddMaterial?.invoke()
        }

    }

    /**
     * 刷新因不可切换汇率不同导致的这个一个默认汇率
     */
    fun alterRate(rate: BigDecimal) {
        mMaterialAdapter.alterRate(rate)
    }

    /**
     * 展示列表数据
     * @param list List<MaterialItemModel>
     */
    fun setMaterialsInfo(list: List<MaterialItemModel>, isAdd: Boolean = true) {
        // The default true appends to the existing items, while false replaces them all.
        if (isAdd) {
            mMaterialAdapter.addMaterials(list)
        } else {
            mMaterialAdapter.setMaterials(list)
        }

        // 计算总的采购数量
        mTotalsQty.clear()
        // Counts over the adapter's whole dataList, not only the list just passed. For example,
        // items rooted at "A" with quantities 2 and 3 plus one at "B" with 1 give {"A":[2,3],
        // "B":[1]}.
        countEachMaterialTotal(mMaterialAdapter.dataList)
        mMaterialAdapter.setTotalsQTY(mTotalsQty)
    }

    /**
     * 计算每一个 产品列表的订单数量，   key:rootItemId  value:相同物料的订单数量
     *
     * @param originalList 产品列表 ArrayList<MaterialItemModel>
     */
    private fun countEachMaterialTotal(originalList: ArrayList<MaterialItemModel>) {
        for (item in originalList) {
            // Items with a null rootItemId share the "" bucket, and a null quantity is counted as
            // zero.
            if (!mTotalsQty.containsKey(item.rootItemId ?: "")) {
                val arrayList: java.util.ArrayList<BigDecimal> = ArrayList()
                arrayList.add(item.quantity ?: BigDecimal.ZERO)
                mTotalsQty[item.rootItemId ?: ""] = arrayList;
            } else {
                mTotalsQty[item.rootItemId ?: ""]?.add(item.quantity ?: BigDecimal.ZERO);
            }
        }
    }

    /**
     * Clears only the adapter's items; mTotalsQty keeps its contents until the next
     * setMaterialsInfo.
     */
    fun clearMaterials() {
        mMaterialAdapter.clearMaterials()
    }

    /**
     * Sets the adapter's edit and delivery observers and the add-button action; call it before the
     * user interacts with the list.
     */
    fun subscribe(redact: (option: MaterialItemModel, calculationSummation: BigDecimal) -> Unit, delivery: ((MaterialItemModel) -> Unit), addMaterial: () -> Unit) {
        mMaterialAdapter.mRedact = redact
        mMaterialAdapter.mAddDeliveryObserver = delivery
        mAddMaterial = addMaterial
    }

    /**
     * 产品列表是否为空
     */
    val isMaterialListEmpty: Boolean
        get() = mMaterialAdapter.getOriginalList().isEmpty()

    /**
     * 展示本币相关的货币信息
     */
    override fun notificationCurrency(data: MultiCurrency) {
        mMaterialAdapter.setCurrencyInfo(data)
    }

    /**
     * 是否展示设置交期按钮
     * @param show Boolean
     */
    fun showMaterialDate(show: Boolean) {
        mMaterialAdapter.setDeliveryTimeView(show)
    }


    /**
     * 获取生产材料参数
     *
     * @param baseViewModel BaseProcurementViewModel
     * @return String
     */
    fun parameterJson(baseViewModel: BaseProcurementViewModel, modify: Boolean = false): String? {
        // Builds one MaterialParams for each item in the adapter's original list, in list order.
        val arrayList: MutableList<MaterialParams> = mutableListOf()
        mMaterialAdapter.getOriginalList().forEach {
            val arrayListParams: MutableList<ExtendedFieldParam> = mutableListOf()

            // 扩展属性
            it.extraField?.forEach { item ->
                // 剔除空值字段
                if (item.value.isNotEmpty()) {
                    // Extra fields with an empty value are skipped. Keys with no match in the view
                    // model's field definitions are dropped.
                    val extraFieldBean = getExtraFieldBean(item.key, item.value, baseViewModel)
                    extraFieldBean?.let { field ->
                        arrayListParams.add(field)
                    }
                }
            }

            // 是否有转换单位
            val isConversionExist = (it.product_unit?.purchase_equivalent?.purchase_unit_id ?: 0L) > 0
            // A conversion exists only when purchase_unit_id is above 0, and a null id counts as
            // 0. Without one, hasPurchaseUnit is 0 and all four purchase-unit fields are null.
            // itemId is sent only when modify is true.
            val materialParams =
                    MaterialParams(
                            id = it.itemId,
                            price = it.price,
                            quantity = it.quantity,
                            taxRate = it.taxRate ?: BigDecimal.ZERO,
                            deliveryDate = it.deliveryDate,
                            hasPurchaseUnit = if (isConversionExist) 1 else 0,
                            purchase_unit_id = if (isConversionExist) it.product_unit?.purchase_equivalent?.purchase_unit_id else null,
                            purchase_unit_name = if (isConversionExist) it.product_unit?.purchase_equivalent?.purchase_unit_name else null,
                            base_to_purchase_quantity = if (isConversionExist) it.product_unit?.purchase_equivalent?.base_to_purchase_quantity else null,
                            purchase_to_base_quantity = if (isConversionExist) it.product_unit?.purchase_equivalent?.purchase_to_base_quantity else null,
                            productExtensions = arrayListParams,
                            comments = it.comments,
                            itemId = if (modify) it.itemId else null
                    )

            materialParams.let { params -> arrayList.add(params) }

        }
        // An empty product list serializes to "[]".
        return Gson().toJson(arrayList)
    }

    /**
     * 检查填写扩展属性是否属实
     */
    fun checkIfItIsFilledOut(list: ArrayList<ExtendedFieldModel>, checked: Boolean): String? {
        // Returns the first problem found. For each item, the delivery date is checked first (only
        // when checked is true), then required fields in the order of list. Returns null when
        // everything is filled.
        for (item in mMaterialAdapter.dataList) {
            if (checked) {
                if (item.deliveryDate.isNullOrEmpty()) {
                    return "请填写交期"
                }
            }
            for (field in list) {
                if (field.required == 1) {
                    val fieldValue = item.extraField?.get(field.name)
                    if (fieldValue.isNullOrBlank()) {
                        return "请填写${item.name}的${field.name}"
                    } else continue
                } else continue
            }
        }
        return null
    }

    /**
     * id,value扩展属性
     *
     * @param id String
     * @param value String
     */
    private fun getExtraFieldBean(id: String, value: String, baseViewModel: BaseProcurementViewModel): ExtendedFieldParam? {
        // Scans by name and returns the first match, carrying its id and type with the given
        // value; returns null when no definition matches.
        baseViewModel.mExtraFieldProcurementProduction.forEach {
            if (id == it.name) {
                return ExtendedFieldParam(
                        id = it.id,
                        value = value,
                        type = it.type
                )
            }

        }
        return null
    }

    /**
     * 获取外币价格
     *
     * @return BigDecimal
     */
    override fun getForeignCurrencyPrice(): BigDecimal {
        // Starts from zero and adds each item's totalPrice, counting null as zero. The prices come
        // from getProductions, so each call recomputes them first.
        var bigDecimal = BigDecimal.ZERO
        getAllAddMaterial().forEach {
            bigDecimal = bigDecimal.add(it.totalPrice ?: BigDecimal.ZERO)
        }
        return bigDecimal
    }

    /**
     * 获取 预览计算订单总数 原始价格
     * @return ArrayList<MaterialItemModel>
     */
    fun getProductions(): ArrayList<MaterialItemModel> {
        mMaterialAdapter.dataList.forEach {
            // Overwrites totalPrice in place: quantity times price when authority 249 is present
            // (2 × 5.5 gives 11.0), otherwise -1. A null quantity leaves totalPrice null.
            it.totalPrice = if (SystemConfigHelper.authorities.contains(249)) {
                it.quantity?.multiply(it.price)
            } else BigDecimal("-1")


        }
        // Returns the adapter's own list, so callers share and can mutate its items.
        return mMaterialAdapter.dataList
    }

    /**
     * 返回产品列表数据
     * @return ArrayList<MaterialItemModel>
     */
    fun getAllAddMaterial(): ArrayList<MaterialItemModel> {
        // Same as getProductions, including the in-place totalPrice rewrite.
        return getProductions()
    }

    /**
     * Rebinds every row, for changes made to items outside the adapter.
     */
    fun notifyMaterial() {
        mMaterialAdapter.notifyDataSetChanged()
    }

    fun goneAddMaterialView() {
        // Nothing in this class shows the button again.
        addMaterial.visibility = View.GONE
    }

    /**
     * 产品列表是否有不满足采购条件的产品
     * @return Boolean
     */
    fun hasUnmetPurchaseConditions(): Boolean {
        // True when the adapter holds any entry in unmetConditions.
        return mMaterialAdapter.unmetConditions.isNotEmpty()
    }

    fun setShoppingList(shoppingList: Boolean) {
        mMaterialAdapter.purchasingList(shoppingList)
    }

}

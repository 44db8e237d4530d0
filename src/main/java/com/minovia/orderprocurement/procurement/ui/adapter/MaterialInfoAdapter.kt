/*
 * Binds procurement material rows in a RecyclerView and keeps a running quantity total for each
 * root item, so rows that share a rootItemId are checked together against purchase-quantity rules.
 * Each row shows the material's name, attributes, quantity, unit price, tax and total price, plus
 * an optional delivery date picker. Delete and copy rebuild the list from originalList, recount
 * totals and pass the result to the constructor callbacks instead of submitting it. Setters for
 * order status, currency, delivery display and procurement type change what later binds show, and
 * only the delivery and currency setters redraw the rows immediately.
 */
package com.minovia.orderprocurement.procurement.ui.adapter

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.minovia.nccomponents.image.setImage
import com.minovia.nccomponents.materials.model.MaterialItemModel
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.base.AbsProcureAdapter
import com.minovia.orderprocurement.base.PROCUREMENTSTATUS
import com.minovia.orderprocurement.base.meetsPurchaseQuantity
import com.minovia.orderprocurement.comm.model.MultiCurrency
import com.minovia.orderprocurement.helper.CurrencyHelper
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncbase.utils.ncFormatMoney
import com.jaltero.ncui.attrbubbleview.AttrBubbleView
import com.jaltero.ncui.extensions.setAttrsText
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar

class MaterialInfoAdapter(context: Context, val onCopyMaterial: (ArrayList<MaterialItemModel>) -> Unit, val onDeleteMaterial: (ArrayList<MaterialItemModel>) -> Unit)
    : AbsProcureAdapter<MaterialItemModel, MaterialInfoAdapter.MaterialVH>(context) {

    private var mOrderStatus = PROCUREMENTSTATUS.UNREVISED
    private var mShowDelivery = false
    private var mCurrencyInfo: MultiCurrency? = null
    private var mProcurementType: Int = 0
    var mAddDeliveryObserver: ((MaterialItemModel) -> Unit)? = null
    var mRedact: ((MaterialItemModel, BigDecimal) -> Unit)? = null
    /**
     * Maps each rootItemId to the quantities of every row with that root; rows with a null id are
     * grouped under the empty-string key.
     */
    private var mTotalMQty: HashMap<String, ArrayList<BigDecimal>>? = null
    /**
     * Most recent list built by the adapter; alterRate resubmits a copy of it.
     */
    var dataList = ArrayList<MaterialItemModel>()
    /**
     * Root item ids whose combined quantity failed meetsPurchaseQuantity on their last bind.
     */
    var unmetConditions = ArrayList<String>()

    override fun getItemVH(view: View?): MaterialVH {
        return MaterialVH(view)
    }

    override fun getItemLayRes(): Int {
        return R.layout.opt_item_material_info
    }

    override fun bindItemViewHolder(holder: MaterialVH, item: MaterialItemModel) {
        holder.update(item)
    }

    fun orderStatus(status: PROCUREMENTSTATUS) {
        mOrderStatus = status
    }

    /**
     * Removes the first element equal to item from a copy of originalList and recounts the totals
     * before handing the list to onDeleteMaterial; the adapter itself is not resubmitted here.
     */
    internal fun deleteItem(item: MaterialItemModel) {
        val currentList = ArrayList<MaterialItemModel>()
        currentList.addAll(originalList)
        currentList.remove(item)
        countEachMaterialTotal(currentList)
        dataList = currentList
        onDeleteMaterial.invoke(currentList)
    }

    /**
     * The copy has isEditPrice cleared and is appended at the end, so its quantity adds to the
     * same root total as the source row.
     */
    internal fun copyItem(item: MaterialItemModel) {
        val currentList = ArrayList<MaterialItemModel>()
        val copyItem = item.copy()
        copyItem.isEditPrice = false
        currentList.addAll(originalList)
        currentList.add(copyItem)
        countEachMaterialTotal(currentList)
        dataList = currentList
        onCopyMaterial.invoke(currentList)
    }

    /**
     * Clears and refills the shared totals map in place, so the map passed to setTotalsQTY sees
     * the recount. For example, two rows with root "A" and quantities 2 and 3 give "A" -> [2, 3].
     */
    private fun countEachMaterialTotal(originalList: ArrayList<MaterialItemModel>) {
        mTotalMQty?.clear()
        for (i in originalList) {
            if (!mTotalMQty?.containsKey(i.rootItemId ?: "")!!) {
                mTotalMQty!![i.rootItemId ?: ""] = ArrayList()
            }
            mTotalMQty!![i.rootItemId ?: ""]?.add(i.quantity ?: BigDecimal.ZERO)
        }

    }

    /**
     * Gates every price display; without this authority code, unit and total prices render as
     * "-1".
     */
    fun canViewPrice(): Boolean {
        return SystemConfigHelper.authorities.contains(249)
    }

    /**
     * 格式化产品的扩展字段
     */
    private fun formatExtraField(extraField: LinkedHashMap<String, String>): String {
        // Each entry becomes "key:value" on its own line, and a blank value is shown as "无".
        val builder = StringBuilder()
        extraField.forEach { (key, value) ->
            builder.append(key)
            if (value.isNotBlank()) {
                builder.append(":$value")
            } else {
                builder.append(":无")
            }
            builder.append("\n")
        }
        builder.endsWith(",")
        // The last character is the trailing newline of the final entry; callers only pass
        // non-empty maps, so the builder is never empty here.
        builder.deleteCharAt(builder.length - 1)
        return builder.toString()
    }

    fun setDeliveryTimeView(show: Boolean) {
        mShowDelivery = show
        notifyDataSetChanged()
    }

    fun setCurrencyInfo(data: MultiCurrency) {
        mCurrencyInfo = data
        notifyDataSetChanged()
    }

    /**
     * Appends to the list currently held by the base adapter rather than replacing it.
     */
    fun addMaterials(list: List<MaterialItemModel>) {
        val addList = ArrayList<MaterialItemModel>()
        addList.addAll(originalList)
        addList.addAll(list)
        dataList = addList
        submitList(addList)
    }

    /**
     * Empties dataList in place, so any caller still holding that same list instance also sees it
     * emptied.
     */
    fun clearMaterials() {
        dataList.clear()
        submitList(ArrayList<MaterialItemModel>())
        notifyDataSetChanged()
    }

    fun setTotalsQTY(totalsqty: HashMap<String, ArrayList<BigDecimal>>) {
        mTotalMQty = totalsqty
    }

    /**
     * A defensive copy is stored, so later changes to the caller's list do not reach dataList.
     */
    fun setMaterials(list: List<MaterialItemModel>) {
        val addList = ArrayList<MaterialItemModel>()
        addList.addAll(list)
        dataList = addList
        submitList(addList)
    }

    fun setProcurementType(value: Int) {
        mProcurementType = value
    }

    /**
     * Updates the rate on the currency returned for the current id (1 when none is set), then
     * submits a fresh copy of dataList so rows rebind and rmbPrice recomputes with the new rate.
     */
    fun alterRate(rate: BigDecimal) {
        CurrencyHelper.getMultiCurrency(context, mCurrencyInfo?.id ?: 1) {
            it?.rate = rate
            val updateList = ArrayList<MaterialItemModel>()
            updateList.addAll(dataList)
            submitList(updateList)
        }
    }

    fun purchasingList(shoppingList: Boolean) {}
    inner class MaterialVH(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        /**
         * Binding order: delivery row, click listeners, content, then delete and copy controls.
         * The delivery text is only refreshed while mShowDelivery is on.
         */
        fun update(item: MaterialItemModel) {
            itemView.findViewById<LinearLayout>(R.id.llRootTime).visibility = if (mShowDelivery) View.VISIBLE else View.GONE
            if (mShowDelivery) {
                if (item.deliveryDate.isNullOrBlank()) {
                    itemView.findViewById<TextView>(R.id.tvDate).text = "请选择日期"
                } else {
                    itemView.findViewById<TextView>(R.id.tvDate).text = item.deliveryDate
                }
            }
            initEvent(item)
            initView(item)
            initDeleteView(item)
        }

        @SuppressLint("SetTextI18n")
        private fun initView(item: MaterialItemModel) {
            val attrs = item.attributes
            if (SystemConfigHelper.showImageUrl) {
                itemView.findViewById<ImageView>(R.id.ivMaterial).setImage(item.imageUrl)
            } else {
                itemView.findViewById<ImageView>(R.id.ivMaterial).setImageResource(R.mipmap.ic_placeholder_big)
            }
            if (!item.extraField.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.tvExtraField).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvExtraField).text = formatExtraField(item.extraField!!)
            } else {
                itemView.findViewById<TextView>(R.id.tvExtraField).visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.tvMaterialName).text = "${item.code}|${item.name}"
            itemView.findViewById<TextView>(R.id.tvMaterialAttr).setAttrsText(item.attributes)
            itemView.findViewById<ImageView>(R.id.ivShowAttrs).visibility = if (attrs.isNullOrEmpty()) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.tvQTY).text = SpannableStringBuilder().apply {
                append("数量：")
                // Sums every quantity recorded under this row's root id, so split rows of one
                // material are judged by their combined quantity.
                if (meetsPurchaseQuantity(item.productionInfo, getMaterialTotalQty(mTotalMQty!![item.rootItemId]
                                ?: ArrayList<BigDecimal>()))) {
                    // unmetConditions is updated as a side effect of binding, so it only
                    // reflects rows that have been bound since the totals last changed. Passing
                    // ids are removed and failing ids are added once, with failing quantities
                    // drawn in red instead of grey.
                    if (unmetConditions.contains(item.rootItemId)) {
                        unmetConditions.remove(item.rootItemId)
                    }
                    append(item.quantity.ncFormatDecimal(), ForegroundColorSpan(Color.parseColor("#FF666666")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    if (!unmetConditions.contains(item.rootItemId)) {
                        item.rootItemId?.let { unmetConditions.add(it) }
                    }
                    append(item.quantity.ncFormatDecimal(), ForegroundColorSpan(Color.parseColor("#FFF5222D")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // Uses the purchase unit name when one is defined and falls back to the plain unit
                // otherwise.
                append(item.product_unit?.purchase_equivalent?.purchase_unit_name
                        ?: item.unit)
            }
            showUnitPrice(item, itemView.findViewById<TextView>(R.id.tvPrice))

            itemView.findViewById<TextView>(R.id.tvTaxRate).text = "税率：${item.taxRate.ncFormatDecimal()}%"
            if (item.comments.isNullOrBlank()) {
                itemView.findViewById<TextView>(R.id.tvComment).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvComment).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.tvComment).text = "备注：${item.comments}"
            // Falls back to "￥" when no currency info has been set.
            itemView.findViewById<TextView>(R.id.tvCurrentPrice).text = StringBuilder().append((mCurrencyInfo?.sign
                    ?: "￥")).append(totalPrice(item)).toString()
            // When the currency id is 1 or no currency is set, the base-currency line is hidden.
            // Otherwise the row also shows the total converted at the currency's rate.
            if ((mCurrencyInfo?.id ?: 1) == 1) {
                itemView.findViewById<TextView>(R.id.tvRMB1).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvRMB1).visibility = View.VISIBLE
                // Makes sure item.totalPrice is filled before rmbPrice reads it; without price
                // permission it is not refreshed and keeps its previous value.
                totalPrice(item)
                itemView.findViewById<TextView>(R.id.tvRMB1).rmbPrice(item)
            }
        }

        /**
         * Null or empty input yields zero. For example, [2, 3.5] gives 5.5.
         */
        fun getMaterialTotalQty(arrayList: ArrayList<BigDecimal>?): BigDecimal {
            var itemtotal = BigDecimal.ZERO
            if (arrayList != null) {
                arrayList.forEach {
                    itemtotal = itemtotal.add(it)
                }
            }
            return itemtotal
        }

        @SuppressLint("SetTextI18n")
        private fun TextView.rmbPrice(item: MaterialItemModel) {
            // Sets the text inside the currency lookup callback. A null totalPrice leaves
            // baseCurrencyTotalPrice null; for example, a total of 100 at rate 7 shows ￥700.
            CurrencyHelper.getMultiCurrency(this@MaterialInfoAdapter.context, mCurrencyInfo?.id ?: 1) {
                item.baseCurrencyTotalPrice = item.totalPrice?.multiply(it?.rate)
                text = "￥${item.baseCurrencyTotalPrice.ncFormatMoney()}"
            }
        }

        /**
         * Writes quantity × price back into item.totalPrice as a side effect, so other readers of
         * the item see the latest value. For example, quantity 3 at price 2.5 stores 7.5.
         */
        private fun totalPrice(item: MaterialItemModel): String {
            if (!canViewPrice()) {
                return "-1"
            }
            item.totalPrice = item.quantity?.multiply(item.price)
            return ("${item.totalPrice.ncFormatMoney(2)}")
        }

        @SuppressLint("SetTextI18n")
        private fun showUnitPrice(item: MaterialItemModel, tvPrice: TextView?) {
            tvPrice?.text = "单价：${(mCurrencyInfo?.sign ?: "￥")}${if (canViewPrice()) item.price.ncFormatMoney() else "-1"}/${item.product_unit?.purchase_equivalent?.purchase_unit_name
                    ?: item.unit}"
        }

        /**
         * Listeners are reattached on every bind and capture the item currently bound, so clicks
         * act on the row's current data.
         */
        private fun initEvent(item: MaterialItemModel) {
            itemView.findViewById<TextView>(R.id.tvEditMaterial).setOnClickListener {
                // The edit callback receives the summed quantity of all rows sharing this root,
                // not just this row's quantity.
                mRedact?.invoke(item, getMaterialTotalQty(mTotalMQty?.get(item.rootItemId)))
            }
            itemView.findViewById<LinearLayout>(R.id.llDeliveryTimeI).setOnClickListener {
                showDataPick(item)
            }
            itemView.findViewById<ImageView>(R.id.ivDeleteMaterial).setOnClickListener {
                this@MaterialInfoAdapter.deleteItem(item)
            }
            itemView.findViewById<ImageView>(R.id.ivShowAttrs).setOnClickListener {
                AttrBubbleView(context).show(itemView.findViewById<ImageView>(R.id.ivShowAttrs), item.attributes)
            }
            itemView.findViewById<TextView>(R.id.tvCopy).setOnClickListener {
                // Copy only runs when the label is "复制", which initDeleteView sets only for
                // UNREVISED orders.
                if (itemView.findViewById<TextView>(R.id.tvCopy).text == "复制") {
                    copyItem(item)
                }
            }
        }

        @SuppressLint("SimpleDateFormat")
        fun showDataPick(item: MaterialItemModel) {
            val calendar = Calendar.getInstance()
            val dialog = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.YEAR, year)
                // The picker's month is zero-based, which matches Calendar.MONTH, so it is passed
                // unchanged.
                calendar.set(Calendar.MONTH, monthOfYear)
                calendar.set(Calendar.DATE, dayOfMonth)
                // Produces strings such as "2024-03-05", zero-padded, which are stored as the
                // delivery date.
                val sf = SimpleDateFormat("yyyy-MM-dd")
                val date = sf.format(calendar.time)
                itemView.findViewById<TextView>(R.id.tvDate).text = date
                item.deliveryDate = date
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
            dialog.show()
        }

        @SuppressLint("SetTextI18n")
        private fun initDeleteView(item: MaterialItemModel) {
            // Controls delete and copy by order status. UNREVISED allows deletion only while
            // applyReceiveQuantity is null or zero; REVISED and COMPLETE hide delete and blank out
            // copy.
            when (mOrderStatus) {
                PROCUREMENTSTATUS.UNREVISED -> {
                    val applyReceiveQuantity = item.applyReceiveQuantity
                    if (applyReceiveQuantity != null && applyReceiveQuantity.toDouble() != 0.0) {
                        itemView.findViewById<ImageView>(R.id.ivDeleteMaterial).visibility = View.GONE
                    } else {
                        itemView.findViewById<ImageView>(R.id.ivDeleteMaterial).visibility = View.VISIBLE
                    }
                    itemView.findViewById<TextView>(R.id.tvCopy).text = "复制"
                }
                PROCUREMENTSTATUS.REVISED -> {
                    itemView.findViewById<ImageView>(R.id.ivDeleteMaterial).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvCopy).visibility = View.INVISIBLE
                }
                PROCUREMENTSTATUS.COMPLETE -> {
                    itemView.findViewById<ImageView>(R.id.ivDeleteMaterial).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvCopy).visibility = View.INVISIBLE
                }
            }
            // A procurement type of 2 overrides the status branch and always hides both controls.
            if (mProcurementType == 2) {
                itemView.findViewById<ImageView>(R.id.ivDeleteMaterial).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvCopy).visibility = View.INVISIBLE
            }
        }
    }
}

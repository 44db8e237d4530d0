/*
 * Lists task cards in a RecyclerView, where each card can expand into one editable view per child
 * product, with qualified and unqualified quantities, warehouses and batches. The host loads tasks
 * with setListData and gets taps through OnSalesReturnInItemClickEventListener. Picking a
 * warehouse or batch is a round trip: the tap stores the tapped TextView in mSelectedView and
 * calls the listener with the task index and child index. The host later calls
 * updateSelectedWarehouse or updateSelectedBatch, which saves the choice into that child and
 * writes it into the remembered TextView. mSelectedView is one field shared by every row, so each
 * update call must come after the tap it answers. Quantities typed into a product view go straight
 * into its TaskChildBean, and updateMultiUnit redraws the converted totals from the unit map given
 * with the data.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.AppConstants
import com.jaltero.bean.Warehouse
import com.jaltero.formatDecimal
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.TaskChildBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.utils.isInventoryUnitEmpty
import com.jaltero.modules.inventory.utils.isUnitBeanEmpty
import com.jaltero.newcorepro.R
import com.jaltero.toMultiUnit
import com.jaltero.util.ImageUtil
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.NumberLayout
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_stock_task_sales_return_in.view.*
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class SalesReturnInAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives every tap from the cards and product views; while it is null, the pickers, image
     * and confirm taps do nothing.
     */
    var mOnClickListener: OnSalesReturnInItemClickEventListener? = null

    /**
     * Backing list for the adapter; positions in it are the task indices passed to and from the
     * listener.
     */
    var mDataList: MutableList<CustomTaskBean<Record>> = mutableListOf()
    /**
     * TextView of the warehouse or batch row tapped last, set just before the listener is asked to
     * pick; the update methods write the picked value into it.
     */
    private var mSelectedView: TextView? = null
    /**
     * Unit map keyed by item id; updateMultiUnit uses it to find an item's inventory-equivalent
     * unit.
     */
    private var mUnitMap: LinkedHashMap<String, UnitMapBean>? = null

    /**
     * Appends list to the current data instead of replacing it, then renumbers every task from 0
     * and every child within its task. This keeps childIndex equal to the child's position in
     * childsList, which the update methods use. The pass also resets isOpen, so only position 0 is
     * expanded. For example, after two calls with 3 tasks each, tasks 0..5 get index 0..5 and only
     * task 0 is open. A null list returns early and leaves mUnitMap unchanged.
     */
    fun setListData(list: List<CustomTaskBean<Record>>?, unitMap: LinkedHashMap<String, UnitMapBean>?) {
        if (list == null) {
            return
        }
        mDataList.addAll(list)
        mUnitMap = unitMap

        mDataList.forEachIndexed { index, item ->
            item.index = index
            item.isOpen = index == 0

            item.childsList.forEachIndexed { childIndex, child ->
                child.childIndex = childIndex
            }
        }

        notifyDataSetChanged()
    }

    /**
     * Only empties the backing list; this method does not notify the RecyclerView. Because
     * setListData appends, clearing first gives it a fresh list.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Answers onSelectBatch: stores the chosen batch on the qualified or unqualified side of the
     * child. Out-of-range indices skip the store, but the remembered TextView is still updated.
     */
    fun updateSelectedBatch(taskIndex: Int, productIndex: Int, selectedBatch: CustomStockBatchItem, isQualified: Boolean) {
        if (taskIndex < mDataList.size) {
            if (mDataList[taskIndex].childsList != null && productIndex < mDataList[taskIndex].childsList.size) {
                if (isQualified) {
                    mDataList[taskIndex].childsList[productIndex].qualifiedBatch = selectedBatch
                } else {
                    mDataList[taskIndex].childsList[productIndex].unQualifiedBatch = selectedBatch
                }
            }
        }

        // Shows the batch number in the row tapped last, whichever task it belongs to.
        mSelectedView?.text = selectedBatch.stockBatchItem.number
    }

    /**
     * Answers onSelectWarehouse in the same way as updateSelectedBatch. The store is skipped for
     * out-of-range indices, and the label is written in every case.
     */
    fun updateSelectedWarehouse(taskIndex: Int, productIndex: Int, selectedWarehouse: Warehouse, isQualified: Boolean) {
        if (taskIndex < mDataList.size && productIndex < mDataList[taskIndex].childsList.size) {
            if (isQualified) {
                mDataList[taskIndex].childsList[productIndex].qualifiedWarehouse = selectedWarehouse
            } else {
                mDataList[taskIndex].childsList[productIndex].unQualifiedWarehouse = selectedWarehouse
            }
        }

        val warehouseLocation = selectedWarehouse.selectedWarehouseLocation
        if (warehouseLocation != null) {
            // With a location, the label reads name|location; for example, warehouse W1 at
            // location A2 shows W1|A2. Without one, only the name is shown.
            mSelectedView?.text = selectedWarehouse.name + "|" + warehouseLocation.name
        } else {
            mSelectedView?.text = selectedWarehouse.name
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
        val v = holder as ItemViewHolder
        v.setItemData(position)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    /**
     * viewType is ignored; every row uses the same card layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(parent)
    }

    /**
     * Inflates the card with parent for layout parameters but does not attach it, since
     * RecyclerView attaches it itself.
     */
    inner class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_stock_task_sales_return_in, parent, false)) {

        /**
         * Adapter position last bound to this holder, or -1 until setItemData runs. The click
         * handlers are registered once in init and read this at click time, so a recycled holder
         * acts on the task it currently shows.
         */
        var index = -1

        init {
            // throttleFirst passes the first tap and drops any further taps within one second, so
            // a double tap fires the callback once.
            RxView.clicks(itemView.sales_return_in_item_img_info)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        // The size check skips the callback when the list has shrunk, for example
                        // after clear().
                        if (index < mDataList.size) {
                            mOnClickListener?.onJumpDetail(index, mDataList[index])
                        }
                    }

            // Toggles this card's expansion; notifyItemChanged rebinds the position, so
            // setItemData builds or hides the product views.
            itemView.sales_return_in_item_title_layout.setOnClickListener {
                mDataList[index].isOpen = !mDataList[index].isOpen
                notifyItemChanged(index)
            }

            RxView.clicks(itemView.sales_return_in_item_btn_confirm)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        // Passes the task bean, which holds the quantities, warehouses and batches
                        // edited in its product views.
                        mOnClickListener?.onConfirmItem(index, mDataList[index])
                    }
        }

        /**
         * 设置子item的数据
         * @param position position
         */
        fun setItemData(position: Int) {
            // Records the position here, because the handlers from init and buildProductView read
            // index later.
            index = position

            val mItemData = mDataList[position]
            // When the order is missing, both texts are blanked, so a recycled holder does not
            // keep the previous task's number and name.
            if (mItemData.task?.order != null) {
                itemView.sales_return_in_item_code.text = mItemData.task?.order?.number
                itemView.sales_return_in_item_info.text = mItemData.task?.order?.name
            } else {
                itemView.sales_return_in_item_code.text = ""
                itemView.sales_return_in_item_info.text = ""
            }

            val mLlContainer = itemView.sales_return_in_item_expansion_container

            // Product views are rebuilt on every bind. Views left from the task this holder showed
            // before must be removed first, or they would pile up in the container.
            if (mLlContainer.childCount > 0) {
                mLlContainer.removeAllViews()
            }

            // An open card shows the arrow-up icon, the container and the buttons, and builds one
            // view per child. A closed card hides them all and builds nothing.
            if (mItemData.isOpen) {
                itemView.sales_return_in_item_img_expansion.setImageResource(com.jaltero.procedure.R.mipmap.ic_blue_arrow_up)
                mLlContainer.visibility = View.VISIBLE
                itemView.sales_return_in_item_btn_confirm.visibility = View.VISIBLE
                itemView.sales_return_in_item_title_layout_button_view.visibility = View.VISIBLE
                itemView.sales_return_in_item_button_view.visibility = View.VISIBLE
                mItemData.childsList.forEach {
                    buildProductView(mItemData, it)
                }
            } else {
                itemView.sales_return_in_item_img_expansion.setImageResource(R.mipmap.ic_grey_arrow_down)
                mLlContainer.visibility = View.GONE
                itemView.sales_return_in_item_btn_confirm.visibility = View.GONE
                itemView.sales_return_in_item_title_layout_button_view.visibility = View.GONE
                itemView.sales_return_in_item_button_view.visibility = View.GONE
            }
        }

        /**
         * Redraws the converted totals under both quantity inputs. Which ratios are used depends
         * on two facts: whether mUnitMap has an inventory-equivalent unit for the item, and
         * whether the record has its own unit. Both totals are written even when production.type
         * hides one side.
         */
        fun updateMultiUnit(expansionView: View?, production: Record, qualifiedAmount: BigDecimal, unQualified: BigDecimal) {
            // First case: no inventory-equivalent unit for this item id.
            if (isInventoryUnitEmpty(mUnitMap?.get(production.item.id))) {
                val unitBean = production.unit
                // With no record unit either, there is nothing to convert to, so both totals and
                // their icons are hidden.
                if (isUnitBeanEmpty(unitBean)) {
                    expansionView!!.findViewById<TextView>(R.id.item_sales_return_in_qualified_number_layout_total_num).visibility =
                            View.GONE
                    expansionView.findViewById<ImageView>(R.id.item_sales_return_in_qualified_number_layout_icon).visibility =
                            View.GONE

                    expansionView.findViewById<TextView>(R.id.item_sales_return_in_unqualified_number_layout_total_num).visibility =
                            View.GONE
                    expansionView.findViewById<ImageView>(R.id.item_sales_return_in_unqualified_number_layout_icon).visibility =
                            View.GONE
                } else {
                    expansionView!!.findViewById<TextView>(R.id.item_sales_return_in_qualified_number_layout_total_num).visibility =
                            View.VISIBLE
                    expansionView.findViewById<ImageView>(R.id.item_sales_return_in_qualified_number_layout_icon).visibility =
                            View.VISIBLE

                    expansionView.findViewById<TextView>(R.id.item_sales_return_in_unqualified_number_layout_total_num).visibility =
                            View.VISIBLE
                    expansionView.findViewById<ImageView>(R.id.item_sales_return_in_unqualified_number_layout_icon).visibility =
                            View.VISIBLE
                    // Converts with the record unit's ratios, and the text is suffixed with
                    // production.item.unit.
                    val baseUnitToUnit = unitBean?.baseToUnitRatio
                    val unitToBaseUnit = unitBean?.unitToBaseRatio
                    val qualifiedTotalMulti = toMultiUnit(qualifiedAmount, baseUnitToUnit, unitToBaseUnit)
                    val unQualifiedTotalMulti = toMultiUnit(unQualified, baseUnitToUnit, unitToBaseUnit)
                    expansionView.findViewById<TextView>(R.id.item_sales_return_in_qualified_number_layout_total_num).text = formatDecimal(qualifiedTotalMulti) + production.item.unit
                    expansionView.findViewById<TextView>(R.id.item_sales_return_in_unqualified_number_layout_total_num).text = formatDecimal(unQualifiedTotalMulti) + production.item.unit
                }
            } else {
                // Second case: an inventory-equivalent unit exists, so the totals are always shown
                // in that unit.
                expansionView!!.findViewById<TextView>(R.id.item_sales_return_in_qualified_number_layout_total_num).visibility =
                        View.VISIBLE
                expansionView.findViewById<ImageView>(R.id.item_sales_return_in_qualified_number_layout_icon).visibility =
                        View.VISIBLE

                expansionView.findViewById<TextView>(R.id.item_sales_return_in_unqualified_number_layout_total_num).visibility =
                        View.VISIBLE
                expansionView.findViewById<ImageView>(R.id.item_sales_return_in_unqualified_number_layout_icon).visibility =
                        View.VISIBLE
                // The !! relies on the map entry and its inventoryEquivalent both being non-null
                // whenever isInventoryUnitEmpty returned false; otherwise this throws.
                val inventoryEquivalent = mUnitMap?.get(production.item.id)!!.inventoryEquivalent
                val invEquUnit = inventoryEquivalent!!.unitName
                val unitBean = production.unit
                if (isUnitBeanEmpty(unitBean)) {
                    // With no record unit, only the inventory-equivalent unit's own ratios are
                    // passed.
                    val qualifiedTotalMulti = toMultiUnit(qualifiedAmount, inventoryEquivalent.unitToBaseRatio, inventoryEquivalent.baseToUnitRatio)
                    val unQualifiedTotalMulti = toMultiUnit(unQualified, inventoryEquivalent.unitToBaseRatio, inventoryEquivalent.baseToUnitRatio)
                    expansionView.findViewById<TextView>(R.id.item_sales_return_in_qualified_number_layout_total_num).text = formatDecimal(qualifiedTotalMulti) + invEquUnit
                    expansionView.findViewById<TextView>(R.id.item_sales_return_in_unqualified_number_layout_total_num).text = formatDecimal(unQualifiedTotalMulti) + invEquUnit
                } else {
                    // Chains the record unit through the base unit into the inventory-equivalent
                    // unit. For example, a baseToUnitRatio of 12 times an inventory
                    // unitToBaseRatio of 0.5 gives 6. If unitBean is null the chained ratios stay
                    // null.
                    val unitToInvEqua = unitBean?.baseToUnitRatio?.multiply(inventoryEquivalent.unitToBaseRatio)
                    val invEquaToUnit = unitBean?.unitToBaseRatio?.multiply(inventoryEquivalent.baseToUnitRatio)
                    val qualifiedTotalMulti = toMultiUnit(qualifiedAmount, unitToInvEqua, invEquaToUnit)
                    val unQualifiedTotalMulti = toMultiUnit(unQualified, unitToInvEqua, invEquaToUnit)
                    expansionView.findViewById<TextView>(R.id.item_sales_return_in_qualified_number_layout_total_num).text = formatDecimal(qualifiedTotalMulti) + invEquUnit
                    expansionView.findViewById<TextView>(R.id.item_sales_return_in_unqualified_number_layout_total_num).text = formatDecimal(unQualifiedTotalMulti) + invEquUnit
                }
            }
        }

        /**
         * 构建子商品View
         * @param itemData 单据数据
         * @param childData 商品数据
         */
        private fun buildProductView(itemData: CustomTaskBean<Record>, childData: TaskChildBean<Record>) {
            // A child without soreData gets no view at all.
            val production = childData.soreData ?: return
            val inflater = LayoutInflater.from(context)
            // Inflated with no parent and appended to the card's container at the end of this
            // method.
            val expansionView = inflater.inflate(R.layout.item_stock_task_sales_return_in_expansion, null)

            // Each of the four picker rows stores its own TextView in mSelectedView before calling
            // the listener. The answering update call therefore writes into the row tapped last.
            // The callback gets the holder's current index and the childIndex set in setListData.
            RxView.clicks(expansionView.findViewById<RelativeLayout>(R.id.item_sales_return_in_qualified_depository_layout))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        mOnClickListener?.let {
                            mSelectedView = expansionView.findViewById(R.id.item_sales_return_in_qualified_depository_name)
                            it.onSelectWarehouse(index, childData.childIndex, true)
                        }
                    }

            RxView.clicks(expansionView.findViewById<RelativeLayout>(R.id.item_sales_return_in_qualified_batch_layout))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        mOnClickListener?.let {
                            mSelectedView = expansionView.findViewById(R.id.item_sales_return_in_qualified_batch_rule)
                            // Batch picking requires task.batchId; without it the tap does
                            // nothing.
                            itemData.task?.batchId?.let { batchId -> it.onSelectBatch(index, childData.childIndex, batchId, true) }
                        }
                    }

            // Unqualified warehouse picker; it works like the qualified one but with isQualified
            // false.
            RxView.clicks(expansionView.findViewById<RelativeLayout>(R.id.item_sales_return_in_unqualified_depository_layout))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        mOnClickListener?.let {
                            mSelectedView = expansionView.findViewById(R.id.item_sales_return_in_unqualified_depository_name)
                            it.onSelectWarehouse(index, childData.childIndex, false)
                        }
                    }

            // Unqualified batch picker, under the same batchId rule as the qualified one.
            RxView.clicks(expansionView.findViewById<RelativeLayout>(R.id.item_sales_return_in_unqualified_batch_layout))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        mOnClickListener?.let {
                            mSelectedView = expansionView.findViewById(R.id.item_sales_return_in_unqualified_batch_rule)
                            itemData.task?.batchId?.let { batchId -> it.onSelectBatch(index, childData.childIndex, batchId, false) }
                        }
                    }

            RxView.clicks(expansionView.findViewById<ImageView>(R.id.item_sales_return_in_expansion_img))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        // Passes an empty string when the item has no image URL.
                        mOnClickListener?.onClickProductImage(production.item.imageUrl ?: "")
                    }

            // Qualified input handler; it caps the value at the record's total quantity, and
            // production.quantity must be non-null here.
            expansionView.findViewById<NumberLayout>(R.id.item_sales_return_in_qualified_number_layout).setOnNumberChangedListener(object : NumberLayout.OnNumberChangedListener {
                override fun onNumberChanged(value: Double) {
                    val maxValue = production.quantity!!
                    // Over the cap, the input is reset to the total. For example, with a quantity
                    // of 5, typing 7 shows the toast and sets the number to 5.
                    if (value > maxValue.toDouble()) {
                        // 合格品入库数量超过总数量
                        ToastUtil.show(context, "合格品入库数量不能超过总数量")
                        val qualifiedNumberLayout = expansionView.findViewById<NumberLayout>(R.id.item_sales_return_in_qualified_number_layout)
                        qualifiedNumberLayout.setNumber(maxValue.toDouble())
                    } else {
                        // 存到对应Bean里
                        childData.qualifiedQuantity = BigDecimal.valueOf(value)

                        // 改变总计
                        val qualified: BigDecimal = childData.qualifiedQuantity!!
                        // An unqualified amount never entered counts as 0 in the total.
                        val unQualified: BigDecimal = if (childData.unQualifiedQuantity != null) childData.unQualifiedQuantity!! else BigDecimal.ZERO
                        updateMultiUnit(expansionView, production, qualified, unQualified)
                    }
                }
            })

            // Unqualified input handler, capped against the same total quantity as the qualified
            // one.
            expansionView.findViewById<NumberLayout>(R.id.item_sales_return_in_unqualified_number_layout).setOnNumberChangedListener(object : NumberLayout.OnNumberChangedListener {
                override fun onNumberChanged(value: Double) {
                    val maxValue = production.quantity!!
                    if (value > maxValue.toDouble()) {
                        // 次品入库数量超过总数量
                        ToastUtil.show(context, "次品入库数量不能超过总数量")
                        val unqualifiedNumberLayout = expansionView.findViewById<NumberLayout>(R.id.item_sales_return_in_unqualified_number_layout)
                        unqualifiedNumberLayout.setNumber(maxValue.toDouble())
                    } else {
                        childData.unQualifiedQuantity = BigDecimal.valueOf(value)

                        // 改变总计
                        val qualified: BigDecimal = if (childData.qualifiedQuantity != null) childData.qualifiedQuantity!! else if (production.quantity != null) production.quantity!! else BigDecimal.ZERO
                        val unQualified: BigDecimal = if (childData.unQualifiedQuantity != null) childData.unQualifiedQuantity!! else BigDecimal.ZERO
                        updateMultiUnit(expansionView, production, qualified, unQualified)
                    }
                }
            })

            expansionView.findViewById<TextView>(R.id.item_sales_return_in_expansion_code).text = production.item.code
            expansionView.findViewById<TextView>(R.id.item_sales_return_in_expansion_title).text = production.item.name

            // The attribute tag shows the formatted attributes. INVISIBLE keeps the tag's space in
            // the layout when there are none.
            val attrList = AppConstants.formatAttributes(production.item.attributes)

            if (attrList.isEmpty()) {
                expansionView.findViewById<TextView>(R.id.item_sales_return_in_expansion_tag).visibility = View.INVISIBLE
            } else {
                val tvTag = expansionView.findViewById<TextView>(R.id.item_sales_return_in_expansion_tag)
                tvTag.visibility = View.VISIBLE
                tvTag.text = attrList
            }

            // The product image appears only when the system config enables images. Without a URL
            // it shows the placeholder; with one, Picasso loads a thumbnail URL from ImageUtil and
            // shows the placeholder until it arrives.
            if (SystemConfigHelper.showImageUrl) {
                val imageView = expansionView.findViewById<ImageView>(R.id.item_sales_return_in_expansion_img)
                imageView.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(production.item.imageUrl)) {
                    val imageUrlThumbnail = ImageUtil.getQiniuThumbnail(production.item.imageUrl)
                    Picasso.with(context).load(imageUrlThumbnail).placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small).into(imageView)
                } else {
                    imageView.setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                }
            } else {
                expansionView.findViewById<ImageView>(R.id.item_sales_return_in_expansion_img).visibility = View.GONE
            }


            // Initial amounts before any edit. For example, with a quantity of 10 and nothing
            // entered, qualified is 10 and unqualified is 0.
            val qualified: BigDecimal = if (childData.qualifiedQuantity != null) childData.qualifiedQuantity!! else if (production.quantity != null) production.quantity!! else BigDecimal.ZERO
            val unQualified: BigDecimal = if (childData.unQualifiedQuantity != null) childData.unQualifiedQuantity!! else BigDecimal.ZERO
            // The unit label prefers the record unit's name and falls back to the item's unit.
            val unit: String? = production.unit?.unitName ?: production.item.unit
            expansionView.findViewById<TextView>(R.id.item_sales_return_in_qualified_number_layout_unit).text = unit
            expansionView.findViewById<TextView>(R.id.item_sales_return_in_unqualified_number_layout_unit).text = unit

            updateMultiUnit(expansionView, production, qualified, unQualified)

            val qualifiedLayout = expansionView.findViewById<LinearLayout>(R.id.item_sales_return_in_qualified_layout)
            val unQualifiedLayout = expansionView.findViewById<LinearLayout>(R.id.item_sales_return_in_unqualified_layout)

            // production.type 0 shows only the qualified input, and any other value shows only the
            // unqualified input. Each input is seeded with its initial amount.
            if (production.type == 0) {
                qualifiedLayout.visibility = View.VISIBLE
                unQualifiedLayout.visibility = View.GONE

                val qualifiedNumberLayout = expansionView.findViewById<NumberLayout>(R.id.item_sales_return_in_qualified_number_layout)
                qualifiedNumberLayout.setNumber(qualified.toDouble())
            } else {
                qualifiedLayout.visibility = View.GONE
                unQualifiedLayout.visibility = View.VISIBLE

                val unqualifiedNumberLayout = expansionView.findViewById<NumberLayout>(R.id.item_sales_return_in_unqualified_number_layout)
                unqualifiedNumberLayout.setNumber(unQualified.toDouble())
            }

            // A side with no chosen warehouse falls back to the item's default warehouse.
            val currentQualifiedWarehouse = if (childData.qualifiedWarehouse != null) childData.qualifiedWarehouse else production.item.defaultWarehouse
            val currentUnQualifiedWarehouse = if (childData.unQualifiedWarehouse != null) childData.unQualifiedWarehouse else production.item.defaultWarehouse

            val qualifiedDepositoryName = expansionView.findViewById<TextView>(R.id.item_sales_return_in_qualified_depository_name)
            if (currentQualifiedWarehouse != null) {
                val qualifiedWarehouseLocation = currentQualifiedWarehouse.selectedWarehouseLocation
                if (qualifiedWarehouseLocation != null) {
                    qualifiedDepositoryName.text = currentQualifiedWarehouse.name + "|" + qualifiedWarehouseLocation.name
                } else {
                    qualifiedDepositoryName.text = currentQualifiedWarehouse.name
                }
            } else {
                // Placeholder text when there is neither a chosen nor a default warehouse.
                qualifiedDepositoryName.text = "无"
            }

            val unqualifiedDepositoryName = expansionView.findViewById<TextView>(R.id.item_sales_return_in_unqualified_depository_name)
            if (currentUnQualifiedWarehouse != null) {
                // This row shows the warehouse name only, without a location.
                unqualifiedDepositoryName.text = currentUnQualifiedWarehouse.name
            } else {
                unqualifiedDepositoryName.text = "无"
            }

            // Both warehouse rows and their divider lines are always visible.
            expansionView.findViewById<View>(R.id.item_sales_return_in_qualified_depository_line).visibility = View.VISIBLE
            expansionView.findViewById<RelativeLayout>(R.id.item_sales_return_in_qualified_depository_layout).visibility = View.VISIBLE
            expansionView.findViewById<View>(R.id.item_sales_return_in_unqualified_depository_line).visibility = View.VISIBLE
            expansionView.findViewById<RelativeLayout>(R.id.item_sales_return_in_unqualified_depository_layout).visibility = View.VISIBLE
            // The batch rows appear only when both inventory batches and customized batch numbers
            // are enabled in the system config. Each row shows the stored batch number, or empty
            // text when there is none.
            if (SystemConfigHelper.useInventoryBatch && SystemConfigHelper.customerizedBatchNumber) {
                expansionView.findViewById<View>(R.id.item_sales_return_in_qualified_batch_line).visibility = View.VISIBLE
                expansionView.findViewById<RelativeLayout>(R.id.item_sales_return_in_qualified_batch_layout).visibility = View.VISIBLE
                expansionView.findViewById<View>(R.id.item_sales_return_in_unqualified_batch_line).visibility = View.VISIBLE
                expansionView.findViewById<RelativeLayout>(R.id.item_sales_return_in_unqualified_batch_layout).visibility = View.VISIBLE

                val qualifiedBatch = childData.qualifiedBatch
                val unQualifiedBatch = childData.unQualifiedBatch

                val tvQualifiedBatchRule = expansionView.findViewById<TextView>(R.id.item_sales_return_in_qualified_batch_rule)
                if (qualifiedBatch != null) {
                    tvQualifiedBatchRule.text = qualifiedBatch.stockBatchItem.number
                } else {
                    tvQualifiedBatchRule.text = ""
                }

                val tvUnqualifiedBatchRule = expansionView.findViewById<TextView>(R.id.item_sales_return_in_unqualified_batch_rule)
                if (unQualifiedBatch != null) {
                    tvUnqualifiedBatchRule.text = unQualifiedBatch.stockBatchItem.number
                } else {
                    tvUnqualifiedBatchRule.text = ""
                }
            } else {
                expansionView.findViewById<View>(R.id.item_sales_return_in_qualified_batch_line).visibility = View.GONE
                expansionView.findViewById<RelativeLayout>(R.id.item_sales_return_in_qualified_batch_layout).visibility = View.GONE
                expansionView.findViewById<View>(R.id.item_sales_return_in_unqualified_batch_line).visibility = View.GONE
                expansionView.findViewById<RelativeLayout>(R.id.item_sales_return_in_unqualified_batch_layout).visibility = View.GONE
            }

            // Adds the finished product view to the container that setItemData emptied before this
            // bind.
            itemView.sales_return_in_item_expansion_container.addView(expansionView)
        }
    }

    /**
     * Host callbacks. taskIndex is an adapter position and productIndex a childIndex. The host
     * answers onSelectWarehouse and onSelectBatch by calling updateSelectedWarehouse or
     * updateSelectedBatch with the same indices and flag.
     */
    interface OnSalesReturnInItemClickEventListener {
        fun onConfirmItem(position: Int, value: CustomTaskBean<Record>)
        fun onClickProductImage(url: String)
        fun onJumpDetail(position: Int, value: CustomTaskBean<Record>)
        fun onSelectWarehouse(taskIndex: Int, productIndex: Int, isQualified: Boolean)
        fun onSelectBatch(taskIndex: Int, productIndex: Int, batchId: Long, isQualified: Boolean)
    }
}

/*
 * Drives a RecyclerView list of sales-out tasks. Each row shows one task's order number and name,
 * and when the row is expanded it shows one product view per child item with its quantity,
 * warehouse, stock and batch. The rows share the task list, a unit map keyed by item id, and the
 * label the user last tapped. Warehouse and batch taps go out to the listener with the task and
 * child indices; the host then calls updateSelectedWarehouse or updateSelectedBatch with those
 * indices. A warehouse change clears the batch and stock, fetches stock for the new warehouse, and
 * redraws the list when the fetch succeeds.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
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
import com.jaltero.formatDecimal
import com.jaltero.toMultiUnit
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.ItemFetchInventoryInfo
import com.jaltero.bean.Warehouse
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.TaskChildBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.utils.isInventoryUnitEmpty
import com.jaltero.modules.inventory.utils.isUnitBeanEmpty
import com.jaltero.newcorepro.R
import com.jaltero.util.ImageUtil
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.NumberLayout
import com.squareup.picasso.Picasso

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * Every row uses the same view type. A row's product views are built again on each bind from the
 * task's child list.
 */
class SalesOutAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each task's index and isOpen flag, and each child's childIndex, are set again by
     * setListData. The listener callbacks send these indices back.
     */
    var mDataList: MutableList<CustomTaskBean<Record>> = ArrayList()
    var mOnClickListener: OnSalesOutItemClickEventListener? = null
    /**
     * Maps an item id to its unit data. When an item has a non-empty inventory unit here,
     * quantities and stock are shown in that unit rather than the item's own unit.
     */
    private var mUnitMap: LinkedHashMap<String, UnitMapBean>? = null
    /**
     * Holds the warehouse-name or batch label of the product the user last tapped.
     * updateSelectedBatch writes to it directly, so the new batch number shows without a rebind.
     */
    private var mSelectedView: TextView? = null

    /**
     * A null list is ignored and the unit map is kept. Otherwise the items are appended to the
     * current list, and the whole list is numbered again. Only task 0 is expanded, so any task the
     * user had opened before this call is collapsed again.
     */
    fun setListData(list: List<CustomTaskBean<Record>>?, unitMap: LinkedHashMap<String, UnitMapBean>?) {
        if (list == null) {
            return
        } else {
            mDataList.addAll(list)
            mUnitMap = unitMap
            mDataList.forEachIndexed { index, customTaskBean ->
                customTaskBean.index = index
                customTaskBean.isOpen = index == 0
                customTaskBean.childsList.forEachIndexed { i, bean ->
                    bean.childIndex = i
                }
            }
            notifyDataSetChanged()
        }
    }

    /**
     * The indices are the ones sent by onSelectBatch. The batch is stored only when both indices
     * are in range. No notify is called, because the label is changed in place below.
     */
    fun updateSelectedBatch(taskIndex: Int, productIndex: Int, selectedBatch: CustomStockBatchItem) {
        if (taskIndex < mDataList.size && productIndex < mDataList[taskIndex].childsList.size) {
            mDataList[taskIndex].childsList[productIndex].qualifiedBatch = selectedBatch
        }
        mSelectedView?.text = selectedBatch.stockBatchItem.number
    }

    /**
     * The batch and the stock both belong to the old warehouse, so they are cleared. The rebind
     * then shows zero stock in red until the new stock arrives.
     */
    fun updateSelectedWarehouse(taskIndex: Int, productIndex: Int, selectedWarehouse: Warehouse) {
        if (taskIndex < mDataList.size && productIndex < mDataList[taskIndex].childsList.size) {
            mDataList[taskIndex].childsList[productIndex].qualifiedWarehouse = selectedWarehouse
            mDataList[taskIndex].childsList[productIndex].qualifiedBatch = null
            mDataList[taskIndex].childsList[productIndex].itemQualifiedInventory = null
            // When a child's stock is null, binding it also starts a stock request (see
            // buildProductView), so this rebind starts a fetch too.
            notifyDataSetChanged()
        }

        // Fetches stock for the new warehouse. The warehouse id must be non-null.
        getItemInventoryInfo(mDataList[taskIndex].childsList[productIndex], selectedWarehouse.id!!)

    }

    /**
     * Does not notify the RecyclerView. The caller must notify it, or call setListData next, which
     * does.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Every holder is an ItemViewHolder, because onCreateViewHolder creates only that type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).setItemData(position)
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(parent)

    /**
     * The click handlers are attached once in init. They read index when the click happens, so a
     * recycled holder acts on the task it was last bound to.
     */
    inner class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_stocktask_salesout, parent, false)) {

        // Stays -1 until the first bind. Each bind then sets it to the adapter position.
        var index: Int = -1

        // throttleFirst lets the first tap through and drops any further taps for one second. The
        // title layout uses a plain listener and has no throttle.
        init {
            RxView.clicks(itemView.findViewById<ImageView>(R.id.sales_out_item_img_info)).
                    throttleFirst(1, TimeUnit.SECONDS).
                    subscribe(ImageInfoClick());
            itemView.findViewById<RelativeLayout>(R.id.sales_out_item_title_layout).setOnClickListener (TitleLayoutClick())
            RxView.clicks(itemView.findViewById<TextView>(R.id.sales_out_item_btn_layout_confirm)).
                    throttleFirst(1, TimeUnit.SECONDS).
                    subscribe(ConfirmClick());
            RxView.clicks(itemView.findViewById<TextView>(R.id.sales_out_item_btn_layout_delete)).
                    throttleFirst(1, TimeUnit.SECONDS).
                    subscribe(DeleteClick())
        }

        // Fills the header from the task's order, or blanks it when there is no order. It then
        // clears the product container and, only when the task is open, rebuilds one view per
        // child.
        fun setItemData(position: Int) {
            index = position
            val itemData = mDataList[position]
            val task = itemData.task
            val order = task?.order
            if (order != null) {
                itemView.findViewById<TextView>(R.id.sales_out_item_code).text = order.number
                itemView.findViewById<TextView>(R.id.sales_out_item_info).text = order.name
            } else {
                itemView.findViewById<TextView>(R.id.sales_out_item_code).text = ""
                itemView.findViewById<TextView>(R.id.sales_out_item_info).text = ""
            }
            // The confirm button shows one of two fixed labels, chosen by the
            // orderInventoryConfirm setting.
            if (SystemConfigHelper.orderInventoryConfirm) {
                itemView.findViewById<TextView>(R.id.sales_out_item_btn_layout_confirm).text = "扫码出库"
            } else {
                itemView.findViewById<TextView>(R.id.sales_out_item_btn_layout_confirm).text = "确认出库"
            }


            val layout = itemView.findViewById<LinearLayout>(R.id.sales_out_item_expansion_container)

            // Holders are recycled and product views are appended on each bind. Without this step,
            // a row would pile up views from earlier tasks.
            if (layout.getChildCount() > 0) {
                itemView.findViewById<LinearLayout>(R.id.sales_out_item_expansion_container).removeAllViews()
            }

            // A task with no children returns here and leaves the container empty.
            if (itemData.childsList.isEmpty()) {
                return
            } else {
                // An open task shows the container, the button bar and both dividers, with an up
                // arrow. A closed task hides all of them and shows a down arrow.
                if (itemData.isOpen) {
                    itemView.findViewById<ImageView>(R.id.sales_out_item_img_expansion)
                            .setImageResource(com.jaltero.procedure.R.mipmap.ic_blue_arrow_up)
                    itemView.findViewById<LinearLayout>(R.id.sales_out_item_expansion_container).visibility = View.VISIBLE
                    itemView.findViewById<RelativeLayout>(R.id.sales_out_item_btn_layout).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.sales_out_item_button_view).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.sales_out_item_title_layout_button_view).visibility = View.VISIBLE
                    itemData.childsList.forEach {
                        buildProductView(itemData, it)
                    }
                }
                else {
                    itemView.findViewById<ImageView>(R.id.sales_out_item_img_expansion)
                            .setImageResource(R.mipmap.ic_grey_arrow_down)
                    itemView.findViewById<LinearLayout>(R.id.sales_out_item_expansion_container).visibility = View.GONE
                    itemView.findViewById<RelativeLayout>(R.id.sales_out_item_btn_layout).visibility = View.GONE
                    itemView.findViewById<View>(R.id.sales_out_item_button_view).visibility = View.GONE
                    itemView.findViewById<View>(R.id.sales_out_item_title_layout_button_view).visibility = View.GONE
                }
            }
        }

        // Inflates a new product view for one child and attaches its click and quantity handlers.
        // A child whose soreData is null gets no view, but its childIndex still counts in the
        // numbering.
        private fun buildProductView(itemData: CustomTaskBean<Record>, childData: TaskChildBean<Record>) {
            val soreData = childData.soreData
            if ( soreData != null) {

                // Inflated with no parent and added to the task's container at the end of this
                // method.
                val expansionView = LayoutInflater.from(context).inflate(R.layout.item_stocktask_salesout_expansion, null)

                RxView.clicks(expansionView.findViewById<RelativeLayout>(R.id.item_salesout_depository_layout)).
                        throttleFirst(1, TimeUnit.SECONDS).
                        subscribe {
                            // The label is saved before the callback, so the later update from the
                            // host writes to this product's view.
                            if (mOnClickListener != null) {
                                mSelectedView = expansionView.findViewById(R.id.item_salesout_depository_name)
                                mOnClickListener?.onSelectWarehouse(index,childData.childIndex)
                            }
                        }

                RxView.clicks(expansionView.findViewById<RelativeLayout>(R.id.item_salesout_batch_layout)).
                        throttleFirst(1, TimeUnit.SECONDS).
                        subscribe {
                            if (mOnClickListener != null) {
                                mSelectedView = expansionView.findViewById(R.id.item_salesout_batch_rule)
                                // Uses the chosen warehouse, else the item's default, which is the
                                // same rule used for display below. A task without batchId ignores
                                // the tap; the item's rootItemId must be non-null.
                                val warehouse = if (childData.qualifiedWarehouse != null) childData.qualifiedWarehouse else soreData.item.defaultWarehouse
                                itemData.task?.batchId?.let { batchId -> mOnClickListener?.onSelectBatch(index, childData.childIndex, batchId, soreData.item.rootItemId!!, warehouse?.id) }
                            }
                        }
                RxView.clicks(expansionView.findViewById<ImageView>(R.id.item_salesout_expansion_img)).
                        throttleFirst(1, TimeUnit.SECONDS).
                        subscribe(ExpansionImageClick(soreData))

                // A value above the record's quantity shows a toast and resets the field to that
                // quantity; any other value is stored as qualifiedQuantity. Example: with a
                // quantity of 10, entering 12 resets the field to 10, and entering 7 stores 7. The
                // record's quantity must be non-null.
                expansionView.findViewById<NumberLayout>(R.id.item_salesout_number_layout).setOnNumberChangedListener { d: Double ->
                    if (d > soreData.quantity!!.toDouble()) {
                        ToastUtil.show(context, "出库数量不能超过总数量")
                        expansionView.findViewById<NumberLayout>(R.id.item_salesout_number_layout).setNumber(soreData.quantity!!.toDouble())
                    } else {
                        childData.qualifiedQuantity = BigDecimal.valueOf(d)
                        updateMultiUnit(expansionView, soreData, childData.qualifiedQuantity!!)
                    }
                }


                expansionView.findViewById<TextView>(R.id.item_salesout_expansion_code).text = soreData.item.code
                expansionView.findViewById<TextView>(R.id.item_salesout_expansion_title).text = soreData.item.name
                // Empty attributes make the tag INVISIBLE, which keeps its space in the layout,
                // rather than GONE.
                var attributes = AppConstants.formatAttributes(soreData.item.attributes)
                if (attributes.isEmpty()) {
                    expansionView.findViewById<TextView>(R.id.item_salesout_expansion_tag).visibility = View.INVISIBLE
                } else {
                    expansionView.findViewById<TextView>(R.id.item_salesout_expansion_tag).visibility = View.VISIBLE
                    expansionView.findViewById<TextView>(R.id.item_salesout_expansion_tag).text = attributes
                }

                // When showImageUrl is on, the image is loaded as a thumbnail, or the placeholder
                // is shown when there is no URL. When it is off, the image view is removed from
                // the layout.
                if (SystemConfigHelper.showImageUrl) {
                    expansionView.findViewById<ImageView>(R.id.item_salesout_expansion_img).visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(soreData.item.imageUrl)) {
                        var imgUrl = ImageUtil.getQiniuThumbnail(soreData.item.imageUrl)
                        Picasso.with(context).load(imgUrl)
                                .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                                .into(expansionView.findViewById<ImageView>(R.id.item_salesout_expansion_img))
                    } else {
                        expansionView.findViewById<ImageView>(R.id.item_salesout_expansion_img).setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                    }
                } else {
                    expansionView.findViewById<ImageView>(R.id.item_salesout_expansion_img).visibility = View.GONE
                }

                // Uses the quantity the user entered, else the record's quantity, else zero.
                // Example: a record of 5 that has not been edited shows 5.
                val qualifiedQuantity = if (childData.qualifiedQuantity != null) childData.qualifiedQuantity else soreData.quantity ?: BigDecimal.ZERO
                expansionView.findViewById<NumberLayout>(R.id.item_salesout_number_layout).setNumber(qualifiedQuantity!!.toDouble())
                expansionView.findViewById<RelativeLayout>(R.id.item_salesout_depository_layout).isEnabled = true
                expansionView.findViewById<View>(R.id.item_salesout_depository_layout_line).visibility = View.VISIBLE
                expansionView.findViewById<RelativeLayout>(R.id.item_salesout_depository_layout).visibility = View.VISIBLE
                // Same rule as the batch tap handler: the warehouse the user chose, else the
                // item's default warehouse. With neither, the name shows a fixed placeholder and
                // the stock is blank.
                val warehouse = if (childData.qualifiedWarehouse != null) childData.qualifiedWarehouse else soreData.item.defaultWarehouse
                if (warehouse != null) {
                    var unitName = soreData.item.unit
                    // The stock unit name changes to the inventory unit when the unit map has a
                    // non-empty entry for this item.
                    if (!isInventoryUnitEmpty(mUnitMap?.get(soreData.item.id))) {
                        unitName = mUnitMap?.get(soreData.item.id)?.inventoryEquivalent?.unitName
                    }
                    expansionView.findViewById<TextView>(R.id.item_salesout_depository_name).text = warehouse.name
                    // When the stock is not known yet, this shows zero and a warning in red, then
                    // fetches. A successful fetch with data rebinds the list, and this branch is
                    // skipped next time. A null result does not trigger a redraw, and a failed
                    // fetch only shows a toast.
                    if (childData.itemQualifiedInventory == null) {
                        expansionView.findViewById<TextView>(R.id.item_salesout_depository_product_number).text = "0" + unitName + " 库存数量不足"
                        expansionView.findViewById<TextView>(R.id.item_salesout_depository_product_number).setTextColor(ContextCompat.getColor(context, com.jaltero.inventory.R.color.text_red))

                        getItemInventoryInfo(childData, warehouse.id!!)
                    } else {
                        // Known stock is drawn in a fixed ARGB colour, which undoes the red from
                        // the branch above on a recycled view.
                        expansionView.findViewById<TextView>(R.id.item_salesout_depository_product_number).setTextColor(0xFF999999.toInt())
                        var qualified_quantity = childData.itemQualifiedInventory!!.qualified_quantity

                        if (!isInventoryUnitEmpty(mUnitMap?.get(soreData.item.id))) {
                            // Stock is converted with the inventory unit's ratios only when the
                            // item has an inventory unit entry. The map entry and its ratios must
                            // be non-null.
                            qualified_quantity = toMultiUnit(qualified_quantity, mUnitMap?.get(soreData.item.id)!!.inventoryEquivalent!!.unitToBaseRatio, mUnitMap?.get(soreData.item.id)!!.inventoryEquivalent!!.baseToUnitRatio)!!
                        }
                        expansionView.findViewById<TextView>(R.id.item_salesout_depository_product_number).text = formatDecimal(qualified_quantity) + unitName
                    }
                } else {
                    expansionView.findViewById<TextView>(R.id.item_salesout_depository_product_number).text = ""
                    expansionView.findViewById<TextView>(R.id.item_salesout_depository_name).text = "无"
                }

                // The unit next to the quantity field is the record's unit name, else the item's
                // unit.
                expansionView.findViewById<TextView>(R.id.item_salesout_numberlayout_unit).text = soreData.unit?.unitName ?: soreData.item.unit
                updateMultiUnit(expansionView, soreData, qualifiedQuantity)
                // With inventory batches turned off, the batch row and its divider are removed.
                // With them on, the row shows the chosen batch number, or a fixed default label
                // when no batch is chosen.
                if (!SystemConfigHelper.useInventoryBatch) {
                    expansionView.findViewById<View>(R.id.item_salesout_batch_layout_line).visibility = View.GONE
                    expansionView.findViewById<RelativeLayout>(R.id.item_salesout_batch_layout).visibility = View.GONE
                } else {
                    expansionView.findViewById<View>(R.id.item_salesout_batch_layout_line).visibility = View.VISIBLE
                    expansionView.findViewById<RelativeLayout>(R.id.item_salesout_batch_layout).visibility = View.VISIBLE
                    val batch = if (childData.qualifiedBatch != null) childData.qualifiedBatch else null
                    if (batch != null) {
                        val batchRule = batch.stockBatchItem.number
                        expansionView.findViewById<TextView>(R.id.item_salesout_batch_rule).text = "$batchRule"
                    } else {
                        expansionView.findViewById<TextView>(R.id.item_salesout_batch_rule).text = "先进先出"
                    }
                }

                // Appended in child-list order, so the product views appear in the same order as
                // childsList.
                itemView.findViewById<LinearLayout>(R.id.sales_out_item_expansion_container).addView(expansionView)
            }
        }



        // Sends the task at the holder's current index to onJumpDetail.
        inner class ImageInfoClick : Consumer<Any> {
            override fun accept(t: Any) {
                mOnClickListener?.onJumpDetail(index, mDataList[index])
            }
        }

        inner class ConfirmClick : Consumer<Any> {
            override fun accept(t: Any) {
                if (mOnClickListener != null) {
                    mOnClickListener?.onConfirmItem(index, mDataList[index])
                }
            }
        }

        inner class DeleteClick : Consumer<Any> {
            override fun accept(t: Any) {
                if (mOnClickListener != null) {
                    // The task and its batchId must be non-null, or this handler throws.
                    mOnClickListener?.onDeleteItem(mDataList[index]!!.task!!.batchId!!)
                }
            }
        }

        // Flips isOpen and rebinds only this row. The rebind either builds the product views or
        // hides the container.
        inner class TitleLayoutClick : View.OnClickListener {
            override fun onClick(p0: View?) {
                val itemData = mDataList[index]
                itemData.isOpen = !itemData.isOpen
                mDataList[index] = itemData
                notifyItemChanged(index)
            }
        }

        // Shows the entered quantity converted into the item's base or inventory unit.
        fun updateMultiUnit(expansionView: View, production: Record, quantity: BigDecimal) {
            // Without an inventory unit entry, the converted total is hidden when the record has
            // no unit. When it has one, the total is converted with the record's unit ratios and
            // labelled with the item's unit. With an inventory entry, the total is always shown
            // and labelled with the inventory unit name.
            if (isInventoryUnitEmpty(mUnitMap?.get(production.item.id))) {
                if (isUnitBeanEmpty(production.unit)) {
                    expansionView.findViewById<ImageView>(R.id.item_salesout_numberlayout_icon).visibility = View.GONE
                    expansionView.findViewById<TextView>(R.id.item_salesout_numberlayout_totalnum).visibility = View.GONE
                } else {
                    expansionView.findViewById<ImageView>(R.id.item_salesout_numberlayout_icon).visibility = View.VISIBLE
                    expansionView.findViewById<TextView>(R.id.item_salesout_numberlayout_totalnum).visibility = View.VISIBLE
                    val num = toMultiUnit(quantity,
                            production.unit?.baseToUnitRatio,
                            production.unit?.unitToBaseRatio)
                    expansionView.findViewById<TextView>(R.id.item_salesout_numberlayout_totalnum).text = formatDecimal(num) + production.item.unit
                }
            } else {
                expansionView.findViewById<ImageView>(R.id.item_salesout_numberlayout_icon).visibility = View.VISIBLE
                expansionView.findViewById<TextView>(R.id.item_salesout_numberlayout_totalnum).visibility = View.VISIBLE
                val unitMapBean = mUnitMap!![production.item.id]!!
                val unitName = unitMapBean.inventoryEquivalent!!.unitName
                if (isUnitBeanEmpty(production.unit)) {
                    val num = toMultiUnit(quantity,
                            unitMapBean.inventoryEquivalent!!.unitToBaseRatio,
                            unitMapBean.inventoryEquivalent!!.baseToUnitRatio)
                    expansionView.findViewById<TextView>(R.id.item_salesout_numberlayout_totalnum).text = formatDecimal(num) + unitName
                } else {
                    // Combines the record's unit with the inventory unit by multiplying their
                    // ratios. Example: a record baseToUnitRatio of 12 and an inventory
                    // unitToBaseRatio of 0.5 give 6 as the first ratio.
                    val unitMulti = production.unit?.baseToUnitRatio?.multiply(unitMapBean.inventoryEquivalent!!.unitToBaseRatio)
                    val baseMulti = production.unit?.unitToBaseRatio?.multiply(unitMapBean.inventoryEquivalent!!.baseToUnitRatio)
                    val num = toMultiUnit(quantity, unitMulti, baseMulti)
                    expansionView.findViewById<TextView>(R.id.item_salesout_numberlayout_totalnum).text = formatDecimal(num) + unitName
                }
            }
        }

        // Passes the record's image URL to onClickProductImage. The item's imageUrl must be
        // non-null.
        inner class ExpansionImageClick(private val record: Record?) : Consumer<Any> {
            override fun accept(t: Any) {
                if (mOnClickListener != null && record != null) {
                    mOnClickListener?.onClickProductImage(record.item.imageUrl!!)
                }
            }

        }
    }

    /**
     * Requests stock for the item's rootItemId in the given warehouse. RxSchedulers.io_main
     * delivers the result back to the UI thread. The subscription is not kept, so it cannot be
     * cancelled.
     */
    fun getItemInventoryInfo(taskChild: TaskChildBean<Record>, warehouseId: Long) {
        val soreData = taskChild.soreData
        val itemId = soreData?.item?.rootItemId
        ApiManager.getApiService(context)
                .getItemFetchInventoryInfo(itemId, warehouseId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<ItemFetchInventoryInfo>() {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onFailed(code: Int, msg: String) {
                        ToastUtil.show(context, msg)
                    }

                    // The result is stored even when it is null, but the list is redrawn only when
                    // there is data.
                    override fun onSuccess(data: ItemFetchInventoryInfo?) {
                        taskChild.itemQualifiedInventory = data
                        if (data != null) {
                            notifyDataSetChanged()
                        }
                    }
                })
    }



    /**
     * Every taskIndex is a task's position in mDataList, and every productIndex is a child's
     * childIndex. The host passes both back to updateSelectedWarehouse or updateSelectedBatch.
     */
    interface OnSalesOutItemClickEventListener {

        fun onClickProductImage(url: String)
        fun onSelectBatch(taskIndex: Int, productIndex: Int, batchId: Long, itemId: String, warehouseId: Long?)
        fun onSelectWarehouse(taskIndex: Int, productIndex: Int)
        fun onConfirmItem(taskIndex: Int, data: CustomTaskBean<Record>)
        fun onDeleteItem(batchId: Long)
        fun onJumpDetail(taskIndex: Int, data: CustomTaskBean<Record>)
    }

}

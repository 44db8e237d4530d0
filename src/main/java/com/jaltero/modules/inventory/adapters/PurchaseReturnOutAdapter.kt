/*
 * Shows outbound purchase-return tasks in a RecyclerView. Each task is one card, and an open card
 * holds one row per product, where the user sets qualified or defective quantities and picks a
 * warehouse, bin and stock batch for each. setListData loads the tasks and a unit map keyed by
 * item id. Each bind rebuilds the product rows from the task's child beans, so every edit is
 * written back into those beans, and screens are redrawn through notifyDataSetChanged. Warehouse
 * and batch taps go to OnPurchaseReturnOutItemClickEventListener with task and child indices, and
 * the caller answers through updateSelectedWarehouse or updateSelectedBatch. A child with no stock
 * figure for its warehouse triggers getItemInventoryInfo, whose reply is stored on the child and
 * starts another full rebind.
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
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.ItemFetchInventoryInfo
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

import io.reactivex.disposables.Disposable

import java.math.BigDecimal
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

/**
 * All adapter state lives in mDataList and the child beans inside it; the inflated rows hold none
 * of it and are rebuilt from that state on every bind.
 */
class PurchaseReturnOutAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Tasks, one per adapter position. setListData appends to this list and clear empties it. The
     * task index and each child's childIndex written into it are the indices the listener later
     * receives.
     */
    var mDataList: MutableList<CustomTaskBean<Record>> = ArrayList()
    /**
     * Unit data looked up by the product's item id. When it is null, or isInventoryUnitEmpty
     * reports the entry empty, quantities fall back to the record's own unit or the item's unit
     * name.
     */
    private var mUnitMap: LinkedHashMap<String, UnitMapBean>? = null

    /**
     * Receives every tap that needs a screen or picker outside the adapter; each call site checks
     * it for null, so with no listener those taps do nothing.
     */
    var mOnClickListener: OnPurchaseReturnOutItemClickEventListener? = null
    // 存储选择确认的视图，用来填充确认的页面数据
    private var mSelectedView: TextView? = null

    /**
     * Callbacks carry the task's position in mDataList and the product's childIndex. isQualified
     * says which of the two warehouse or batch slots a pick is for, so the same three values can
     * be passed back to updateSelectedWarehouse or updateSelectedBatch.
     */
    interface OnPurchaseReturnOutItemClickEventListener {
        fun onConfirmItem(position: Int, value: CustomTaskBean<Record>)
        fun onClickProductImage(url: String)
        fun onJumpDetail(position: Int, value: CustomTaskBean<Record>)
        fun onSelectWarehouse(taskIndex: Int, productIndex: Int, isQualified: Boolean)
        /**
         * warehouseId and warehouseBinId come from the warehouse chosen for that slot, or the
         * item's default warehouse when none is chosen; warehouseBinId is null when a caller
         * leaves it out.
         */
        fun onSelectBatch(taskIndex: Int, productIndex: Int, batchId: Long, isQualified: Boolean, itemId: String, warehouseId: Long?, warehouseBinId: Long? = null)
    }

    /**
     * Holder for one task card. Its click listeners are attached once, here, and read index at tap
     * time, so a recycled holder reports the position it was last bound to.
     */
    inner class ItemViewHolder(parent: ViewGroup)
        : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_stock_task_purchase_return_out, parent, false)) {

        /**
         * Written by setItemData on each bind; it stays -1 only for a holder that has never been
         * bound.
         */
        private var index = -1

        init {
            //点击信息图标，查看详情
            RxView.clicks(itemView.findViewById(R.id.purchase_return_out_item_img_info)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                mOnClickListener?.onJumpDetail(index, mDataList[index])
            }

            // Flipping isOpen and calling notifyDataSetChanged rebinds every card, which is how
            // the expansion container gets filled or hidden. The flag lives on the bean, so it
            // survives scrolling and recycling.
            itemView.findViewById<RelativeLayout>(R.id.purchase_return_out_item_title_layout).setOnClickListener {
                mDataList[index].isOpen = !mDataList[index].isOpen
                notifyDataSetChanged()
            }
            // throttleFirst lets the first tap through and drops further taps for one second, so a
            // quick double tap confirms the task only once; the other RxView tap handlers here use
            // the same throttle.
            RxView.clicks(itemView.findViewById(R.id.purchase_return_out_item_btn_confirm)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                mOnClickListener?.onConfirmItem(index, mDataList[index])
            }
        }

        /**
         * Binds one task: writes the order number and name to the header, then either fills the
         * expansion container with one row per child or hides it along with the confirm button and
         * divider views.
         */
        fun setItemData(position: Int) {
            index = position
            mDataList[index].let { itemData ->
                itemData.task?.order?.let {
                    itemView.findViewById<TextView>(R.id.purchase_return_out_item_code).text = it.number
                    itemView.findViewById<TextView>(R.id.sales_return_in_item_info).text = it.name
                } ?: itemView.findViewById<TextView>(R.id.purchase_return_out_item_code).let {
                    it.text = ""
                    itemView.findViewById<TextView>(R.id.sales_return_in_item_info).text = ""
                }

                // The container is emptied on every bind because buildProductView adds freshly
                // inflated rows; without this, each rebind would stack another copy of all product
                // rows under the card.
                if (itemView.findViewById<LinearLayout>(R.id.purchase_return_out_item_expansion_container).childCount > 0) {
                    itemView.findViewById<LinearLayout>(R.id.purchase_return_out_item_expansion_container).removeAllViews()
                }
                //是否展开
                if (itemData.isOpen) {
                    itemView.findViewById<ImageView>(R.id.purchase_return_out_item_img_expansion).setImageResource(com.jaltero.procedure.R.mipmap.ic_blue_arrow_up)
                    itemView.findViewById<LinearLayout>(R.id.purchase_return_out_item_expansion_container).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.purchase_return_out_item_btn_confirm).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.purchase_return_out_item_title_layout_button_view).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.purchase_return_out_item_button_view).visibility = View.VISIBLE
                    // Rows are built only while the card is open, so a closed card holds no
                    // product views and starts no stock requests.
                    itemData.childsList.apply {
                        forEach { listData ->
                            buildProductView(itemData, listData)
                        }
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.purchase_return_out_item_img_expansion).setImageResource(R.mipmap.ic_grey_arrow_down)
                    itemView.findViewById<LinearLayout>(R.id.purchase_return_out_item_expansion_container).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.purchase_return_out_item_btn_confirm).visibility = View.GONE
                    itemView.findViewById<View>(R.id.purchase_return_out_item_title_layout_button_view).visibility = View.GONE
                    itemView.findViewById<View>(R.id.purchase_return_out_item_button_view).visibility = View.GONE
                }

            }
        }

        /**
         * 更新多单位尾标
         */
        private fun updateMultiUnit(expansionView: View, production: Record, qualifiedQuantity: BigDecimal, unQualifiedQuantity: BigDecimal) {
            // Picks one of four cases from two checks: does the unit map hold an inventory unit
            // for the item, and does the record have its own unit. If neither, both totals and
            // icons are hidden. Otherwise both totals are shown and each quantity goes through
            // toMultiUnit with a pair of ratios chosen below.
            val item = mUnitMap?.get(production.item.id)
            if (isInventoryUnitEmpty(item)) {
                if (isUnitBeanEmpty(production.unit)) {
                    expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_number_layout_total_num).visibility = View.GONE
                    expansionView.findViewById<ImageView>(R.id.item_purchase_return_out_qualified_number_layout_icon).visibility = View.GONE
                    expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_number_layout_total_num).visibility = View.GONE
                    expansionView.findViewById<ImageView>(R.id.item_purchase_return_out_unqualified_number_layout_icon).visibility = View.GONE
                } else {
                    expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_number_layout_total_num).visibility = View.VISIBLE
                    expansionView.findViewById<ImageView>(R.id.item_purchase_return_out_qualified_number_layout_icon).visibility = View.VISIBLE
                    expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_number_layout_total_num).visibility = View.VISIBLE
                    expansionView.findViewById<ImageView>(R.id.item_purchase_return_out_unqualified_number_layout_icon).visibility = View.VISIBLE

                    // Record unit only: passes the record unit's baseToUnitRatio, then its
                    // unitToBaseRatio, and appends the item's own unit name, not the record unit's
                    // name.
                    val qualifiedTotal = qualifiedQuantity.toMultiUnit(production.unit?.baseToUnitRatio, production.unit?.unitToBaseRatio)

                    val unqualifiedTotal = unQualifiedQuantity.toMultiUnit(production.unit?.baseToUnitRatio, production.unit?.unitToBaseRatio)

                    expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_number_layout_total_num).text = qualifiedTotal.formatDecimal() + production.item.unit
                    expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_number_layout_total_num).text = unqualifiedTotal.formatDecimal() + production.item.unit
                }
            } else {
                expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_number_layout_total_num).visibility = View.VISIBLE
                expansionView.findViewById<ImageView>(R.id.item_purchase_return_out_qualified_number_layout_icon).visibility = View.VISIBLE
                expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_number_layout_total_num).visibility = View.VISIBLE
                expansionView.findViewById<ImageView>(R.id.item_purchase_return_out_unqualified_number_layout_icon).visibility = View.VISIBLE

                // These !! assume that when isInventoryUnitEmpty reports the entry non-empty, the
                // map holds this item id with a non-null inventoryEquivalent; otherwise this line
                // throws.
                val inventoryEquivalent = mUnitMap!![production.item.id]!!.inventoryEquivalent!!
                val inventoryUnitName = inventoryEquivalent.unitName
                if (isUnitBeanEmpty(production.unit)) {
                    // Inventory unit only: the ratios go in the order unitToBaseRatio then
                    // baseToUnitRatio, the reverse of the order used for the record unit above,
                    // and the suffix is the inventory unit name.
                    val qualifiedTotal = qualifiedQuantity.toMultiUnit(inventoryEquivalent.unitToBaseRatio, inventoryEquivalent.baseToUnitRatio)
                    val unqualifiedTotal = unQualifiedQuantity.toMultiUnit(inventoryEquivalent.unitToBaseRatio, inventoryEquivalent.baseToUnitRatio)

                    expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_number_layout_total_num).text = qualifiedTotal.formatDecimal() + inventoryUnitName
                    expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_number_layout_total_num).text = unqualifiedTotal.formatDecimal() + inventoryUnitName
                } else {
                    // Both units: each argument is the product of a record ratio and an inventory
                    // ratio. For example, a record baseToUnitRatio of 12 and an inventory
                    // unitToBaseRatio of 2 give 24. A null record ratio makes that argument null
                    // through ?.
                    val qualifiedTotal = qualifiedQuantity.toMultiUnit(production.unit!!.baseToUnitRatio?.multiply(inventoryEquivalent.unitToBaseRatio),
                            production.unit!!.unitToBaseRatio?.multiply(inventoryEquivalent.baseToUnitRatio))

                    val unqualifiedTotal = unQualifiedQuantity.toMultiUnit(production.unit!!.baseToUnitRatio?.multiply(inventoryEquivalent.unitToBaseRatio),
                            production.unit!!.unitToBaseRatio?.multiply(inventoryEquivalent.baseToUnitRatio))

                    expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_number_layout_total_num).text = qualifiedTotal.formatDecimal() + inventoryUnitName
                    expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_number_layout_total_num).text = unqualifiedTotal.formatDecimal() + inventoryUnitName
                }
            }
        }

        /**
         * Inflates one product row for a child and wires its taps and number inputs to write back
         * into childData. It then fills the quantity, warehouse, stock and batch views from the
         * child and adds the row to this card's container.
         */
        private fun buildProductView(itemData: CustomTaskBean<Record>, childData: TaskChildBean<Record>) {

            // A child without soreData gets no row at all. Its childIndex still counts, so the
            // productIndex the listener receives keeps matching childsList.
            childData.soreData?.let { cellData ->
                val expansionView = LayoutInflater.from(context).inflate(R.layout.item_stock_task_purchase_return_out_expansion, null)
                //点击扩展项图片，弹出预览图片对话框

                RxView.clicks(expansionView.findViewById(R.id.item_purchase_return_out_expansion_img)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    // A product without an image URL ignores the tap.
                    cellData.item.imageUrl?.let { url ->
                        mOnClickListener?.onClickProductImage(url)
                    }
                }

                // The tapped name view is stored in mSelectedView before the listener is called.
                // For a warehouse pick, the new name reaches the screen through
                // updateSelectedWarehouse and a rebind instead.
                RxView.clicks(expansionView.findViewById(R.id.item_purchase_return_out_qualified_depository_layout)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    mOnClickListener?.let { listener ->
                        mSelectedView = expansionView.findViewById(R.id.item_purchase_return_out_qualified_depository_name)
                        listener.onSelectWarehouse(index, childData.childIndex, true)
                    }
                }

                // Qualified batch pick: stores the rule label so updateSelectedBatch can write the
                // chosen batch number straight into it.
                RxView.clicks(expansionView.findViewById(R.id.item_purchase_return_out_qualified_batch_layout)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    mOnClickListener?.let { listener ->
                        mSelectedView = expansionView.findViewById(R.id.item_purchase_return_out_qualified_batch_rule)
                        // The warehouse handed to the batch picker is the one chosen for qualified
                        // goods, or else the item's default, which matches what this row displays.
                        val warehouse = childData.qualifiedWarehouse ?: cellData.item.defaultWarehouse
                        // A task without batchId ignores the tap; the item id must be non-null
                        // here, otherwise the tap throws.
                        itemData.task?.batchId?.let { batchId -> listener.onSelectBatch(index, childData.childIndex, batchId, true, cellData.item.id!!, warehouse?.id, warehouse?.selectedWarehouseLocation?.id) }
                    }
                }

                RxView.clicks(expansionView.findViewById(R.id.item_purchase_return_out_unqualified_depository_layout)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    mOnClickListener?.let { listener ->
                        mSelectedView = expansionView.findViewById(R.id.item_purchase_return_out_unqualified_depository_name)
                        listener.onSelectWarehouse(index, childData.childIndex, false)
                    }
                }

                // Mirrors the qualified batch tap, but uses the defective warehouse slot and
                // isQualified false; a task without batchId makes this tap do nothing too.
                RxView.clicks(expansionView.findViewById(R.id.item_purchase_return_out_unqualified_batch_layout)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    mOnClickListener?.let { listener ->
                        mSelectedView = expansionView.findViewById(R.id.item_purchase_return_out_unqualified_batch_rule)
                        val warehouse = childData.unQualifiedWarehouse ?: cellData.item.defaultWarehouse
                        itemData.task?.batchId?.let { batchId -> listener.onSelectBatch(index, childData.childIndex, batchId, false, cellData.item.id!!, warehouse?.id, warehouse?.selectedWarehouseLocation?.id) }
                    }
                }

                expansionView.findViewById<TextView>(R.id.item_purchase_return_out_expansion_code).text = cellData.item.code
                expansionView.findViewById<TextView>(R.id.item_purchase_return_out_expansion_title).text = cellData.item.name

                // An empty attribute string hides the tag with INVISIBLE rather than GONE, so the
                // tag keeps its space in the row.
                AppConstants.formatAttributes(cellData.item.attributes).let {
                    if (it.isEmpty()) {
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_expansion_tag).visibility = View.INVISIBLE
                    } else {
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_expansion_tag).visibility = View.VISIBLE
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_expansion_tag).text = it
                    }
                }

                // With the image setting off, the image view is GONE, so its tap handler above
                // cannot fire.
                if (SystemConfigHelper.showImageUrl) {
                    expansionView.findViewById<ImageView>(R.id.item_purchase_return_out_expansion_img).visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(cellData.item.imageUrl)) {
                        // Only non-empty URLs are loaded, as a thumbnail from
                        // ImageUtil.getQiniuThumbnail, with the small placeholder shown until the
                        // image arrives.
                        val url = ImageUtil.getQiniuThumbnail(cellData.item.imageUrl)
                        Picasso.with(context).load(url).placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                                .into(expansionView.findViewById<ImageView>(R.id.item_purchase_return_out_expansion_img))
                    } else {
                        expansionView.findViewById<ImageView>(R.id.item_purchase_return_out_expansion_img).setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                    }
                } else {
                    expansionView.findViewById<ImageView>(R.id.item_purchase_return_out_expansion_img).visibility = View.GONE
                }

                //合格品数量的回调
                expansionView.findViewById<NumberLayout>(R.id.item_purchase_return_out_qualified_number_layout).setOnNumberChangedListener { value ->

                    if (value > cellData.quantity!!.toDouble()) {
                        // The row's quantity must be non-null, since both the check and the reset
                        // use !!. Over the total, for example total 10 and input 12, the toast
                        // says the qualified outbound quantity cannot exceed the total, and the
                        // input is set back to 10 while the bean keeps its previous value.
                        ToastUtil.show(context, "合格品出库数量不能超过总数量")
                        expansionView.findViewById<NumberLayout>(R.id.item_purchase_return_out_qualified_number_layout).setNumber(cellData.quantity!!.toDouble())
                    } else {
                        // An accepted value is stored on the child bean, which later binds read;
                        // the totals are then redrawn, with a missing defective quantity counted
                        // as zero.
                        childData.qualifiedQuantity = BigDecimal.valueOf(value)
                        updateMultiUnit(expansionView, cellData, childData.qualifiedQuantity!!, childData.unQualifiedQuantity ?: BigDecimal.ZERO)
                    }
                }

                //次品数量回调
                expansionView.findViewById<NumberLayout>(R.id.item_purchase_return_out_unqualified_number_layout).setOnNumberChangedListener { value ->

                    if (value > cellData.quantity!!.toDouble()) {
                        // Same limit for defective goods, checked against the same row total.
                        ToastUtil.show(context, "次品出库数量不能超过总数量")
                        expansionView.findViewById<NumberLayout>(R.id.item_purchase_return_out_unqualified_number_layout).setNumber(cellData.quantity!!.toDouble())
                    } else {
                        childData.unQualifiedQuantity = BigDecimal.valueOf(value)
                        // Here a missing qualified quantity falls back to the row's full quantity,
                        // the same default the initial bind uses below.
                        updateMultiUnit(expansionView, cellData, childData.qualifiedQuantity ?: cellData.quantity!!, childData.unQualifiedQuantity!!)
                    }
                }

                //合格品和次品数量
                val qualifiedQuantity = childData.qualifiedQuantity ?: cellData.quantity ?: BigDecimal.ZERO
                // Initial values: qualified defaults to the row's full quantity and then to zero,
                // and defective defaults to zero, so quantity 5 with nothing entered shows 5 and
                // 0. Both unit labels show the record unit's name, or the item's unit when the
                // record has none.
                expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_number_layout_unit).text = cellData.unit?.unitName ?: cellData.item.unit
                val unQualifiedQuantity = childData.unQualifiedQuantity ?: BigDecimal.ZERO
                expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_number_layout_unit).text = cellData.unit?.unitName ?: cellData.item.unit
                // Totals are drawn once here so they appear before any number is changed.
                updateMultiUnit(expansionView, cellData, qualifiedQuantity, unQualifiedQuantity)

                // Type 0 shows only the qualified section and any other type only the defective
                // one; the number of the hidden section is not set.
                if (cellData.type == 0) {

                    expansionView.findViewById<LinearLayout>(R.id.item_purchase_return_out_qualified_layout).visibility = View.VISIBLE
                    expansionView.findViewById<LinearLayout>(R.id.item_purchase_return_out_unqualified_layout).visibility = View.GONE

                    expansionView.findViewById<NumberLayout>(R.id.item_purchase_return_out_qualified_number_layout).setNumber(qualifiedQuantity.toDouble())
                } else {

                    expansionView.findViewById<LinearLayout>(R.id.item_purchase_return_out_qualified_layout).visibility = View.GONE
                    expansionView.findViewById<LinearLayout>(R.id.item_purchase_return_out_unqualified_layout).visibility = View.VISIBLE

                    expansionView.findViewById<NumberLayout>(R.id.item_purchase_return_out_unqualified_number_layout).setNumber(unQualifiedQuantity.toDouble())
                }
                //库存单位或者产品单位
                var inventoryUnitName = cellData.item.unit
                // Stock figures use the inventory unit name when the unit map has one for the
                // item, and the item's unit otherwise.
                if (!isInventoryUnitEmpty(mUnitMap?.get(cellData.item.id))) {
                    inventoryUnitName = mUnitMap?.get(cellData.item.id)?.inventoryEquivalent?.unitName
                }

                //合格品仓库
                var qualifiedWarehouse: Warehouse? = childData.qualifiedWarehouse
                // With no warehouse chosen, the item's default warehouse is used. With neither,
                // the name shows 无 (none) and the stock text is left empty.
                if (qualifiedWarehouse == null) qualifiedWarehouse = cellData.item.defaultWarehouse
                qualifiedWarehouse?.let {
                    if (it.selectedWarehouseLocation == null) {
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_depository_name).text = it.name
                    } else {
                        // A selected bin is appended after a | separator, so warehouse Main with
                        // bin A-01 shows Main|A-01.
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_depository_name).text = it.name + "|" + it.selectedWarehouseLocation!!.name
                    }
                    //所选仓库的合格品的库存数量
                    if (childData.itemQualifiedInventory == null) {
                        // No stock figure yet: shows a red 0 with 库存数量不足 (insufficient stock) and
                        // requests the figure. The field stays null until a reply is stored, so
                        // each bind in the meantime requests again.
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_depository_product_number).text = "0$inventoryUnitName 库存数量不足"
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_depository_product_number).setTextColor(ContextCompat.getColor(context, com.jaltero.inventory.R.color.text_red))
                        // it.id!! requires the warehouse to have an id. The reply is written into
                        // childData and triggers a rebind that takes the else branch below.
                        this@PurchaseReturnOutAdapter.getItemInventoryInfo(childData, it.id!!, true, it.selectedWarehouseLocation?.id)
                    } else {
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_depository_product_number).setTextColor(0xFF999999.toInt())
                        // Stock is read from qualified_quantity and, when an inventory unit
                        // exists, passed through toMultiUnit with its unitToBaseRatio then
                        // baseToUnitRatio, the same order updateMultiUnit uses for that unit.
                        var quantity = childData.itemQualifiedInventory!!.qualified_quantity
                        if (!isInventoryUnitEmpty(mUnitMap?.get(cellData.item.id))) {
                            val inventoryEquivalent = mUnitMap!![cellData.item.id]!!.inventoryEquivalent!!
                            quantity = quantity.toMultiUnit(inventoryEquivalent.unitToBaseRatio, inventoryEquivalent.baseToUnitRatio)
                        }
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_depository_product_number).text = quantity.formatDecimal() + inventoryUnitName
                    }
                } ?: expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_depository_product_number).let {
                    it.text = ""
                    expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_depository_name).text = "无"
                }

                //不合格品仓库
                var unQualifiedWarehouse: Warehouse? = childData.unQualifiedWarehouse
                if (unQualifiedWarehouse == null) unQualifiedWarehouse = cellData.item.defaultWarehouse
                // The defective side mirrors the qualified one but reads unqualified_quantity from
                // its own fetched record, so the two sides can show different warehouses and
                // stock.
                unQualifiedWarehouse?.let {

                    if (it.selectedWarehouseLocation == null) {
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_depository_name).text = it.name
                    } else {
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_depository_name).text = it.name + "|" + it.selectedWarehouseLocation!!.name
                    }

                    if (childData.itemUnqualifiedInventory == null) {
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_depository_product_number).text = "0$inventoryUnitName 库存数量不足"
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_depository_product_number).setTextColor(ContextCompat.getColor(context, com.jaltero.inventory.R.color.text_red))
                        this@PurchaseReturnOutAdapter.getItemInventoryInfo(childData, it.id!!, false, it.selectedWarehouseLocation?.id)
                    } else {
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_depository_product_number).setTextColor(0xFF999999.toInt())
                        var quantity = childData.itemUnqualifiedInventory!!.unqualified_quantity
                        if (!isInventoryUnitEmpty(mUnitMap?.get(cellData.item.id))) {
                            val inventoryEquivalent = mUnitMap!![cellData.item.id]!!.inventoryEquivalent!!
                            quantity = quantity.toMultiUnit(inventoryEquivalent.unitToBaseRatio, inventoryEquivalent.baseToUnitRatio)
                        }
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_depository_product_number).text = quantity.formatDecimal() + inventoryUnitName
                    }
                } ?: expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_depository_product_number).let {
                    it.text = ""
                    expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_depository_name).text = "无"
                }

                //合格品仓库
                expansionView.findViewById<View>(R.id.item_purchase_return_out_qualified_depository_line).visibility = View.VISIBLE
                // Both warehouse rows are shown whatever the row type, even though only one
                // quantity section is visible.
                expansionView.findViewById<RelativeLayout>(R.id.item_purchase_return_out_qualified_depository_layout).visibility = View.VISIBLE
                //不合格品仓库
                expansionView.findViewById<View>(R.id.item_purchase_return_out_unqualified_depository_line).visibility = View.VISIBLE
                expansionView.findViewById<RelativeLayout>(R.id.item_purchase_return_out_unqualified_depository_layout).visibility = View.VISIBLE


                //未启用库存批次时隐藏批次项
                if (!SystemConfigHelper.useInventoryBatch) {
                    //合格品批次
                    expansionView.findViewById<View>(R.id.item_purchase_return_out_qualified_batch_line).visibility = View.GONE
                    expansionView.findViewById<RelativeLayout>(R.id.item_purchase_return_out_qualified_batch_layout).visibility = View.GONE
                    //不合格品批次
                    expansionView.findViewById<View>(R.id.item_purchase_return_out_unqualified_batch_line).visibility = View.GONE
                    expansionView.findViewById<RelativeLayout>(R.id.item_purchase_return_out_unqualified_batch_layout).visibility = View.GONE
                } else {
                    //合格品批次
                    expansionView.findViewById<View>(R.id.item_purchase_return_out_qualified_batch_line).visibility = View.VISIBLE
                    expansionView.findViewById<RelativeLayout>(R.id.item_purchase_return_out_qualified_batch_layout).visibility = View.VISIBLE
                    //不合格品批次
                    expansionView.findViewById<View>(R.id.item_purchase_return_out_unqualified_batch_line).visibility = View.VISIBLE
                    expansionView.findViewById<RelativeLayout>(R.id.item_purchase_return_out_unqualified_batch_layout).visibility = View.VISIBLE

                    // A chosen batch shows its number; with none, the label reads 先进先出 (first in,
                    // first out).
                    val qualifiedBatch = childData.qualifiedBatch
                    val unQualifiedBatch = childData.unQualifiedBatch
                    if (qualifiedBatch != null) {
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_batch_rule).text = qualifiedBatch.stockBatchItem.number
                    } else {
                        expansionView.findViewById<RelativeLayout>(R.id.item_purchase_return_out_qualified_batch_layout).let {
                            // Only the warehouse chosen on the child is checked, not the default
                            // one: if it has bins enabled and no bin selected, the row is marked
                            // not clickable. The row is freshly inflated on every bind, so this
                            // flag never carries over.
                            it.isClickable = true
                            //是否打开库位 && 未选择库位不可点击
                            if (childData.qualifiedWarehouse != null && childData.qualifiedWarehouse!!.isWarehouseBinOpened && childData.qualifiedWarehouse!!.selectedWarehouseLocation == null) {
                                it.isClickable = false
                            }
                        }
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_qualified_batch_rule).text = "先进先出"
                    }

                    if (unQualifiedBatch != null) {
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_batch_rule).text = unQualifiedBatch.stockBatchItem.number
                    } else {
                        expansionView.findViewById<RelativeLayout>(R.id.item_purchase_return_out_unqualified_batch_layout).let {
                            it.isClickable = true
                            //是否打开库位 && 未选择库位不可点击
                            if (childData.unQualifiedWarehouse != null && childData.unQualifiedWarehouse!!.isWarehouseBinOpened && childData.unQualifiedWarehouse!!.selectedWarehouseLocation == null) {
                                it.isClickable = false
                            }
                        }
                        expansionView.findViewById<TextView>(R.id.item_purchase_return_out_unqualified_batch_rule).text = "先进先出"
                    }
                }
                // The row is added only after all its views are filled, at the end of the
                // container, so rows appear in childsList order, skipping those without soreData.
                itemView.findViewById<LinearLayout>(R.id.purchase_return_out_item_expansion_container).addView(expansionView)
            }
        }

    }

    /**
     * Appends rather than replaces, then renumbers every task and child from zero and opens only
     * the first task, which also collapses tasks added earlier. A null list returns before the
     * unit map is touched; otherwise the new unitMap replaces the old one, even when it is null.
     */
    fun setListData(list: List<CustomTaskBean<Record>>?, unitMap: LinkedHashMap<String, UnitMapBean>?) {
        if (list == null) return
        mDataList.addAll(list)
        mUnitMap = unitMap
        mDataList.forEachIndexed { index, bean ->
            bean.index = index
            bean.isOpen = index == 0
            bean.childsList.forEachIndexed { childIndex, childBean ->
                childBean.childIndex = childIndex
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Does not call notifyDataSetChanged, so the screen changes only at the next notify, for
     * example from setListData.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Stores the picked batch on the child only when both indices are in range. The number reaches
     * the screen by writing into the last tapped batch label, with no rebind.
     */
    fun updateSelectedBatch(taskIndex: Int, productIndex: Int, selectedBatch: CustomStockBatchItem, isQualified: Boolean) {
        //更新所选批次
        if (taskIndex < mDataList.size && mDataList[taskIndex].childsList != null && productIndex < mDataList[taskIndex].childsList.size) {
            if (isQualified) {
                //更新合格品批次
                mDataList[taskIndex].childsList[productIndex].qualifiedBatch = selectedBatch
            } else {
                //更新次品批次
                mDataList[taskIndex].childsList[productIndex].unQualifiedBatch = selectedBatch
            }
        }
        // Runs even when the index check fails, and writes into whichever label was last tapped,
        // which may belong to a row that has since been rebuilt.
        mSelectedView?.text = selectedBatch.stockBatchItem.number
    }

    /**
     * Unlike updateSelectedBatch, this does not check the indices, so an out-of-range taskIndex or
     * productIndex throws. A new warehouse clears that slot's stock figure and batch, since both
     * belong to the old warehouse, then rebinds and fetches stock for the new warehouse and bin.
     */
    fun updateSelectedWarehouse(taskIndex: Int, productIndex: Int, selectedWarehouse: Warehouse, isQualified: Boolean) {
        mDataList[taskIndex].let { data ->
            data.childsList[productIndex].let {
                if (isQualified) {
                    it.qualifiedWarehouse = selectedWarehouse
                    it.itemQualifiedInventory = null
                    it.qualifiedBatch = null
                } else {
                    it.unQualifiedWarehouse = selectedWarehouse
                    it.itemUnqualifiedInventory = null
                    it.unQualifiedBatch = null
                }
                notifyDataSetChanged()
                // The rebind above runs before this request returns. It shows the pending zero
                // figure for the new warehouse until onSuccess replaces it.
                getItemInventoryInfo(it, selectedWarehouse.id!!, isQualified, selectedWarehouse.selectedWarehouseLocation?.id)
            }
        }
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as ItemViewHolder) {
            setItemData(position)
        }
    }

    /**
     * Counts tasks only; product rows live inside each card and are not separate positions.
     */
    override fun getItemCount(): Int = mDataList.size

    /**
     * There is one view type, so every position gets an ItemViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(parent)

    /**
     * Fetches stock for the child's root item in one warehouse and optional bin, and stores the
     * reply in the qualified or defective slot chosen by isQualified.
     */
    fun getItemInventoryInfo(taskChild: TaskChildBean<Record>, warehouseId: Long, isQualified: Boolean, warehouseLocationId: Long? = null) {
        // rootItemId stays null when the child has no soreData or item, and is then sent as null.
        var rootItemId: String? = null
        taskChild.soreData?.item?.let {
            rootItemId = it.rootItemId
        }

        // compose applies RxSchedulers.io_main() before subscribing. Each call starts its own
        // request, so binds made before a reply arrives each start another.
        ApiManager.getApiService(context).getItemFetchInventoryInfo(rootItemId, warehouseId, warehouseLocationId).compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<ItemFetchInventoryInfo>() {
                    // A null reply is stored but causes no rebind, so the red zero stays until
                    // something else rebinds, and that bind requests again.
                    override fun onSuccess(data: ItemFetchInventoryInfo?) {
                        if (isQualified) {
                            taskChild.itemQualifiedInventory = data
                            taskChild.itemQualifiedInventory?.let {
                                this@PurchaseReturnOutAdapter.notifyDataSetChanged()
                            }
                        } else {
                            taskChild.itemUnqualifiedInventory = data
                            taskChild.itemUnqualifiedInventory?.let {
                                this@PurchaseReturnOutAdapter.notifyDataSetChanged()
                            }
                        }
                    }

                    // A failure shows its message and leaves the inventory field null, so the red
                    // zero stays on screen and the next bind retries the request.
                    override fun onFailed(code: Int, msg: String) {
                        ToastUtil.show(context, msg)
                    }

                    // The Disposable is not stored anywhere, so nothing here cancels a request in
                    // flight.
                    override fun onSubscribe(d: Disposable) {
                    }
                })
    }
}

/*
 * Shows pending-delivery documents grouped by deadline in a RecyclerView, with one appended child
 * view per document inside each group row, where the user can tick documents and edit the quantity
 * to request. Tick and enable flags live on the PendingDeliveryItem objects, shared across all
 * groups: the first tick disables documents of other customers or other outInventoryProcess lists,
 * and clearing the last tick enables them all again, each followed by a full redraw.
 * collectSelectedItems later reads the same flags, and the expand flag on each WrapperData decides
 * which child views are shown.
 */
package com.jaltero.modules.order.pendingdelivery.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.order.pendingdelivery.entities.PendingDeliveryItem
import com.jaltero.modules.order.pendingdelivery.entities.TimePolymerizeItem
import com.jaltero.ncbase.extensions.setNumberTextFollowConfig
import com.jaltero.ncbase.utils.deepCompareStringList
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncui.adapters.SingleTypeAdapter
import com.jaltero.ncui.adapters.WrapperData
import com.jaltero.ncui.extensions.addAppendChildren
import com.jaltero.ncui.extensions.findViewWithTag2
import com.jaltero.ncui.extensions.getAppendChildren
import com.jaltero.ncui.extensions.setAttrsText
import com.jaltero.ncui.extensions.setImage
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.item_pending_delivery.view.*
import kotlinx.android.synthetic.main.item_select_pending_delivery_child.view.*

class SelectDeliveryAdapter(private val mCallback: SelectDeliveryAdapterCallback) :
        SingleTypeAdapter<WrapperData<TimePolymerizeItem>>() {

    // Set in onAttachedToRecyclerView; enableAllItems and disableItems read it, so they throw if
    // they run before the adapter is attached.
    private lateinit var mRecyclerView: RecyclerView

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SelectDeliveryViewHolder(R.layout.item_pending_delivery, parent)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    /**返回选择的单据列表*/
    fun collectSelectedItems(): MutableList<PendingDeliveryItem> {
        val selectedItems = ArrayList<PendingDeliveryItem>()
        // Walks groups in adapter order, so the result keeps group order and then item order; an
        // empty adapter gives an empty list.
        for (i in 0 until itemCount) {
            getItem(i).backend.pendingDeliveryItems.filterTo(selectedItems) {
                it.selected
            }
        }
        return selectedItems
    }

    /**计算选中的总数*/
    private fun selectedItemCount(): Int {
        var count = 0
        // The checkbox listener compares this total with 1 and 0 to spot the first tick and the
        // last untick across all groups.
        for (i in 0 until itemCount) {
            getItem(i).backend.pendingDeliveryItems.map {
                it
            }.filter {
                it.selected
            }.forEach {
                count++
            }
        }

        return count
    }

    /**将所有的子项设置状态为可勾选，*/
    private fun enableAllItems() {
        for (i in 0 until itemCount) {
            val childrenList = getItem(i).backend.pendingDeliveryItems
            for (d in childrenList) {
                d.enable = true
            }
        }
        // RecyclerView throws if notified while computing layout; in that case the flags still
        // change but rows show them only on their next bind.
        if (!mRecyclerView.isComputingLayout)
            notifyDataSetChanged()

    }

    /**将除选中的子项设置状态为禁止勾选*/
    private fun disableItems(selectedItem: PendingDeliveryItem) {
        for (i in 0 until itemCount) {
            val childrenList = getItem(i).backend.pendingDeliveryItems
            for (d in childrenList) {
                // With customer A and process ["x"] selected, a document of customer B, or of
                // customer A whose list deepCompareStringList reports as different, is disabled;
                // matching documents, including the selected one, keep their current flag, since
                // nothing here sets enable to true.
                if (selectedItem.customerId != d.customerId || !deepCompareStringList(selectedItem.outInventoryProcess, d.outInventoryProcess)) {
                    d.enable = false
                }
            }
        }
        if (!mRecyclerView.isComputingLayout)
            notifyDataSetChanged()
    }

    inner class SelectDeliveryViewHolder(layoutId: Int, parent: ViewGroup) : SingleTypeViewHolder<WrapperData<TimePolymerizeItem>>(layoutId, parent) {
        override fun update(item: WrapperData<TimePolymerizeItem>) {
            val res = itemView.resources
            val root = itemView as ConstraintLayout
            val backend = item.backend
            root.apply {
                deliveryDate.text = backend.deadLine
                // Whole days past the deadline by integer division: 36 hours late gives 1 and
                // shows the label, 20 hours late or a future deadline gives 0 or less and hides
                // it.
                val overdueCount = (System.currentTimeMillis() - backend.deadLineTimeStamp) / (1000 * 3600 * 24)
                if (overdueCount > 0) {
                    overdueLabel.visibility = View.VISIBLE
                    overdueLabel.setText(res.getString(R.string.overdue, overdueCount))
                } else {
                    overdueLabel.visibility = View.GONE
                }

                // Child views are matched to documents by a tag equal to their index; views at
                // index size or above are hidden by hideOrShowAppendChildren.
                addAppendChildren(root, R.layout.item_select_pending_delivery_child, backend.pendingDeliveryItems.size)
                backend.pendingDeliveryItems.forEachIndexed { index, p ->
                    val childView = findViewWithTag2(this, index)
                    val product = p.product
                    childView!!.apply {
                        val shadeView = findViewById<View>(R.id.shadeView)
                        // The shade covers documents disabled by disableItems.
                        shadeView.visibility = if (p.enable) View.GONE else View.VISIBLE
                        orderNumberAndCustomerName.text = res.getString(R.string.a_line_b, p.orderNumber, p.customerName)
                        if (SystemConfigHelper.showImageUrl) {
                            productIv.visibility = View.VISIBLE
                            productIv.setImage(product?.imageUrl ?: "")
                        } else {
                            productIv.visibility = View.GONE
                        }
                        productCodeAndName.text = res.getString(R.string.a_line_b, product?.code ?: "", product?.name ?: "")
                        if (product != null) productAttrs.setAttrsText(product.attributes) else productAttrs.text = ""

                        requestQuantity.setNumberTextFollowConfig(p.outQuantity)
                        orderQuantity.setNumberTextFollowConfig(p.quantity)
                        // The sale unit name wins when it is non-empty; otherwise the product unit
                        // is used, and both quantity fields show the same unit.
                        val unit = if (p.saleUnit?.unitName.isNullOrEmpty()) product?.unit else p.saleUnit!!.unitName
                        requestQuantityUnit.text = unit
                        orderQuantityUnit.text = unit

                        // A recycled view still holds the listener of the previous document, so it
                        // is removed before setNumber to keep that document's quantity from being
                        // overwritten.
                        ncNumberView.setOnChangeListener(null)
                        //注意：这里千万不要直接调用int类型的setNumber接口
                        ncNumberView.setNumber(ncFormatDecimal(p.currentRequestQuantity).toDouble())
                        //设置要显示的小数点位数
                        ncNumberView.setDoubleScale(SystemConfigHelper.lengthOfQuantity)
                        ncNumberView.setOnChangeListener { number ->
                            p.currentRequestQuantity = number
                        }
                        // Removing the old listener first stops the isChecked assignment below
                        // from changing the previous document's selection and triggering enable or
                        // disable.
                        checkBox.setOnCheckedChangeListener(null)
                        checkBox.isChecked = p.selected
                        checkBox.setOnCheckedChangeListener { _, isChecked ->
                            p.selected = isChecked
                            // the first selection limits the choice to compatible items, clearing all lifts the limit
                            if (isChecked) {
                                // A total of 1 right after ticking means this is the first tick,
                                // so only compatible documents stay enabled.
                                if (selectedItemCount() == 1) {
                                    disableItems(p)
                                }
                            } else {
                                // A total of 0 means nothing is ticked any more, so every document
                                // becomes selectable again.
                                if (selectedItemCount() == 0) {
                                    enableAllItems()
                                }
                            }
                        }
                    }
                }

                //update childV
                if (item.expand) {
                    arrowIv.setImageResource(com.jaltero.inventory.R.mipmap.ic_up_grey)
                    // Expanded rows show one child per document and hide any surplus children.
                    hideOrShowAppendChildren(this, true, backend.pendingDeliveryItems.size)
                } else {
                    arrowIv.setImageResource(com.jaltero.inventory.R.mipmap.ic_down_grey)
                    hideOrShowAppendChildren(this, false, backend.pendingDeliveryItems.size)
                }

                // The flag is kept on the WrapperData so a rebind restores the same state; this
                // click updates the arrow and children directly without notifying the adapter.
                headerBg.setOnClickListener {
                    item.expand = !item.expand
                    if (item.expand) {
                        findViewById<ImageView>(R.id.arrowIv).setImageResource(com.jaltero.inventory.R.mipmap.ic_up_grey)
                    } else {
                        findViewById<ImageView>(R.id.arrowIv).setImageResource(com.jaltero.inventory.R.mipmap.ic_down_grey)
                    }
                    hideOrShowAppendChildren(this, item.expand, backend.pendingDeliveryItems.size)
                }
            }
        }

        /**
         * reveal false hides every appended child; when getAppendChildren returns null nothing
         * changes.
         */
        internal fun hideOrShowAppendChildren(root: ConstraintLayout, reveal: Boolean, childNum: Int) {
            getAppendChildren(root)?.forEachIndexed { index: Int, view: View ->
                if (reveal) {
                    if (index < childNum) {
                        view.visibility = View.VISIBLE
                    } else {
                        view.visibility = View.GONE
                    }
                } else {
                    view.visibility = View.GONE
                }
            }
        }
    }

}

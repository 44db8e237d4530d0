/*
 * Binds each group of pending deliveries that share a deadline to a collapsible card: a header
 * with the deadline and any overdue days, plus one child row per pending delivery item. The
 * adapter has a single view holder type. Its update fills the header, ensures enough child views
 * exist, fills each child, then shows or hides the children from the wrapper's expand flag.
 * Tapping the header flips that flag and re-applies visibility in place, and each row's detail
 * button forwards to the callback given at construction.
 */
package com.jaltero.modules.order.pendingdelivery.adapter

import android.support.constraint.ConstraintLayout
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.modules.order.pendingdelivery.entities.TimePolymerizeItem
import com.jaltero.ncbase.extensions.setNumberTextFollowConfig
import com.jaltero.ncui.adapters.SingleTypeAdapter
import com.jaltero.ncui.adapters.WrapperData
import com.jaltero.ncui.extensions.addAppendChildren
import com.jaltero.ncui.extensions.appendChildren
import com.jaltero.ncui.extensions.findViewWithTag2
import com.jaltero.ncui.extensions.setAttrsText
import com.jaltero.ncui.extensions.setImage
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.item_pending_delivery.view.*
import kotlinx.android.synthetic.main.item_pending_delivery_child.view.*

class PendingDeliveryAdapter(val mCallback: PendingDeliveryAdapterCallback) : SingleTypeAdapter<WrapperData<TimePolymerizeItem>>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleTypeViewHolder<WrapperData<TimePolymerizeItem>> = PendingDeliveryViewHolder(R.layout.item_pending_delivery, parent)

    inner class PendingDeliveryViewHolder(layoutId: Int, parent: ViewGroup) : SingleTypeViewHolder<WrapperData<TimePolymerizeItem>>(layoutId, parent) {
        // Children at index size or beyond are always hidden, so a view that holds more appended
        // children than the current item count never shows the surplus rows.
        fun hideOrShowAppendChildren(constraintLayout: ConstraintLayout, show: Boolean, size: Int) {
            constraintLayout.appendChildren?.forEachIndexed { index, view ->
                if (show) {
                    if (index < size) {
                        view.visibility = View.VISIBLE
                    } else {
                        view.visibility = View.GONE
                    }
                } else {
                    view.visibility = View.GONE
                }
            }
        }

        override fun update(item: WrapperData<TimePolymerizeItem>) {
            val res = itemView.resources
            val layout = itemView as ConstraintLayout
            val backend = item.backend
            layout.deliveryDate.text = backend.deadLine
            // Long division truncates toward zero: 36 hours past the deadline gives 1 and shows
            // the label, while 20 hours past gives 0. A future deadline gives zero or a negative
            // value, and the label is hidden.
            val overdueDays = (System.currentTimeMillis() - backend.deadLineTimeStamp) / DateUtils.DAY_IN_MILLIS

            if (overdueDays > 0) {
                layout.overdueLabel.visibility = View.VISIBLE
                layout.overdueLabel.text = res.getString(R.string.overdue, overdueDays)
            } else {
                layout.overdueLabel.visibility = View.GONE
            }

            // Must run before the loop, which looks up each child by its index tag and
            // force-unwraps the result, so a missing child would throw.
            layout.addAppendChildren(R.layout.item_pending_delivery_child, backend.pendingDeliveryItems.size)

            backend.pendingDeliveryItems.forEachIndexed { index, item ->
                val childLayout: View = layout.findViewWithTag2(index)!!
                val product = item.product
                childLayout.orderNumberAndCustomerName.text = res.getString(R.string.a_line_b, item.orderNumber, item.customerName)
                if (SystemConfigHelper.showImageUrl) {
                    childLayout.productIv.visibility = View.VISIBLE
                    // This is true for both a null product and a blank URL, so the force-unwrap in
                    // the other branch only runs with a non-null product.
                    if (product?.imageUrl.isNullOrBlank()) {
                        childLayout.productIv.setImageResource(com.jaltero.procedure.R.mipmap.ic_placeholder_big)
                    } else {
                        childLayout.productIv.setImage(product!!.imageUrl)
                    }
                } else {
                    childLayout.productIv.visibility = View.GONE
                }
                childLayout.productCodeAndName.text = res.getString(R.string.a_line_b, product?.code, product?.name)
                childLayout.productAttrs.setAttrsText(product?.attributes)
                childLayout.requestQuantity.setNumberTextFollowConfig(item.outQuantity)
                childLayout.orderQuantity.setNumberTextFollowConfig(item.quantity)
                // The sale unit's name wins when it is non-empty; otherwise the product unit is
                // used, or an empty string with no product. Both quantity labels share this unit.
                var primaryUnit = product?.unit ?: ""
                item.saleUnit?.let {
                    if (!it.unitName.isNullOrEmpty()) {
                        primaryUnit = it.unitName!!
                    }
                }
                childLayout.requestQuantityUnit.text = primaryUnit
                childLayout.orderQuantityUnit.text = primaryUnit

                // A missing product or an empty attribute list hides the button. Null attributes leave it visible.
                if (product == null || product.attributes?.isEmpty() == true) {
                    childLayout.viewDetail.visibility = View.GONE
                } else {
                    childLayout.viewDetail.visibility = View.VISIBLE
                    // The listener is set again on every bind, so a recycled row opens the
                    // attributes of the product it currently shows.
                    childLayout.viewDetail.setOnClickListener {
                        mCallback.showProductAttrsWindow(childLayout.viewDetail, product!!.attributes)
                    }
                }
            }

            // The expand state lives on the wrapper rather than the view, so a recycled card is
            // restored to the right state each time it is bound.
            if (item.expand) {
                layout.arrowIv.setImageResource(com.jaltero.inventory.R.mipmap.ic_up_grey)
                hideOrShowAppendChildren(layout, true, backend.pendingDeliveryItems.size)
            } else {
                layout.arrowIv.setImageResource(com.jaltero.inventory.R.mipmap.ic_down_grey)
                hideOrShowAppendChildren(layout, false, backend.pendingDeliveryItems.size)
            }
            // The click changes the wrapper and the views directly without notifying the adapter.
            // The captured backend and size come from this bind, and the next bind replaces the
            // listener.
            layout.headerBg.setOnClickListener {
                item.expand = !item.expand
                if (item.expand) {
                    layout.arrowIv.setImageResource(com.jaltero.inventory.R.mipmap.ic_up_grey)
                } else {
                    layout.arrowIv.setImageResource(com.jaltero.inventory.R.mipmap.ic_down_grey)
                }
                hideOrShowAppendChildren(layout, item.expand, backend.pendingDeliveryItems.size)
            }
        }
    }
}

/*
 * Shows an order's progress as a horizontal row of progress-bar segments: one per approval node of
 * the order's process, then one last segment for outbound quantity. Every constructor runs the
 * init block, which inflates the layout into this view before any segment is added.
 * addProgressItem clears the row, adds the node segments and then calls addOutProgress to append
 * the quantity segment. Each fill and drawable is chosen from node status and approval type, the
 * current user's staff id, the order status, and outbound quantity compared with ordered quantity.
 */
package com.jaltero.modules.order.views

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.jaltero.bean.OrderItem
import com.jaltero.modules.order.entities.StaffStatus
import com.jaltero.ncbase.auth.User
import com.jaltero.newcorepro.R
import com.jaltero.util.DPUtil

import kotlinx.android.synthetic.main.order_progress_item.view.*
import kotlinx.android.synthetic.main.order_purchase_progress_new.view.*

import java.math.BigDecimal

class OrderPurchaseProgress : FrameLayout {

    /**
     * Because inflate is given this view as root, it returns the root, so this is the view itself;
     * the synthetic container lookups search its inflated children.
     */
    private lateinit var contentView: View

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Kotlin runs the init block after whichever super constructor was called, so contentView is
     * set for all three constructors.
     */
    init {
        init()
    }

    private fun init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.order_purchase_progress_new, this)
    }

    fun addProgressItem(item: OrderItem) {
        // The row is cleared first, so returning here leaves it empty rather than showing
        // segments from an earlier call.
        contentView.container.removeAllViews()
        item.orderProcess ?: return
        // A null process or node list leaves the row empty, and the outbound segment is not added
        // either.
        val list = item.orderProcess.nodes ?: return
        var totalQuantity = 0.0
        var outQuantity = 0.0
        item.orderProducts.forEach {
            totalQuantity += it.quantity
            outQuantity += it.outQuantity
        }
        contentView.container.removeAllViews()
        contentView.container.orientation = LinearLayout.HORIZONTAL
        list.forEachIndexed { _, node ->
            // Skip the order-completion and receipt-confirmation nodes
            if (node.name == "完成订单" || node.name == "收货确认") {
                return@forEachIndexed
            }
            var staffStatus: StaffStatus? = null
            val view = View.inflate(context, R.layout.order_progress_item, null)
            view.tvAuditText.visibility = View.INVISIBLE
            view.pbAudit.progressDrawable = ContextCompat.getDrawable(context, R.drawable.progress_style)

            // A node with status 1 is drawn full in the default style; any other status starts
            // empty.
            if (node.status == 1) {
                view.pbAudit.progress = view.pbAudit.max
            } else {
                view.pbAudit.progress = 0
                // For approval type 1, the bar is drawn full in progress_style1 when the current
                // user's staff id matches an entry in the node's staff status list; otherwise it
                // stays empty.
                if (node.approvalType == 1) {
                    staffStatus = node.staffStatus?.firstOrNull {
                        val id = it.staffId
                        // The current user is looked up again for each staff entry; with no
                        // current user, the comparison is against null.
                        val model = User.current(context)
                        id == model?.staffId
                    }
                    if (staffStatus != null) {
                        view.pbAudit.progressDrawable = ContextCompat.getDrawable(context, R.drawable.progress_style1)
                        view.pbAudit.progress = view.pbAudit.max
                    }
                }
            }
            // A MATCH_PARENT width with weight 1 in the horizontal container gives every segment
            // an equal share of the row, with 2dp on each side.
            val ll = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            ll.leftMargin = DPUtil.dpToPx(2, context)
            ll.rightMargin = DPUtil.dpToPx(2, context)
            view.layoutParams = ll
            contentView.container.addView(view)
        }
        addOutProgress(item)
    }

    private fun addOutProgress(item: OrderItem) {
        // Ordered and outbound quantities are summed over all products; for example, quantities 3
        // and 2.5 give a total of 5.5.
        var totalQuantity = 0.0
        var outQuantity = 0.0
        item.orderProducts.forEach {
            totalQuantity += it.quantity
            outQuantity += it.outQuantity
        }
        val view = View.inflate(context, R.layout.order_progress_item, null)
        view.tvAuditText.visibility = View.VISIBLE
        view.tvAuditText.text = ""
        // An order status above 5 gets an empty gray bar, and its text stays the empty string set
        // just above.
        if (item.orderStatus <= 5) {
            when {
                // Nothing shipped yet: the bar is full in the default style when the status is
                // above 2, and empty otherwise.
                outQuantity == 0.0 -> {
                    if (item.orderStatus == 2 && outQuantity > 0) {
                        view.pbAudit.progress = view.pbAudit.max
                        view.pbAudit.progressDrawable = ContextCompat.getDrawable(context, R.drawable.progress_style1)
                    } else {
                        if (item.orderStatus > 2) {
                            view.pbAudit.progress = view.pbAudit.max
                            view.pbAudit.progressDrawable = ContextCompat.getDrawable(context, R.drawable.progress_style)
                        } else {
                            view.pbAudit.progress = 0
                        }
                    }

                    // Both sums are rounded half up to one decimal, so 2.25 shipped of 5.5 reads
                    // "2.3/5.5" and 0 of 5.5 reads "0.0/5.5".
                    view.tvAuditText.text = BigDecimal.valueOf(outQuantity).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "/" + BigDecimal.valueOf(totalQuantity).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()
                }
                outQuantity != totalQuantity -> {
                    // Partly shipped: the bar's scale becomes the total truncated to an int, so
                    // 2.5 shipped of 5.5 gives max 5 and progress 2, shown as "2.5/5.5".
                    if (outQuantity < totalQuantity && outQuantity > 0) {
                        view.pbAudit.setBackgroundResource(com.jaltero.procedure.R.color.gray1)
                        view.pbAudit.max = totalQuantity.toInt()
                        view.pbAudit.progress = outQuantity.toInt()
                        view.tvAuditText.text = BigDecimal.valueOf(outQuantity).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "/" + BigDecimal.valueOf(totalQuantity).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()
                        // The fill colour depends on the status: progress_style above 2, otherwise
                        // progress_style1.
                        if (item.orderStatus > 2) {
                            view.pbAudit.progressDrawable = ContextCompat.getDrawable(context, R.drawable.progress_style)
                        } else {
                            view.pbAudit.progressDrawable = ContextCompat.getDrawable(context, R.drawable.progress_style1)
                        }
                    } else if (outQuantity > totalQuantity) {
                        if (item.orderStatus == 2) {
                            view.pbAudit.progress = view.pbAudit.max
                            view.pbAudit.progressDrawable = ContextCompat.getDrawable(context, R.drawable.progress_style1)
                        } else {
                            if (item.orderStatus > 2) {
                                view.pbAudit.progress = view.pbAudit.max
                                view.pbAudit.progressDrawable = ContextCompat.getDrawable(context, R.drawable.progress_style)
                            } else {
                                view.pbAudit.progress = 0
                            }
                        }
                        view.tvAuditText.text = BigDecimal.valueOf(outQuantity).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "/" + BigDecimal.valueOf(totalQuantity).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()
                    }
                }
                else -> {
                    // Shipped equals ordered and is nonzero: the same status rules give a full
                    // progress_style1 bar for status 2, a full default bar above 2, and an empty
                    // bar below.
                    if (item.orderStatus == 2 && outQuantity > 0) {
                        view.pbAudit.progress = view.pbAudit.max
                        view.pbAudit.progressDrawable = ContextCompat.getDrawable(context, R.drawable.progress_style1)
                    } else {
                        if (item.orderStatus > 2) {
                            view.pbAudit.progress = view.pbAudit.max
                            view.pbAudit.progressDrawable = ContextCompat.getDrawable(context, R.drawable.progress_style)
                        } else {
                            view.pbAudit.progress = 0
                        }
                    }

                    view.tvAuditText.text = BigDecimal.valueOf(outQuantity).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "/" + BigDecimal.valueOf(totalQuantity).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()
                }
            }
        } else {
            view.pbAudit.progress = 0
            view.pbAudit.setBackgroundResource(com.jaltero.procedure.R.color.gray1)
        }
        // The same layout params as the node segments, so the quantity segment takes an equal
        // share of width and always sits last in the row.
        val ll = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        ll.leftMargin = DPUtil.dpToPx(2, context)
        ll.rightMargin = DPUtil.dpToPx(2, context)
        view.layoutParams = ll
        contentView.container.addView(view)
    }
}

/*
 * Runs the audit, completion and revoke flows for procurement orders from a FragmentActivity: it
 * picks a route, dialog or confirmation from the order's status and process nodes, then sends the
 * chosen action through ProcurementListViewModel. audit(ProcurementDetailModel) converts its input
 * and hands it to audit(ProcurementListModel), which leads to internalAudit and procurementAudit,
 * to finishProcurementAudit, or to ToReceiveFragment. revoke leads to internalRevoke. Every
 * request shows ProgressDialog first, dismisses it when the result arrives, and calls onRefresh
 * only on success.
 */
package com.minovia.orderprocurement.helper

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.widget.RadioGroup
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.procurement.model.ProcurementListModel
import com.minovia.orderprocurement.procurement.model.ProcurementDetailModel
import com.minovia.orderprocurement.procurement.ui.ToReceiveFragment
import com.minovia.orderprocurement.procurement.viewmodel.ProcurementListViewModel
import com.minovia.orderprocurement.view.AuditDialog
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.utils.showToast

class ProcurementAuditHelper(
    val context: FragmentActivity,
    val onRefresh: () -> Unit
) {
    /**
     * ViewModelProviders.of(activity) returns the same instance for the whole activity, so this
     * helper shares the view model with anything else in that activity that asks for it.
     */
    private val mViewModel =
        ViewModelProviders.of(context)
            .get(ProcurementListViewModel::class.java)

    fun audit(value: ProcurementDetailModel) {
        // Maps the detail model onto the list model so both entry points share one decision path.
        // The first five arguments are positional, so their order must match the
        // ProcurementListModel constructor.
        audit(
            ProcurementListModel(
                value.orderId,//订单id
                value.orderNumber,//订单号
                value.orderStatus,//订单状态
                value.promentOrderType,//采购类型
                value.outSourceOrderId,//外协单id
                isAllBatchAudit = value.isAllBatchAudit,//全部批次是否审核
                customerName = value.customerName,//客户名
                orderProducts = value.products,//采购成品列表
                orderProcess = value.orderProcess//采购审核流程
            )
        )
    }

    fun audit(value: ProcurementListModel) {
        // An order of procurement type 2 at status 2 skips auditing and opens the outsourcing task
        // detail. A missing outSourceOrderId is sent as 0.
        if (value.procurementOrderType == 2 && value.orderStatus == 2) {
            ARouter.getInstance().build("/outSourcing/OutsourcingTaskDetailActivity")
                .withLong("outsourcingId", value.outSourceOrderId ?: 0L)
                .navigation()
            return
        }
        // A null or blank customerName stops the flow with an informational dialog, before any
        // request is made.
        if (value.customerName.isNullOrBlank()) {
            android.support.v7.app.AlertDialog.Builder(context)
                .setMessage("选择供应商后才能审核")
                .setPositiveButton("确定", null)
                .show()
            return
        }
        val msgBuilder = SpannableStringBuilder("")
        // The when has no else branch, so any status above 2 does nothing.
        when {
            value.orderStatus < 2 -> {
                val productsIdList = ArrayList<String>()
                var hasOverStock = false
                // Collects the ids of over-stock products, with null ids sent as empty strings, so
                // a single request can fetch their stock material.
                value.orderProducts?.forEach {
                    if (it.isOverStock) {
                        productsIdList.add(it.productId ?: "")
                        hasOverStock = true
                    }
                }
                if (hasOverStock) {
                    ProgressDialog.show(context)
                    mViewModel.getProcurementStockMaterial(productsIdList)
                        .subscribe { result ->
                            ProgressDialog.dismiss()
                            // Rebuilds the over-stock list with the same predicate, so index k
                            // here lines up with index k in productsIdList.
                            val overStockProducts = value.orderProducts?.filter { it.isOverStock }
                            var userable = false
                            // userable becomes true as soon as one over-stock product has a
                            // usableStock other than 0, and a null stock counts. For example,
                            // stocks [0, 3] make it true at k = 1, while [0, 0] leaves it false.
                            for (k in 0 until productsIdList.size) {
                                if (overStockProducts?.get(k)?.usableStock != 0) {
                                    userable = true
                                    break
                                }
                            }
                            val message = StringBuilder()
                            message.append("库存准备不足，\n")
                            // Each line of the message pairs the name at one index of the response
                            // with the quantity and usableStock of the over-stock product at the
                            // same index.
                            result.data?.forEachIndexed { index, data ->
                                message.append(data.name ?: "--")
                                    .append(" 采购：")
                                    .append(overStockProducts?.get(index)?.quantity)
                                    .append("，可用库存：")
                                    .append(overStockProducts?.get(index)?.usableStock)
                                    .append("\n")
                            }
                            message.append("是否进行采购？")
                            AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage(message.toString())
                                .setNegativeButton("取消", null)
                                .apply {
                                    // The extra neutral button is offered only when some usable
                                    // stock exists.
                                    if (userable) {
                                        setNeutralButton(
                                            "转为库存单"
                                        ) { p0, p1 ->
                                            internalAudit(value, 5)
                                        }
                                    }
                                }
                                .setPositiveButton("确定") { _, _ ->
                                    internalAudit(value, value.orderStatus)
                                }
                                .show()
                        }.autoDisposable(context)
                } else {
                    // With no over-stock products, the flow goes straight to the audit dialog
                    // without a stock request.
                    internalAudit(value, value.orderStatus)
                }
            }
            value.orderStatus == 2 -> {
                // Only when every batch is audited does status 2 lead to the completion prompt.
                // Otherwise the receiving screen opens.
                if (value.isAllBatchAudit) {
                    // 0: all match, 1: some received more, 2: some received less, 3: both
                    var result = 0
                    // map is used here only for its side effect on result. A positive diff moves
                    // result to 1, and a negative diff moves it to 2, unless the opposite kind was
                    // already seen, which gives 3. For example, diffs [+2, 0, -1] go 0 to 1 to 3.
                    value.orderProducts!!.map {
                        if (it.quantityDiff > 0) {
                            result = if (result == 2 || result == 3) {
                                3
                            } else {
                                1
                            }
                        } else if (it.quantityDiff < 0) {
                            result = if (result == 1 || result == 3) {
                                3
                            } else {
                                2
                            }
                        }
                    }
                    when (result) {
                        0 -> {
                            msgBuilder.append("确认完成采购单: ${value.procurementOrderNumber} 吗？")
                        }
                        1 -> {
                            val hintText = "采购单: ${value.procurementOrderNumber} 的产品收货数大于采购数，确定完成采购单吗？"
                            msgBuilder.append(hintText)
                            // msgBuilder starts empty, so the offset found in hintText is also the
                            // offset in msgBuilder. The span colours one character at that offset.
                            val bgIndex = hintText.indexOf("大")
                            msgBuilder.setSpan(
                                ForegroundColorSpan(Color.parseColor("#c33232")),
                                bgIndex,
                                bgIndex + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        2 -> {
                            val hintText = "采购单: ${value.procurementOrderNumber} 的产品收货数小于采购数，确定完成采购单吗？"
                            msgBuilder.append(hintText)
                            val bgIndex = hintText.indexOf("小")
                            msgBuilder.setSpan(
                                ForegroundColorSpan(Color.parseColor("#c33232")),
                                bgIndex,
                                bgIndex + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        3 -> {
                            // The mixed case has no coloured span.
                            msgBuilder.append("采购单: ${value.procurementOrderNumber} 的产品收货数与采购数不符，确定完成采购单吗？")
                        }
                    }
                    // The dialog message keeps the span because msgBuilder is passed as a
                    // Spannable, not as a String.
                    AlertDialog.Builder(context)
                        .setMessage(msgBuilder)
                        .setPositiveButton("确定") { _, _ ->
                            finishProcurementAudit(value.procurementOrderId!!)
                        }
                        .setNegativeButton("取消", null)
                        .show()
                } else {
                    ToReceiveFragment.show(context.supportFragmentManager, value.procurementOrderId)
                }
            }
        }
    }

    fun revoke(detail: ProcurementDetailModel) {
        // The find callback records each node's id until it reaches the first node with status 0.
        // The result is the id of the node just before the first pending one, or 0 when the first
        // node is pending. For example, statuses [1, 1, 0] with ids [10, 11, 12] give 11. If no
        // node has status 0, the last node's id is kept, and a null id becomes 0.
        var procurementNodeId: Long? = 0L
        if (!detail.orderProcess?.nodes.isNullOrEmpty()) {
            detail.orderProcess!!.nodes!!
                .find {
                    if (it.status == 0) {
                        return@find true
                    }
                    procurementNodeId = it.id ?: 0L
                    return@find false
                }
        }
        // A receiveStatus above 0 adds a radio choice to the revoke confirmation.
        if (detail.receiveStatus > 0) {
            // Defaults to false and changes only through the radio listener. The positive button
            // reads it when clicked, so the user's last selection wins.
            var delDraft = false
            val view = LayoutInflater.from(context)
                .inflate(R.layout.opt_revoke_finance_order_view, null)
            val label = view.findViewById<TextView>(R.id.textView41)
            // The title names the same preceding node that procurementNodeId was taken from.
            label.text = getRevokeTitle(findPreProcurementStatusName(detail))
            val group = view.findViewById<RadioGroup>(R.id.selectGroup)
            group.setOnCheckedChangeListener { rgp, checkedId ->
                when (checkedId) {
                    R.id.draft -> {
                        delDraft = false
                    }
                    R.id.destory -> {
                        delDraft = true
                    }
                }
            }
            AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton("确定") { _, _ ->
                    internalRevoke(detail.orderId!!, procurementNodeId, delDraft)
                }
                .setNegativeButton("取消", null)
                .show()
        } else {
            AlertDialog.Builder(context)
                .setMessage(getRevokeTitle(findPreProcurementStatusName(detail)))
                .setPositiveButton("确定") { _, _ ->
                    internalRevoke(detail.orderId!!, procurementNodeId)
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    private fun getRevokeTitle(name: String): String {
        return "是否撤销【$name】的操作？"
    }

    /**
     * Uses the same walk as revoke, but collects names, so it returns the name of the node before
     * the first pending one. It returns an empty string when the first node is pending or there
     * are no nodes.
     */
    private fun findPreProcurementStatusName(detail: ProcurementDetailModel): String {
        var procurementStatusName = ""
        if (!detail.orderProcess?.nodes.isNullOrEmpty()) {
            detail.orderProcess!!.nodes!!
                .find {
                    if (it.status == 0) {
                        return@find true
                    }
                    procurementStatusName = it.name ?: ""
                    return@find false
                }
        }
        return procurementStatusName
    }

    /**
     * Sends action code 2 for the given node. delDraft is true only when the radio selection asked
     * for it.
     */
    private fun internalRevoke(
        procurementId: Long,
        procurementNodeId: Long?,
        delDraft: Boolean = false
    ) {
        ProgressDialog.show(context)
        mViewModel.procurementProcessAudit(
            procurementId,
            procurementNodeId,
            2,
            delDraft
        ).subscribe { result ->
            ProgressDialog.dismiss()
            if (result.success) {
                showToast(context, "撤销成功")
                onRefresh.invoke()
            } else {
                showToast(context, result.msg)
            }
        }.autoDisposable(context)
    }

    /**
     * Only statuses 0 and 1 open the audit dialog. Any other status passed in returns without
     * doing anything.
     */
    internal fun internalAudit(value: ProcurementListModel, status: Int) {
        when (status) {
            0, 1 -> {
                // The default label is replaced by the name of the first node with status 0, or by
                // an empty string if that name is null.
                var waitingTag = "采购单审核"
                if (!value.orderProcess?.nodes.isNullOrEmpty()) {
                    value.orderProcess!!.nodes!!
                        .find {
                            if (it.status == 0) {
                                waitingTag = it.name ?: ""
                                return@find true
                            }
                            return@find false
                        }
                }
                // The dialog reports flag 1 as approval. Any other flag value is treated as a
                // rejection.
                AuditDialog(context, waitingTag)
                    .show { flag, reason ->
                        procurementAudit(value, flag == 1, reason)
                    }
            }
        }
    }

    private fun procurementAudit(
        value: ProcurementListModel,
        flag: Boolean,
        reason: String
    ) {
        ProgressDialog.show(context)
        // Unlike revoke, this targets the first node with status 0 itself, and stays null if no
        // node is pending.
        var procurementNodeId: Long? = null
        if (!value.orderProcess?.nodes.isNullOrEmpty()) {
            value.orderProcess!!.nodes!!
                .find {
                    if (it.status == 0) {
                        procurementNodeId = it.id
                        return@find true
                    }
                    return@find false
                }
        }
        mViewModel.procurementProcessAudit(
            value.procurementOrderId!!,
            procurementNodeId,
            if (flag) {
                1
            } else {
                3
            },
            false,
            reason
        ).subscribe { result ->
            ProgressDialog.dismiss()
            if (result.success) {
                if (flag) {
                    showToast(context, "审核通过")
                } else {
                    showToast(context, "已驳回")
                }

                onRefresh.invoke()
            } else {
                showToast(context, result.msg)
            }
        }.autoDisposable(context)
    }

    /**
     * Reached only from the completion confirmation for a status-2 order whose batches are all
     * audited. The caller force-unwraps procurementOrderId before this call.
     */
    private fun finishProcurementAudit(procurementId: Long) {
        ProgressDialog.show(context)
        mViewModel.finishProcurementAudit(
            procurementId
        ).subscribe { result ->
            ProgressDialog.dismiss()
            if (result.success) {
                showToast(context, "采购单已完成")
                onRefresh.invoke()
            } else {
                showToast(context, result.msg)
            }
        }.autoDisposable(context)
    }

}

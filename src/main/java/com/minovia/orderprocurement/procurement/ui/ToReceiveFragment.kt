/*
 * Builds a receipt dialog in code. Rows for the pending lines are filled in when the view model
 * returns the order's receive records, followed by date, logistics number and remark fields. mRows
 * pairs each pending record with its quantity field and is the only link between the loaded
 * records and what is sent. The positive button gets its handler only after the dialog is shown,
 * so invalid input or a failed request leaves the dialog open. On success it refreshes whichever
 * of the known host activities it is attached to, then closes.
 */
package com.minovia.orderprocurement.procurement.ui

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.utils.showToast
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.comm.model.PendingRecord
import com.minovia.orderprocurement.procurement.viewmodel.ProcurementDetailViewModel
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Receiving goods of a procurement order: the lines still to receive (quantity still open
 * prefilled), the receipt date, logistics number and remark; "收货" sends the lines with a quantity
 * above 0. The host screen is refreshed after a receipt.
 */
class ToReceiveFragment : DialogFragment() {

    /**
     * ViewModel scoped to this fragment, so the receive records and the receipt request belong to
     * this dialog.
     */
    private val mViewModel by lazy { ViewModelProviders.of(this).get(ProcurementDetailViewModel::class.java) }
    /**
     * Reads the id stored by show(). Because show() always sets a Bundle, a null id leaves the key
     * missing, and Bundle.getLong then returns its default of 0.
     */
    private val orderId by lazy { arguments?.getLong(ORDER_ID) }
    /**
     * Rebuilt each time the records arrive, in the same order as the quantity fields in the
     * dialog.
     */
    private val mRows = mutableListOf<Pair<PendingRecord, EditText>>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; id = R.id.llReceiveRows }
        val date = EditText(context).apply {
            id = R.id.etReceiveDate
            hint = "收货日期"
            // Prefilled with the device's current date, formatted as yyyy-MM-dd.
            setText(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date()))
        }
        val logistic = EditText(context).apply { id = R.id.etLogisticNo; hint = "物流单号" }
        val comment = EditText(context).apply { id = R.id.etReceiveComment; hint = "备注" }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // 16dp converted to pixels; at a density of 2.0 this is 32px. There is no bottom
            // padding.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, 0)
            addView(rows)
            addView(date)
            addView(logistic)
            addView(comment)
        }
        // A failed fetch shows a toast and leaves the rows area empty. The chained
        // getReceiveRecords then requests the records for orderId.
        mViewModel.subscribeReceiveRecords { result ->
            if (!result.success) {
                showToast(context, result.msg)
                return@subscribeReceiveRecords
            }
            // Views and mRows are cleared together so they stay in step if the answer is delivered
            // more than once.
            rows.removeAllViews()
            mRows.clear()
            result.data?.toReceive?.forEach { record ->
                val open = (record.quantity ?: BigDecimal.ZERO) - (record.receivedQuantity ?: BigDecimal.ZERO)
                rows.addView(TextView(context).apply {
                    text = "${record.product?.name ?: "--"} ${record.product?.code ?: ""}  待收：${open.ncFormatDecimal()}"
                })
                val qty = EditText(context).apply {
                    // Allows decimals but not a sign, so a negative amount cannot be typed.
                    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    setText(open.ncFormatDecimal())
                }
                rows.addView(qty)
                mRows.add(Pair(record, qty))
            }
            // With no pending lines, only this text is shown, and pressing 收货 will toast because
            // nothing can be selected.
            if (mRows.isEmpty()) rows.addView(TextView(context).apply { text = "没有待收货的产品" })
        }.getReceiveRecords(orderId)
        val dialog = AlertDialog.Builder(context)
                .setTitle("收货")
                .setView(ScrollView(context).apply { addView(content) })
                .setPositiveButton("收货", null)
                .setNegativeButton("取消", null)
                .create()
        // getButton returns the button only once the dialog is shown, which is why the handler is
        // attached here.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Keeps the lines whose amount parses to more than 0 and stores that amount on the
                // record's localQuantity. Example: "2.5" is sent, while "", "0" or unparsable text
                // is skipped.
                val selected = mRows.mapNotNull { (record, edit) ->
                    val qty = edit.text.toString().toBigDecimalOrNull() ?: BigDecimal.ZERO
                    if (qty > BigDecimal.ZERO) record.also { it.localQuantity = qty } else null
                }
                // With nothing to send, the dialog stays open after the toast.
                if (selected.isEmpty()) {
                    showToast(context, "请填写收货数量")
                    return@setOnClickListener
                }
                // Blocks the screen until the answer arrives; it is dismissed on both success and
                // failure.
                ProgressDialog.show(activity)
                mViewModel.applyReceive(orderId, selected, date.text.toString(), logistic.text.toString(), comment.text.toString())
                        .subscribe {
                            ProgressDialog.dismiss()
                            if (it.success) {
                                // Each safe cast matches at most one host, so only that screen
                                // refreshes. A search host is also marked RESULT_OK so the list
                                // behind it refreshes when the user goes back.
                                showToast(context, "收货成功")
                                (activity as? ProcurementDetailActivity)?.refresh()
                                (activity as? ProcurementListActivity)?.refreshList()
                                (activity as? SearchProcurementsActivity)?.refreshProcurementList()
                                (activity as? SearchProcurementsActivity)?.setResult(Activity.RESULT_OK)
                                dismiss()
                            } else {
                                // On failure the dialog stays open with the entered values, so the
                                // user can try again.
                                showToast(context, it.msg)
                            }
                        }.autoDisposable(this)
            }
        }
        return dialog
    }

    companion object {
        private const val ORDER_ID = "procurementOrderId"

        /**
         * With a null id the Bundle stays empty, and orderId then reads as 0.
         */
        fun show(fm: FragmentManager, procurementOrderId: Long?) {
            ToReceiveFragment().apply {
                arguments = Bundle().apply { procurementOrderId?.let { putLong(ORDER_ID, it) } }
            }.show(fm, "ToReceiveFragment")
        }
    }
}

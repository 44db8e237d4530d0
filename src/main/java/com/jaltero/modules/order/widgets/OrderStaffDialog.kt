/*
 * Shows a dialog whose content view loads staff for a customer through a worker and lists them in
 * a RecyclerView; on confirm the adapter's current selection goes to the listener. StaffView
 * inflates its layout, binds the worker's callback, sets up the list and then starts loading; the
 * callback either hides the loading view and fills the adapter or shows the failure with a retry.
 */
package com.jaltero.modules.order.widgets

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jaltero.bean.Staff
import com.jaltero.modules.order.adapters.OrderStaffAdapter
import com.jaltero.modules.order.workers.OrderStaffAuthWorker
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.order_staff_dialog.view.*

class OrderStaffDialog {
    interface OnSelectStaffListener {
        fun onSelectStaff(staff: Staff?)
    }

    fun show(context: Context, customerId: Long?, selectStaffId: Long?, listener: OnSelectStaffListener) {
        val view = StaffView(context, customerId)
        AlertDialog.Builder(context)
                .setTitle("选择订单负责人")
                .setView(view)
                .setPositiveButton("确定") { _, _ ->
                    val staff = view.selectStaff
                    // The listener is skipped only when nothing is picked while a selection
                    // already exists: with selectStaffId 5 and no pick, nothing is reported; with
                    // selectStaffId null and no pick, onSelectStaff(null) is called.
                    if (staff != null || selectStaffId == null) {
                        listener.onSelectStaff(staff)
                    }
                }
                .setNegativeButton("取消", null)
                .show()
    }

    inner class StaffView(context: Context, val customerId: Long?) : FrameLayout(context) {
        internal val orderAdapter by lazy {
            OrderStaffAdapter(context)
        }

        internal val orderStaffWorker by lazy {
            OrderStaffAuthWorker(context)
        }

        val selectStaff: Staff?
            get() = orderAdapter.selectStaff

        /**
         * On success, data is assumed non-null; on failure, message is assumed non-null.
         */
        private val orderStaffCb: (Boolean, String?, List<Staff>?) -> Unit = { result, message, data ->
            if (result) {
                loading_view.dismiss()
                orderAdapter.setData(data!!)
            } else {
                // Show the error and retry loading when the user taps the page
                loading_view.fail(message!!) {
                    // The retry reuses the customerId and callback bound in init.
                    orderStaffWorker.loadData()
                }
            }
        }

        init {
            LayoutInflater.from(context).inflate(R.layout.order_staff_dialog, this)
            // Binding must happen before loadData at the end of init so the result reaches
            // orderStaffCb.
            orderStaffWorker.bind(customerId, orderStaffCb)

            recycler_view.apply {
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                        .sizeResId(R.dimen.line)
                        .colorResId(R.color.line)
                        .build())
                adapter = orderAdapter
            }

            orderStaffWorker.loadData()
        }
    }


}

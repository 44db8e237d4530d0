/*
 * Binds one row of a procurement detail list showing a receive or return record, live or
 * abandoned, and turns its action button into either an abandon-with-reason flow or a
 * confirm-delete flow. The adapter calls update with the row's item and the order status. Update
 * stores the item and fills title, date, status dot and button from the data class that the type
 * code selects. The click listener is set once in init and reads that stored item later, so update
 * must run before the first tap. Both flows hand the record to the activity-scoped
 * ProcurementDetailViewModel, which makes the actual change.
 */
package com.minovia.orderprocurement.procurement.ui.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.arch.lifecycle.ViewModelProviders

import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.comm.model.AbandonRecord
import com.minovia.orderprocurement.comm.model.ReturnAbandonRecord
import com.minovia.orderprocurement.comm.model.ReturnRecord
import com.minovia.orderprocurement.procurement.model.ProcurementDetailDataItem
import com.minovia.orderprocurement.procurement.model.ReceiveRecord
import com.minovia.orderprocurement.procurement.viewmodel.ProcurementDetailViewModel
import com.jaltero.ncui.utils.getActivityByContext
import com.jaltero.ncui.dialog.showMultiEditDialog

/**
 * Inflates the row layout with attachToRoot false, because RecyclerView attaches item views
 * itself.
 */
class DetailRecordGroupViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.opt_detail_record_group, parent, false)) {

    /**
     * Set on every update and read by the click listener; a tap before the first update throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var itemValue: ProcurementDetailDataItem
    private val mViewModel: ProcurementDetailViewModel

    init {
        // If the resolved activity is not a FragmentActivity, this cast throws while the holder is
        // being built.
        val activity = getActivityByContext(parent.context) as FragmentActivity
        // Scoping to the activity gives every holder and fragment of that activity the same
        // ViewModel instance, so actions taken here reach whatever observes it there.
        mViewModel = ViewModelProviders.of(activity).get(ProcurementDetailViewModel::class.java)
        // Because the listener reads itemValue at tap time, a recycled holder acts on its current
        // item, not the one it was created for.
        itemView.findViewById<Button>(R.id.btnAction).setOnClickListener {
            // 9: receive record, 12: abandoned receive record, 24: return record, 25: abandoned return record
            when (itemValue.type) {
                9 -> {
                    // The type code decides the cast; if it does not match the data class, the tap
                    // throws ClassCastException.
                    val receiveRecord = itemValue.data as ReceiveRecord
                    // Reason entry is capped at 140 characters; the callback passes the typed
                    // reason with the record to abandonReceiveRecord.
                    itemView.context.showMultiEditDialog("废弃原因", "请输入废弃原因","确定",
                        { reason -> mViewModel.abandonReceiveRecord(receiveRecord, reason) }, maxLength = 140)

                }
                12 -> {
                    val abandonRecord = itemValue.data as AbandonRecord
                    // Deletion needs confirmation; the negative button has a null listener, so it
                    // only dismisses the dialog.
                    AlertDialog.Builder(itemView.context)
                            .setMessage("是否删除该收货记录？")
                            .setPositiveButton("删除") { _, _ ->
                                mViewModel.deleteAbandonRecord(abandonRecord)
                            }
                            .setNegativeButton("取消", null).show()
                }
                24 -> {
                    val returnRecord = itemValue.data as ReturnRecord
                    // Same abandon flow as type 9, sent to abandonReturnRecord.
                    itemView.context.showMultiEditDialog("废弃原因", "请输入废弃原因","确定",
                            { reason -> mViewModel.abandonReturnRecord(returnRecord, reason) }, maxLength = 140)
                }
                25 -> {
                    val returnAbandonRecord = itemValue.data as ReturnAbandonRecord
                    AlertDialog.Builder(itemView.context)
                            .setMessage("是否删除该退货记录？")
                            .setPositiveButton("删除") { _, _ ->
                                mViewModel.deleteReturnAbandonRecord(returnAbandonRecord)
                            }
                            .setNegativeButton("取消", null).show()
                }
            }
        }
    }

    fun update(value: ProcurementDetailDataItem, orderStatus: Int) {
        itemValue = value

        // Holders are reused, so the return flag is cleared on each bind; only a type 9 record
        // with returns shows it again.
        itemView.findViewById<TextView>(R.id.returnFlag).visibility = View.GONE
        // An orderStatus of 3 or more hides the action button. The type 24 branch below may also
        // hide it.
        if (orderStatus >= 3) {
            itemView.findViewById<Button>(R.id.btnAction).visibility = View.GONE
        } else {
            itemView.findViewById<Button>(R.id.btnAction).visibility = View.VISIBLE
        }

        when (value.type) {
            9 -> {
                // The cast holds the record for the rest of the branch. If the type
                // code does not match the data class, it throws ClassCastException.
                val d = value.data as ReceiveRecord

                if (!d.returnList.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.returnFlag).visibility = View.VISIBLE
                    // isNullOrEmpty guarantees that index 0 exists, and only the first return is
                    // shown; for example, receive "R1" with returns "T1" and "T2" gives the title
                    // "R1·T1".
                    itemView.findViewById<TextView>(R.id.tvTitle).text = d.receiveNumber + "·" + d.returnList[0].number
                } else
                    itemView.findViewById<TextView>(R.id.tvTitle).text = d.receiveNumber
                // Shown again because a recycled holder may last have bound type 12 or 25, which
                // hide status and dot.
                itemView.findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivDot).visibility = View.VISIBLE
                // Any value other than 1 counts as pending and gets the orange dot.
                if (d.finished != 1) {
                    itemView.findViewById<TextView>(R.id.tvStatus).text = "待入库"
                    itemView.findViewById<ImageView>(R.id.ivDot).setImageResource(R.drawable.opt_dot_orange)
                } else {
                    itemView.findViewById<TextView>(R.id.tvStatus).text = "已完成"
                    itemView.findViewById<ImageView>(R.id.ivDot).setImageResource(R.drawable.opt_dot_green)
                }
                itemView.findViewById<TextView>(R.id.tvDate).text = d.receiveTime
                itemView.findViewById<Button>(R.id.btnAction).text = "废弃"
            }
            12 -> {
                val d = value.data as AbandonRecord
                itemView.findViewById<TextView>(R.id.tvTitle).text = d.receiveNumber
                // Abandoned records have no progress state, so status text and dot are hidden.
                itemView.findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivDot).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvDate).text = d.receiveTime
                itemView.findViewById<Button>(R.id.btnAction).text = "删除"
            }


            24 -> {
                val d = value.data as ReturnRecord

                itemView.findViewById<TextView>(R.id.tvTitle).text = d.returnNumber
                itemView.findViewById<TextView>(R.id.tvDate).text = d.returnTime
                itemView.findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivDot).visibility = View.VISIBLE

                // Here finished is a Boolean, unlike the Int that is compared with 1 for receive
                // records.
                if (d.finished) {
                    itemView.findViewById<TextView>(R.id.tvStatus).text = "已完成"
                    itemView.findViewById<ImageView>(R.id.ivDot).setImageResource(R.drawable.opt_dot_green)
                } else {
                    itemView.findViewById<TextView>(R.id.tvStatus).text = "待出库"
                    itemView.findViewById<ImageView>(R.id.ivDot).setImageResource(R.drawable.opt_dot_orange)
                }
                itemView.findViewById<Button>(R.id.btnAction).text = "废弃"
                // Records with unqualified QC returns cannot be abandoned
                if ((d.qcUnqualifiedReturn?.toDouble() ?: 0.0) > 0.0) itemView.findViewById<Button>(R.id.btnAction).visibility = View.GONE
                else if (orderStatus < 3) itemView.findViewById<Button>(R.id.btnAction).visibility = View.VISIBLE

            }
            25 -> {
                val d = value.data as ReturnAbandonRecord
                itemView.findViewById<TextView>(R.id.tvTitle).text = d.returnNumber
                itemView.findViewById<TextView>(R.id.tvDate).text = d.returnTime
                itemView.findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivDot).visibility = View.GONE
                // Same treatment as type 12. A type code with no branch here leaves the title,
                // date and button text as they were last bound.
                itemView.findViewById<Button>(R.id.btnAction).text = "删除"
            }
        }
    }
}

/*
 * Shows a bottom sheet listing the tasks the machine can switch to, and hands the tapped one back.
 * setData and setOnDialogDismissListener must come before the view is built, because onCreateView
 * turns tasks into row labels only once. A tap closes the sheet, then converts the picked
 * MachineOrderInfo into a MachineTaskEntity for the listener.
 */
package com.jaltero.procedure.module.view

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.module.entities.MachineOrderInfo
import com.jaltero.procedure.module.entities.MachineTaskEntity

/**
 * The tasks a machine can switch to, from the bottom: tapping one closes the sheet and hands that
 * task to the dismiss listener.
 */
class SwitchProductionBottomDialog : BottomSheetDialogFragment() {

    /**
     * Empty until setData is called; with no data the sheet shows an empty list.
     */
    private var tasks: List<MachineOrderInfo> = emptyList()
    private var listener: ((MachineTaskEntity) -> Unit)? = null

    fun setData(list: MutableList<MachineOrderInfo>) {
        tasks = list
    }

    fun setOnDialogDismissListener(listener: (MachineTaskEntity) -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(inflater.context)
        // Row label: work order number, product code|name, then reported over total quantity.
        list.adapter = ArrayAdapter(inflater.context, android.R.layout.simple_list_item_1, tasks.map {
            "${it.workOrderNumber}  ${it.item?.code}|${it.item?.name}  ${formatDecimal(it.jbkQuantity)}/${formatDecimal(it.totalQuantity)}"
        })
        list.setOnItemClickListener { _, _, position, _ ->
            val order = tasks[position]
            dismiss()
            // Copies the order field by field. The item id is a string here and becomes null when
            // it is not a number, and jbkQuantity becomes producedNum.
            listener?.invoke(MachineTaskEntity(
                    worOrderId = order.workOrderId, worOrderNumber = order.workOrderNumber,
                    worProcedureId = order.worProcedureId, worPtId = order.worPtId,
                    itemId = order.item?.id?.toLongOrNull(), itemCode = order.item?.code, itemName = order.item?.name,
                    itemAttribute = order.item?.attributes, unit = order.unit,
                    totalQuantity = order.totalQuantity, producedNum = order.jbkQuantity,
                    planStartTime = order.planStartTime, planEndTime = order.planEndTime, useDateHour = order.useDateHour,
                    comments = order.comments, imageList = order.images,
                    qcMethodType = order.qcMethodType, headQcStatus = order.headQcStatus))
        }
        return list
    }
}

package com.jaltero.procedure.module.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jaltero.procedure.R
import com.jaltero.procedure.formatDecimal
import com.jaltero.procedure.module.entities.ProcedureDetailNewBean

/** A procedure before the task's in the flow panel: its name, what it made and what it passed on. */
class PreProcessDetailView(context: Context) : FrameLayout(context) {
    init {
        View.inflate(context, R.layout.pd_view_process_detail, this)
    }

    fun initView(data: ProcedureDetailNewBean, info: ProcedureDetailNewBean.PreProcedureTaskInfo) {
        findViewById<TextView>(R.id.tvFlowProcedureName).text = info.procedureName
        findViewById<TextView>(R.id.tvFlowQuantity).text = "已生产 ${formatDecimal(info.producedNum)}，已流转 ${formatDecimal(info.flowQuantity)}"
    }
}

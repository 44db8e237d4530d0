/*
 * Inflates the same row layout as the earlier procedures and fills it for the task's own
 * procedure: the name comes from the bean.
 */
package com.jaltero.procedure.module.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jaltero.procedure.R
import com.jaltero.procedure.module.entities.ProcedureDetailNewBean

/** The task's own procedure, last in the flow panel. */
class CurrentProcessDetailView(context: Context) : FrameLayout(context) {
    init {
        View.inflate(context, R.layout.pd_view_process_detail, this)
    }

    fun initView(data: ProcedureDetailNewBean, info: ProcedureDetailNewBean.PreProcedureTaskInfo?) {
        findViewById<TextView>(R.id.tvFlowProcedureName).text = data.procedureName
        // The quantity row holds a fixed label, not produced or passed-on counts.
        findViewById<TextView>(R.id.tvFlowQuantity).text = "当前工序"
    }
}

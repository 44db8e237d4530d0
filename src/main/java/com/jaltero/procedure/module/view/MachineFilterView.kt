package com.jaltero.procedure.module.view

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.View

/**
 * Picks machine statuses to show (生产中, 调试中, 暂停, 故障, 停机, by position); "确定" hands the
 * positions ticked, in order, to the listener. The ticks stay for the next show.
 */
class MachineFilterView(val context: Context) {
    private val labels = arrayOf("生产中", "调试中", "暂停", "故障", "停机")
    private val checked = BooleanArray(labels.size)
    private var listener: ((List<Int>) -> Unit)? = null

    fun setOnMultiSelectedListener(listener: (List<Int>) -> Unit) {
        this.listener = listener
    }

    /** Opens the picker (for the bar under anchor). */
    fun show(anchor: View) {
        val ticks = checked.copyOf()
        AlertDialog.Builder(context)
                .setTitle("设备状态")
                .setMultiChoiceItems(labels, ticks) { _, which, isChecked -> ticks[which] = isChecked }
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { _, _ ->
                    ticks.copyInto(checked)
                    listener?.invoke(labels.indices.filter { checked[it] })
                }
                .show()
    }
}

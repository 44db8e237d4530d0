/*
 * Decides from the flags of an OrderCompleteCheckBean whether a production order may be completed.
 * checkOrderFinishByInventory returns true only when none of its five flags equals 1; otherwise it
 * shows the collected reasons in a toast and returns false. checkMaterialPrepareAndRemainder asks
 * about skipped material preparation and leftover material through dialogs, and reports the choice
 * to callback as 0, 1 or 2.
 */
package com.jaltero.modules.productiontask

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.TextView

import com.google.gson.Gson
import com.jaltero.modules.productiontask.entities.OrderCompleteCheckBean
import com.jaltero.newcorepro.R
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.util.ToastUtil

fun checkOrderFinishByInventory(context: Context, data: OrderCompleteCheckBean): Boolean {

    // Each flag equal to 1 appends a reason that starts with a newline; any other value counts as
    // clear.
    val sb = StringBuilder()
    if (data.hasUnfinishedReturnTask == 1){
        sb.append("\n有未完成的还料入库任务")
    }
    if (data.hasUnfinishedProductionTask == 1){
        sb.append("\n有未完成的生产入库任务")
    }
    if (data.hasUnfinishedQcTask == 1){
        sb.append("\n有未完成的检验入库任务")
    }
    if (data.hasWaitForQC == 1){
        // The procedure names are appended as the JSON text that Gson produces for them.
        val toJson = Gson().toJson(data.needQcProcedureNames)
        sb.append("\n有未完成的待检验任务$toJson")
    }
    if (data.shouldProduction == 1) {
        val toJson = Gson().toJson(data.needWorkProcedureNames)
        sb.append("\n有未报工的生产任务\n${toJson}")
    }

    val toString = sb.toString()

    // A blank result means no flag was set.
    if (toString.isBlank()){
        return true
    }
    // 去掉开头的换行符
    ToastUtil.show(context, sb.append(",不能完成生产单").toString().substring(1))
    return false

}


fun checkMaterialPrepareAndRemainder(
    context: Context,
    data: OrderCompleteCheckBean,
    callback: (Int) -> Unit
) {

    // Cancelling reports 2, and continuing with no remainder reports 0. When hasRemainder is 1,
    // the choice passes to showMaterialDialog instead.
    if (data.hasUnfinishedUseTask == 1) {
        val materialPrepareDialogBuilder = AlertDialog.Builder(context)
        materialPrepareDialogBuilder.setMessage("有未完成的备料出库任务，是否确定不再进行备料出库？")
            .setPositiveButton("确定",
                DialogInterface.OnClickListener { di, _ ->
                    if (data.hasRemainder == 1) {
                        // This dialog is dismissed before the remainder dialog opens, so only one
                        // dialog is on screen at a time.
                        di.dismiss()
                        showMaterialDialog(context, callback)
                    } else {
                        callback(0)
                        di.dismiss()
                    }
                })
            .setNegativeButton("取消",
                DialogInterface.OnClickListener { di, _ ->
                    callback(2)
                    di.dismiss()
                }).show()

    } else if (data.hasRemainder == 1) {
        showMaterialDialog(context, callback)

    } else {
        callback(0)
    }
}

private fun showMaterialDialog(context: Context, callback: (Int) -> Unit) {
    val builder =
        AlertDialog.Builder(context)
    val inflate =
        LayoutInflater.from(context).inflate(R.layout.has_remainder_material_dialog, null)
    builder.setView(inflate)
    val dialog = builder.create()
    builder.setCancelable(true)
    dialog.show()
    val tvGo = inflate.findViewById<TextView>(R.id.tvGo)
    // tvGo reports 1, tvReminder reports 0 and tvCancel reports 2, and each handler calls callback
    // before cancelling the dialog.
    DelayClick(tvGo).onClick {
        callback(1)
        dialog.cancel()
    }
    val tvReminder = inflate.findViewById<TextView>(R.id.tvReminder)
    DelayClick(tvReminder).onClick {
        callback(0)
        dialog.cancel()
    }
    val tvCancel = inflate.findViewById<TextView>(R.id.tvCancel)
    DelayClick(tvCancel).onClick {
        callback(2)
        dialog.cancel()
    }
}

/*
 * Shows an alert dialog that asks for a message under a given title and hands the typed text to a
 * callback when confirmed. Each call to show builds a new StatusCommitView, which inflates the
 * form and keeps a live counter against a 50-character limit. Going over the limit only changes
 * styling, and the confirm button passes the text whatever its length.
 */
package com.jaltero.modules.procedure.widgets

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.jakewharton.rxbinding2.widget.RxTextView
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.dialog_procedure_machine_update_status.view.*

class ProcedureMachineStatusDialog(val context: Context) {

    inner class StatusCommitView: FrameLayout{
        constructor(context: Context) : super(context) {
            LayoutInflater.from(context).inflate(R.layout.dialog_procedure_machine_update_status, this)
            // Runs on every text change and refreshes both the counter and the background, so the
            // two always match the current length.
            RxTextView.afterTextChangeEvents(edit_text).subscribe {
                val string = edit_text.text.length
                // Example: 53 characters gives "53/50" with "53" in red and the warning
                // background, while 50 or fewer show the plain counter.
                if(string> 50){
                    edit_view.setBackgroundResource(R.drawable.edit_bg_e)
                    val text = "$string/50"
                    val spanText = SpannableString(text)
                    val index = text.indexOf("/")
                    // Only the count is colored, from index 0 up to the slash.
                    spanText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context,com.jaltero.inventory.R.color.text_red)), 0, index,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    char_number.setText(spanText)
                }else {
                    edit_view.setBackgroundResource(R.drawable.edit_bg_n)
                    char_number.setText("$string/50")
                }
            }
        }
        fun getText():String{
            return edit_text.text.toString()
        }

        fun setTitle(title:String){
            title_text.setText(title)
        }
    }

    fun show(title:String, callback:(msg:String)->Unit) {
        val view = StatusCommitView(context)
        view.setTitle(title)
        AlertDialog.Builder(context).setTitle("提示")
                .setView(view)
                .setPositiveButton("确定"){ _, _ ->
                    callback(view.getText())
                }
                .setNegativeButton("取消", null)
                .show()
    }
}

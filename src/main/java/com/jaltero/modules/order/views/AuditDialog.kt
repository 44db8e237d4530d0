/*
 * A bottom-sheet dialog that asks the user to approve or refuse and reports the choice through a
 * callback. Approve is selected when it opens. Choosing refuse shows a reason field, clears it and
 * keeps okBtn disabled until text is entered. On confirm, the callback set by show(callback) gets
 * a result code and the reason text, then the dialog closes.
 */
package com.jaltero.modules.order.views

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import kotlinx.android.synthetic.main.dialog_receipt_audit.*

class AuditDialog(context: Context,val title:String):BottomSheetDialog(context) {
    // This is set only by show(callback); while it is null, confirming just dismisses the dialog.
    private var mOnAuditResult: ((Int, String) -> Unit)? = null
    init {
        setContentView(R.layout.dialog_receipt_audit)
        closeBtn.setOnClickListener { dismiss() }
        titleTv.text = title
        okBtn.isEnabled = true
        accessBtn.isSelected = true
        reasonInput.visibility = View.GONE
        accessBtn.setOnClickListener {
            refuseBtn.isSelected = false
            accessBtn.isSelected = true
            okBtn.isEnabled = true
            reasonInput.visibility = View.GONE
        }
        refuseBtn.setOnClickListener {
            refuseBtn.isSelected = true
            accessBtn.isSelected = false
            okBtn.isEnabled = false
            // Clearing the field fires afterTextChanged with length 0, which keeps okBtn disabled
            // until a reason is typed.
            reasonEt.setText("")
            reasonInput.visibility = View.VISIBLE
        }

        reasonEt.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                okBtn.isEnabled = (s?.length?:0) > 0
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        okBtn.setOnClickListener {
            // 1 = approved, 0 = refused, -1 = nothing selected
            val res = if (accessBtn.isSelected) 1 else if(refuseBtn.isSelected){
                // Over 140 characters, only a toast appears and the dialog stays open; exactly 140
                // passes.
                if(reasonEt.length() > 140){
                    ToastUtil.show(context,"字符数超过了限制")
                    return@setOnClickListener
                }
                0
            } else -1
            mOnAuditResult?.invoke(res,reasonEt.text.toString())
            dismiss()
        }
    }

    // The callback is stored before showing, so it is in place when okBtn is pressed.
    fun show(callback:(Int,String)->Unit):AuditDialog{
        mOnAuditResult = callback
        this.show()
        return this
    }
}

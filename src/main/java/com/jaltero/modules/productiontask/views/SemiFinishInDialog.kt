/*
 * Builds a non-cancelable alert dialog from a custom layout and sends its two action buttons to
 * caller callbacks, while a third button just dismisses it.
 */
package com.jaltero.modules.productiontask.views

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView

import com.jaltero.procedure.R

class SemiFinishInDialog : AlertDialog {
    /**
     * Only this constructor inflates the content and wires the buttons; the other two build a
     * plain AlertDialog.
     */
    constructor(context: Context, onSemiIn: () -> Unit, onDeny: () -> Unit) : super(context) {
        initView(context, onSemiIn, onDeny)
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)


    private fun initView(context: Context, onSemiIn: () -> Unit, onDeny: () -> Unit) {
        val view = View.inflate(context, R.layout.dialog_semi_finish_in_, null)
        // Back press and outside touches cannot close it, so tvCancel is the only built-in way
        // out.
        setCancelable(false)
        setContentView(view)
        // onDeny and onSemiIn do not dismiss the dialog, so the caller must close it if needed.
        findViewById<TextView>(com.jaltero.newcorepro.R.id.tvReminder)!!.setOnClickListener { onDeny() }
        findViewById<TextView>(com.jaltero.newcorepro.R.id.tvCancel)!!.setOnClickListener { dismiss() }
        findViewById<TextView>(com.jaltero.newcorepro.R.id.tvGo)!!.setOnClickListener { onSemiIn() }
    }


}

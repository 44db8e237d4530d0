/*
 * Wraps a centred dialog that shows a product list through the caller's RecyclerView adapter,
 * together with a title, a product-type count and a comment box. The constructor builds everything
 * once: it inflates the layout, sizes the window and wires throttled click streams for confirm,
 * cancel and clearing the comment. setData should run before show so that the title, count and
 * confirm callback are in place. Confirming passes the current comment text to that callback and
 * then closes the dialog. The clear icon is shown or hidden depending on whether the comment is
 * blank.
 */
package com.jaltero.modules.inventory.view

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.newcorepro.R
import java.util.concurrent.TimeUnit

class StockTaskBillDialog<VH: RecyclerView.ViewHolder>(private val context: Context, val adapter: RecyclerView.Adapter<VH>) {

    /**
     * Inflated without a parent, so it is attached only through setContentView in init; the first
     * access in init triggers the inflation.
     */
    private val mBillDialogRoot by lazy {
        LayoutInflater.from(context).inflate(R.layout.bill_dialog, null) as LinearLayout
    }

    private var mBillDialog: Dialog? = null

    /**
     * Receives the comment text on confirm; while it is null, confirm only dismisses.
     */
    var mCallback:((String)-> Unit)? = null

    init {
        mBillDialog = Dialog(context, R.style.CenterDialog)
        // Removes the root from the dialog's parent frame, if that frame exists, before the root
        // is set as content.
        if (mBillDialog!!.findViewById<FrameLayout>(R.id.parent) != null) {
            val viewGroup = mBillDialog!!.findViewById<View>(R.id.parent) as FrameLayout
            viewGroup.removeView(mBillDialogRoot)
        }
        mBillDialog?.setContentView(mBillDialogRoot)
        val params = mBillDialog?.getWindow()?.getAttributes()
        // The width is 80% of the screen width; for example, a 1080 px screen gives 864 px. The
        // height wraps the content.
        params?.width = (context.resources.displayMetrics.widthPixels.times(0.8)).toInt()
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mBillDialog?.getWindow()?.setAttributes(params)

        // The adapter is attached once here, so later data changes must come through the adapter
        // itself.
        mBillDialogRoot.findViewById<RecyclerView>(R.id.billProductionList).adapter = adapter

        mBillDialogRoot.findViewById<RecyclerView>(R.id.billProductionList).layoutManager = LinearLayoutManager(context)


        // throttleFirst takes the first click and ignores further clicks for one second, so a
        // double tap cannot run the callback twice. The comment text is read at click time.
        RxView.clicks(mBillDialogRoot.findViewById<TextView>(R.id.tvBillSure))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { mCallback?.invoke(mBillDialogRoot.findViewById<EditText>(R.id.etBillComment).text.toString()) ;mBillDialog?.dismiss() }


        // Cancel closes the dialog without calling the callback.
        RxView.clicks(mBillDialogRoot.findViewById<TextView>(R.id.tvBillCancle))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { mBillDialog?.dismiss() }

        // Clearing the text fires afterTextChanged, which then hides this icon.
        RxView.clicks(mBillDialogRoot.findViewById<ImageView>(R.id.icDelete))
                .throttleFirst(1,TimeUnit.SECONDS)
                .subscribe(
                        {mBillDialogRoot.findViewById<EditText>(R.id.etBillComment).setText("")
                           }
                )

        mBillDialogRoot.findViewById<EditText>(R.id.etBillComment).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Blank covers both empty and whitespace-only text, so "  " hides the icon; any
                // other text shows it.
                when {
                    s == null -> {
                        val view = mBillDialogRoot.findViewById<ImageView>(R.id.icDelete)
                        view.visibility = View.VISIBLE
                    }
                    s.toString().isNullOrBlank() -> {
                        val view = mBillDialogRoot.findViewById<ImageView>(R.id.icDelete)
                        view.visibility = View.GONE
                    }
                    else -> {
                        val view = mBillDialogRoot.findViewById<ImageView>(R.id.icDelete)
                        view.visibility = View.VISIBLE
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * The count is shown after a middle dot; for example, 3 gives "·3种产品". Each call replaces any
     * earlier callback.
     */
    fun setData( title: String,productionCount:Int,callback: (String) -> Unit){
        mBillDialogRoot.findViewById<TextView>(R.id.productionTypeCount).text = "·${productionCount}种产品"

        mCallback = callback

        mBillDialogRoot.findViewById<TextView>(R.id.stock_task_bill_dialog_title).text = title
    }

    /**
     * The dialog is created once in init, so show and dismiss can be called repeatedly on the same
     * instance.
     */
    fun show() {
        mBillDialog?.show()
    }

    fun dismiss() {
        mBillDialog?.dismiss()
    }

}

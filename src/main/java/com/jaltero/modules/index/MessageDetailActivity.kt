/*
 * Shows a single message passed in through an Intent, marks it as read, and lets the user delete
 * it or jump to the record it refers to. newIntent packs the message under the "messageEntity"
 * key, and onCreate reads it back from that key before anything else touches mMessageItem.
 * onCreate then fills the title, time and content views and shows goBtn only when the message type
 * and its user_object keys permit it. onGotoClick turns those keys into navigation, and
 * deleteMessage removes the message through MessageWorker and closes the screen on success.
 */
package com.jaltero.modules.index

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.jaltero.BaseActivity
import com.jaltero.modules.index.entitties.MessageEntity
import com.jaltero.modules.index.workers.MessageWorker
import com.jaltero.modules.inspection.ProcedureQcDetailActivity
import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.activity_message_detail.*

class MessageDetailActivity : BaseActivity() {

    // Set once in onCreate from the Intent extra; every other method reads it, so none may run
    // before onCreate assigns it.
    private lateinit var mMessageItem: MessageEntity

    // Built in onCreate with this activity; both read and deleteMessage send their single-item
    // lists through it.
    private lateinit var mWorker: MessageWorker

    companion object {

        /**
         * The only shown way to build the Intent; the extra key must stay identical to the one
         * read in onCreate.
         */
        fun newIntent(context: Context, messageEntity: MessageEntity): Intent {

            val intent = Intent(context, MessageDetailActivity::class.java)
            intent.putExtra("messageEntity", messageEntity)
            return intent
        }
    }

    // Dispatches on msg_type; a type that matches no branch does nothing. Each id is read from
    // user_object, converted with toString and then toLong, so "42" becomes 42L. A missing key or
    // a null user_object becomes the text "null", and a non-numeric value throws
    // NumberFormatException. goBtn is visible only for the CONFIRM_PROCESSING, PROCEDURE_TASK and
    // PROCEDURE_QC_TASK cases, after onCreate has checked their keys.
    internal fun onGotoClick() {

        when (mMessageItem.msg_type) {

            "DISPATCH_TASK" -> {

                val mId = mMessageItem.user_object?.get("id").toString().toLong()
            }
            "CONFIRM_PROCESSING", "PROCEDURE_TASK" -> {

                val billId = mMessageItem.user_object?.get("bill_id").toString().toLong()
                val rootItemId = mMessageItem.user_object?.get("rootItemId").toString()
                val processingTaskProductionId = mMessageItem.user_object?.get("processingTaskProductionId").toString().toLong()

                // Routes by path string rather than by class. Note the renaming:
                // processingTaskProductionId is sent as productsPSectionId and bill_id as
                // productionOrderId.
                ARouter.getInstance().build("/procedure/ProcessDetailsActivity")
                        .withLong("productsPSectionId", processingTaskProductionId)
                        .withLong("productionOrderId", billId)
                        .withString("rootItemId", rootItemId)
                        .navigation()
            }

            "INVENTORY_TASK" -> {
            }

            "MATERIAL_TASK" -> {
            }

            "REJECT_PROCESSING" -> {

                val mOrderId = mMessageItem.user_object?.get("procedure_id").toString().toLong()

            }

            "INVENTORY" -> {
            }

            "ORDER" -> {
                val mOrderId = mMessageItem.user_object?.get("order_id").toString().toLong()
                val mOrderNumber = mMessageItem.user_object?.get("order_number").toString()

                // Passes the order number as the screen title and the numeric id as orderId.
                val intent = Intent(this, com.jaltero.activity.order.SupplierOrderDetailActivity::class.java)
                intent.putExtra("title", mOrderNumber)
                intent.putExtra("orderId", mOrderId)
                startActivity(intent)
            }

            "PROCUREMENT_ORDER" -> {

                val mOrderId = mMessageItem.user_object?.get("p_order_id").toString().toLong()
                val mOrderNumber = mMessageItem.user_object?.get("p_order_number").toString()

            }

            "ORDER_DELIVERY" -> {
                val mOrderId = mMessageItem.user_object?.get("order_id").toString().toLong()
                val mOrderNumber = mMessageItem.user_object?.get("order_number").toString()

            }

            "ORDER_INVENTORY_CHANGE" -> {

                val mOrderId = mMessageItem.user_object?.get("order_id").toString().toLong()
                val mOrderNumber = mMessageItem.user_object?.get("order_number").toString()

                // Sends the same extras as the ORDER branch, so both types open the same order
                // screen.
                val intent = Intent(this, com.jaltero.activity.order.SupplierOrderDetailActivity::class.java)
                intent.putExtra("title", mOrderNumber)
                intent.putExtra("orderId", mOrderId)
                startActivity(intent)
            }
            "PROCEDURE_QC_TASK" -> {

                val mOrderId = mMessageItem.user_object?.get("processingId").toString().toLong()
                val qcMethod = mMessageItem.user_object?.get("qcMethod").toString()
                // Passes qcMethod through as raw text, so a missing key arrives as "null". That
                // cannot happen from the button, because onCreate hides it when the key is absent.
                startActivity(ProcedureQcDetailActivity.newIntent(this, mOrderId, qcMethod))

            }
            "REPAIR_TASK" -> {

                val mOrderId = mMessageItem.user_object?.get("procedure_id").toString().toLong()


            }
            "ORDER_PENDING_DELIVERY" -> {
                val mOrderId = mMessageItem.user_object?.get("order_id").toString().toLong()
                val mOrderNumber = mMessageItem.user_object?.get("order_number").toString()

                val intent = Intent(this, com.jaltero.activity.order.SupplierOrderDetailActivity::class.java)
                intent.putExtra("title", mOrderNumber)
                intent.putExtra("orderId", mOrderId)
                // The only difference from the ORDER branch is this extra flag.
                intent.putExtra("record", true)
                startActivity(intent)
            }
            "PROCUREMENT_ORDER_RECEIVE" -> {

                val mOrderId = mMessageItem.user_object?.get("procurement_order_id").toString().toLong()
                val mOrderNumber = mMessageItem.user_object?.get("procurement_order_number").toString()

            }
            "OUTSOURCE_SEND", "OUTSOURCE_CREATE", "OUTSOURCE_RECEIVE" -> {

                val mOrderId = mMessageItem.user_object?.get("outsourcing_id").toString().toLong()

            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        mWorker = MessageWorker(this)

        // The message must be Parcelable and stored under the same key that newIntent writes.
        mMessageItem = intent.getParcelableExtra("messageEntity")

        messageTitleTv.text = mMessageItem.title
        timeTv.text = mMessageItem.create_time
        messageContentTv.text = mMessageItem.content

        // 判断是否需要显示跳转按钮
        when (mMessageItem.msg_type) {

            "DISPATCH_TASK", "INVENTORY_TASK", "CONFIRM_PROCESSING",
            "PROCEDURE_TASK", "REJECT_PROCESSING",
            "ORDER", "PROCUREMENT_ORDER", "ORDER_DELIVERY", "ORDER_INVENTORY_CHANGE"
            , "PROCEDURE_QC_TASK", "REPAIR_TASK", "ORDER_PENDING_DELIVERY",
            "PROCUREMENT_ORDER_RECEIVE", "OUTSOURCE_CREATE", "OUTSOURCE_SEND", "OUTSOURCE_RECEIVE" -> {

                // The outer list names the types that may navigate, but this inner check leaves
                // the button visible only for the two types whose required keys are all present.
                // Every other type falls to GONE.
                when (mMessageItem.msg_type) {

                    "CONFIRM_PROCESSING", "PROCEDURE_TASK" -> {

                        val billId = mMessageItem.user_object?.get("bill_id")
                        val rootItemId = mMessageItem.user_object?.get("rootItemId")
                        val title = mMessageItem.user_object?.get("processingTaskId")

                        // All four keys must be non-null, including processingTaskId, even though
                        // onGotoClick never reads it. This keeps the conversion to long there from
                        // meeting the text "null".
                        if (billId != null && rootItemId != null && title != null && mMessageItem.user_object?.get("processingTaskProductionId") != null) {

                            goBtn.visibility = View.VISIBLE

                        } else {

                            goBtn.visibility = View.GONE
                        }
                    }

                    "PROCEDURE_QC_TASK" -> {

                        val processingId = mMessageItem.user_object?.get("processingId")
                        val qcMethod = mMessageItem.user_object?.get("qcMethod")

                        // Both keys must be present before the QC screen can be opened.
                        if (processingId != null && qcMethod != null) {

                            goBtn.visibility = View.VISIBLE

                        } else {

                            goBtn.visibility = View.GONE
                        }
                    }
                    else -> {

                        goBtn.visibility = View.GONE
                    }
                }


            }
            else -> {

                goBtn.visibility = View.GONE
            }
        }

        // Clicks go through DelayClick to onGotoClick. The listener is attached even when the
        // button is hidden.
        DelayClick(goBtn).onClick {

            onGotoClick()

        }

        // Marks the message as read as soon as the screen opens.
        read()

    }


    // Wraps the single message in a list for the worker and ignores the callback, so a failure to
    // mark it read is not shown.
    private fun read() {
        val lst = ArrayList<MessageEntity>()
        lst.add(mMessageItem)
        mWorker.readMessages(lst, { _, _ -> })
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Reuses the confirm menu from the procedure module and swaps its icon for a delete icon,
        // so the confirm item acts as delete here.
        menuInflater.inflate(com.jaltero.procedure.R.menu.menu_confirm, menu)
        menu.findItem(com.jaltero.procedure.R.id.confirm).setIcon(R.mipmap.ic_delete_white_24dp)
        return true
    }


    // Only the confirm item asks for confirmation before deleting. The method returns true for
    // every item, so none is passed on to the superclass.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            com.jaltero.procedure.R.id.confirm ->
                AlertDialog.Builder(this)
                        .setMessage(R.string.delete_dialog_message)
                        .setPositiveButton(com.jaltero.ncui.R.string.confirm) { _, _ -> deleteMessage() }
                        .setNegativeButton(com.jaltero.ncui.R.string.cancel, null)
                        .show()
        }
        return true
    }

    private fun deleteMessage() {
        // The progress dialog stays up until the worker callback dismisses it, on either outcome.
        ProgressDialog.show(this)
        val lst = ArrayList<MessageEntity>()
        lst.add(mMessageItem)
        mWorker.deleteMessages(lst, { result, msg ->
            ProgressDialog.dismiss()
            // On success the screen closes because its message no longer exists. On failure the
            // worker's message is shown and the screen stays open.
            if (result) {
                showToast(this, "删除成功")
                finish()
            } else
                showToast(this, msg)

        })
    }


}

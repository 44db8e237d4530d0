/*
 * Shows one procurement order and acts on it. onCreate connects ProcurementDetailViewModel's
 * detail, receipt, return and payment streams to one shared rebuild of the adapter, then refresh
 * loads all four for orderId. The menu is built from the loaded detail's orderStatus and rebuilt
 * each time a detail arrives. Actions that change the order go through changed, which sets
 * RESULT_OK and reloads. One-shot calls run through act, which adds a progress dialog and a toast.
 */
package com.minovia.orderprocurement.procurement.ui

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncbase.network.NCResult
import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.dialog.showMultiEditDialog
import com.jaltero.ncui.utils.showToast
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.helper.ProcurementAuditHelper
import com.minovia.orderprocurement.procurement.ui.adapter.ProcurementDetailAdapter
import com.minovia.orderprocurement.procurement.ui.view.ProcurementDetailHeader
import com.minovia.orderprocurement.procurement.viewmodel.ProcurementDetailViewModel
import com.minovia.orderprocurement.view.ShareDialog
import io.reactivex.Observable

/**
 * A procurement order: header (supplier, state, terms, address, custom fields), lines, charges,
 * totals, remark, attachments, receipts, returns and payments. Its menu approves or finishes,
 * revokes, receives goods, adds a remark, voids and deletes it. Any change sets RESULT_OK so the
 * list behind reloads.
 */
class ProcurementDetailActivity : AppCompatActivity() {

    private val mViewModel by lazy { ViewModelProviders.of(this).get(ProcurementDetailViewModel::class.java) }
    private val mAdapter = ProcurementDetailAdapter()
    /**
     * Falls back to 0 when the extra is missing. Because it is lazy, the intent is read on first
     * use, after the activity exists.
     */
    private val orderId by lazy { intent.getLongExtra(ORDER_ID, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opt_activity_procurement_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = intent.getStringExtra(ORDER_NUMBER) ?: "采购单详情"
        findViewById<RecyclerView>(R.id.rvDetail).apply {
            layoutManager = LinearLayoutManager(this@ProcurementDetailActivity)
            adapter = mAdapter
        }
        // rebuild ignores its argument and always builds from the view model's current state.
        // Whichever of the four streams answers last, the list then shows everything loaded so
        // far.
        val rebuild = { _: NCResult<*> -> mAdapter.setData(mViewModel.detail, mViewModel.buildDetailListData()) }
        mViewModel.subscribeDetail {
            if (it.success && it.data != null) {
                findViewById<ProcurementDetailHeader>(R.id.header).setData(it.data!!)
                // Needed because onCreateOptionsMenu returns an empty menu until a detail exists.
                invalidateOptionsMenu()
            } else if (!it.success) {
                // A successful reply with null data changes neither the header nor the menu, but
                // the list is still rebuilt.
                showToast(this, it.msg)
            }
            rebuild(it)
        }.subscribeReceiveRecords(rebuild).subscribeReturnRecords(rebuild).subscribePaymentRecords(rebuild)
        mViewModel.subscribeRecordChanged {
            // A failure with an empty message falls back to a fixed default text.
            if (it.success) setResult(Activity.RESULT_OK) else showToast(this, it.msg.ifEmpty { "操作失败" })
        }
        // Loading starts only after every stream has its listener.
        refresh()
    }

    /** Reloads the order and its records. */
    fun refresh() {
        // These are four separate requests with no order between them, and each reply triggers
        // rebuild on its own.
        mViewModel.getDetail(orderId)
        mViewModel.getReceiveRecords(orderId)
        mViewModel.getReturnRecords(orderId)
        mViewModel.getPaymentRecords(orderId)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Until the detail arrives the menu stays empty, which is also why the menu handlers can
        // use detail!!.
        val detail = mViewModel.detail ?: return true
        // Status 0 or 1 offers menuAudit. Status 2 offers menuReceive plus the same menuAudit id
        // under another title, so one handler serves both approving and finishing. Status 3 gets
        // neither item.
        if (detail.orderStatus < 2) menu.add(0, R.id.menuAudit, 0, "审核")
        if (detail.orderStatus == 2) {
            menu.add(0, R.id.menuReceive, 0, "收货")
            menu.add(0, R.id.menuAudit, 0, "完成")
        }
        // The Elvis binds tighter than !=, so this reads (first node status ?: 0) != 0. A missing
        // node list gives 0, which hides revoke.
        if (detail.orderStatus < 3 && detail.orderProcess?.nodes?.firstOrNull()?.status ?: 0 != 0) menu.add(0, R.id.menuRevoke, 0, "撤销")
        menu.add(0, R.id.menuComment, 0, "备注")
        if (detail.orderStatus != 4) menu.add(0, R.id.menuEdit, 0, "编辑")
        menu.add(0, R.id.menuShare, 0, "分享")
        if (detail.orderStatus != 4) menu.add(0, R.id.menuAbandon, 0, "作废")
        else menu.add(0, R.id.menuDelete, 0, "删除")
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val detail = mViewModel.detail
        when (item.itemId) {
            android.R.id.home -> finish()
            // This detail!! holds because the menu items exist only once a detail has loaded.
            R.id.menuAudit -> ProcurementAuditHelper(this) { changed() }.audit(detail!!)
            R.id.menuRevoke -> ProcurementAuditHelper(this) { changed() }.revoke(detail!!)
            R.id.menuReceive -> ToReceiveFragment.show(supportFragmentManager, orderId)
            // The edit screen's answer comes back in onActivityResult under EDIT_REQUEST.
            R.id.menuEdit -> startActivityForResult(RedactProcurementActivity.newIntent(this, detail), EDIT_REQUEST)
            R.id.menuShare -> ShareDialog.show(this, SHARE_URL + orderId, detail!!)
            // The remark is limited to 140 characters, and a successful remark counts as a change.
            R.id.menuComment -> showMultiEditDialog("备注", "请输入备注", "确定", { comment ->
                act(mViewModel.addComment(comment), "备注成功") { changed() }
            }, maxLength = 140)
            R.id.menuAbandon -> confirm("确定作废采购单吗？") {
                act(mViewModel.abandonProcurement(orderId), "已作废") { changed() }
            }
            R.id.menuDelete -> confirm("确定删除采购单吗？") {
                // After a delete the screen closes instead of refreshing, since there is no order
                // left to load.
                act(mViewModel.deleteProcurement(orderId), "已删除") {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the edit screen reloads the page; a cancel leaves it as it is.
        if (requestCode == EDIT_REQUEST && resultCode == Activity.RESULT_OK) changed()
    }

    /**
     * The result is set before reloading, so it stays RESULT_OK even if the reload fails.
     */
    private fun changed() {
        setResult(Activity.RESULT_OK)
        refresh()
    }

    /**
     * onOk runs only for the positive button, and the negative button just closes the dialog.
     */
    private fun confirm(message: String, onOk: () -> Unit) {
        AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton("确定") { _, _ -> onOk() }
                .setNegativeButton("取消", null)
                .show()
    }

    /**
     * The progress dialog opens before the call and closes on its first item, success or failure.
     * onSuccess runs only after a successful result, and the subscription ends with this activity
     * through autoDisposable.
     */
    private fun act(call: Observable<NCResult<Any>>, done: String, onSuccess: () -> Unit) {
        ProgressDialog.show(this)
        call.subscribe {
            ProgressDialog.dismiss()
            if (it.success) {
                showToast(this, done)
                onSuccess()
            } else {
                showToast(this, it.msg)
            }
        }.autoDisposable(this)
    }

    companion object {
        private const val ORDER_ID = "procurementOrderId"
        private const val ORDER_NUMBER = "procurementOrderNumber"
        private const val IS_OUTSOURCING = "isOutsourcing"
        /**
         * The request code that marks the edit screen's answer in onActivityResult.
         */
        private const val EDIT_REQUEST = 1
        /** The page a shared procurement order opens (the order's id follows). */
        const val SHARE_URL = "http://share.example/index/share/#/purchaseMobile/"

        fun newIntent(context: Context, procurementOrderId: Long, procurementOrderNumber: String?, isOutsourcing: Boolean): Intent =
                Intent(context, ProcurementDetailActivity::class.java)
                        .putExtra(ORDER_ID, procurementOrderId)
                        .putExtra(ORDER_NUMBER, procurementOrderNumber)
                        .putExtra(IS_OUTSOURCING, isOutsourcing)
    }
}

/*
 * Shows a bill's tags in a list and keeps that list in step with the server. Tags and bill id
 * arrive in the launching Intent built by newIntent, and getParam must run before initView so the
 * adapter starts with them. Deleting a tag in the adapter calls refresh, which asks the worker to
 * reload the bill and hands the result to callback to replace the adapter's data. Adding a tag
 * goes to AddTagActivity, and a successful add closes this screen instead of reloading it.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import com.jaltero.BaseActivity
import com.jaltero.bean.BillDetail
import com.jaltero.bean.Tag
import com.jaltero.modules.productiontask.adapter.EditTagAdapter
import com.jaltero.modules.productiontask.worker.ProductionProcedureWorker
import com.jaltero.newcorepro.R
import com.jaltero.widgets.ProgressDialog
import kotlinx.android.synthetic.main.activity_edit_tag.*

class EditTagActivity : BaseActivity() {
    private lateinit var tagAdapter: EditTagAdapter
    var tagList: List<Tag> = emptyList()
    private lateinit var worker: ProductionProcedureWorker
    private var billId: Long? = null
    private lateinit var progressDialog: ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_tag)
        // Must run before initView, which passes tagList to the adapter.
        getParam()
        initView()
    }

    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            onBack()
        }
        worker = ProductionProcedureWorker(this)
        progressDialog = ProgressDialog(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        tagAdapter = EditTagAdapter(this)
        // Instead of removing the row locally, a delete reloads the whole bill, so the list shows
        // what the server holds.
        tagAdapter.setOnDeleteListener { refresh() }
        recyclerView.adapter = tagAdapter
        tagAdapter.setData(tagList)
    }

    private fun getParam() {
        // A missing extra leaves an empty list rather than null.
        this.tagList = intent.getParcelableArrayListExtra<Tag>("tagsList") ?: emptyList()
        // getLongExtra gives 0 when the extra is absent, so billId is not null after this and
        // refresh always calls the worker.
        this.billId = intent.getLongExtra("billId", 0)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.add_tag, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.addTag -> {
                startActivityForResult(AddTagActivity.newIntent(this, billId), CODE_REFRESH)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CODE_REFRESH && resultCode == Activity.RESULT_OK) {
            // A successful add is passed up to this screen's caller with RESULT_OK, and this
            // screen closes rather than refreshing.
            setResult(Activity.RESULT_OK)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // worker is set in initView, so it must have run before this.
        worker.unBind()
        super.onDestroy()
    }

    // Reloads the bill so the tag list reflects the server state
    fun refresh() {
        progressDialog.show()
        billId?.let {
            worker.loadBillData(it, callback)
        }
    }

    private val callback: (valid: Boolean, errMag: String, billDetail: BillDetail?) -> Unit
    = { valid, errMag, billDetail ->
        progressDialog.dismiss()
        if (valid) {
            tagList = billDetail?.bill?.tags ?: emptyList()
            tagAdapter.setData(tagList)
        } else {
            // On failure the current list stays, and the retry action runs the same reload again.
            Snackbar.make(rootView, errMag, Snackbar.LENGTH_LONG).setAction(com.jaltero.ncui.R.string.click_to_retry) {
                refresh()
            }.show()
        }
    }

    private fun onBack() {
        // RESULT_OK is returned even when nothing was edited, whether the user leaves by the
        // toolbar or the back key.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    companion object {
        const val CODE_REFRESH = 0
        fun newIntent(context: Context, tags: ArrayList<Tag>, billId: Long?): Intent {
            val intent = Intent(context, EditTagActivity::class.java)
            intent.putParcelableArrayListExtra("tagsList", tags)
            intent.putExtra("billId", billId)
            return intent
        }
    }
}

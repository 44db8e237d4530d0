/*
 * Reuses the procedure list screen for procedures linked to a work order and adds a button that
 * removes the link through DisconnectWorker. getParam reads the order and work order ids and hands
 * them, with mCallBack, to the worker before initView shows the cancel-link area. A successful
 * unlink returns RESULT_OK to the caller and closes the screen, and a failure shows the returned
 * message as a toast.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.jaltero.modules.productiontask.entities.ProductTask
import com.jaltero.modules.productiontask.worker.DisconnectWorker
import com.jaltero.util.ToastUtil
import kotlinx.android.synthetic.main.activity_edit_tag.*

// 关联工单的工序列表，可取消关联
class ProcedureListLinkActivity : ProcedureListActivity() {
    companion object {
        fun newIntent(context: Context, productTaskList: List<ProductTask>?, useDateHour: Int? = 0,
                      dueDate: String, workOrderId: Long, orderId: Long?, unit: String):
                Intent {
            val intent = Intent(context, ProcedureListLinkActivity::class.java)
            intent.putParcelableArrayListExtra("productTaskList", productTaskList as? ArrayList<ProductTask>)
            intent.putExtra("useDateHour", useDateHour)
            intent.putExtra("dueDate", dueDate)
            intent.putExtra("workOrderId", workOrderId)
            intent.putExtra("orderId", orderId)
            intent.putExtra("unit", unit)
            return intent
        }
    }

    // Left empty, so tapping a row in this screen opens no detail page.
    override fun setAdapterOnItemClick() {

    }

    private val worker: DisconnectWorker by lazy {
        DisconnectWorker(this)
    }

    // Ignores the argument and uses the unit passed in the launch Intent.
    override fun setUnit(x: String) {
        val unit = intent.getStringExtra("unit")
        mAdapter.setUnit(unit)
    }

    override fun showEmptyLayout(data: List<ProductTask>?) {
        super.showEmptyLayout(data)
        if (data.isNullOrEmpty()) {
            empty_layout.setEmptyText("暂无生产工序")
            empty_layout.visibility = View.VISIBLE
        } else {
            empty_layout.visibility = View.GONE
        }
    }

    private var workOrderId: Long? = null
    private var orderId: Long? = null
    // Ids missing from the Intent read back as 0. The worker is created here, lazily, on first
    // access.
    override fun getParam() {
        super.getParam()
        workOrderId = intent.getLongExtra("workOrderId", 0L)
        orderId = intent.getLongExtra("orderId", 0L)
        worker.initParam(orderId, workOrderId, mCallBack)
    }

    override fun initView() {
        fl_cancel_link.visibility = View.VISIBLE
        fl_disconnect.setOnClickListener {
            disconnectRequest()
        }
        super.initView()
    }

    // The first parameter says whether the unlink succeeded, and the third is the message shown in
    // the toast on failure.
    private var mCallBack: (Boolean, Any?, String?) -> Unit = { p1, p2, p3 ->
        if (p1) {
            setResult(Activity.RESULT_OK)
            finish()
        }else{
            ToastUtil.show(this, p3)
        }
    }

    private fun disconnectRequest() {
        worker.cancelLink()
    }

    // Cancels the worker's pending work before the activity is torn down.
    override fun onDestroy() {
        worker.cancel()
        super.onDestroy()
    }
}

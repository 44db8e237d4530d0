/*
 * Loads one outsourcing task by id in onCreate and hands its itemId, procedures and materials to
 * OutsourcingOutAdapter, which holds the quantities typed in. On confirm, commit takes the
 * procedure and material lines from the adapter, refuses to send when both are empty, and posts
 * them with the task id. Success shows a toast, sets RESULT_OK and finishes, which makes
 * OutsourcingTasksActivity reload its first page. Both requests add their Disposable to
 * mDisposables, which onDestroy clears.
 */
package com.jaltero.ncoutsourcing.module.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.RxSchedulers
import com.jaltero.ncoutsourcing.R
import com.jaltero.ncoutsourcing.api.OutSourceOutBody
import com.jaltero.ncoutsourcing.api.apiService
import com.jaltero.ncoutsourcing.module.adapter.OutsourcingOutAdapter
import com.jaltero.ncoutsourcing.module.entities.OutSourceTaskItem
import com.jaltero.ncui.activity.BaseActivity
import com.jaltero.ncui.utils.showToast
import com.jaltero.ncbase.utils.outsourcing_param_outsourcingId
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Send out a task: the quantity of each procedure and material to send; "确定转出" sends the entered
 * ones and closes with RESULT_OK. Also the outsourcing task detail that ARouter opens by its id.
 */
@Route(path = "/outSourcing/OutsourcingTaskDetailActivity")
class OutsourcingOutActivity : BaseActivity() {

    companion object {
        const val EXTRA_TASK_ID = outsourcing_param_outsourcingId
        /**
         * A null taskId is stored as 0, the same value onCreate falls back to when the extra is
         * missing.
         */
        fun intent(context: Context, taskId: Long?): Intent =
                Intent(context, OutsourcingOutActivity::class.java).putExtra(EXTRA_TASK_ID, taskId ?: 0L)
    }

    private val mAdapter by lazy { OutsourcingOutAdapter(this) }
    private val mDisposables = CompositeDisposable()
    private var mTaskId = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nco_activity_outsourcing_out)
        title = "委外转出"
        // With no extra this is 0, and both the task load and the send-out then use id 0.
        mTaskId = intent.getLongExtra(EXTRA_TASK_ID, 0L)
        val list = findViewById<RecyclerView>(R.id.nco_out_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = mAdapter
        findViewById<View>(R.id.nco_out_confirm).setOnClickListener { commit() }
        apiService().outSourceTask(mTaskId).compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<OutSourceTaskItem>() {
                    override fun onSuccess(data: OutSourceTaskItem?) {
                        // A null response hands the adapter null for all three values.
                        mAdapter.setData(data?.itemId, data?.procedures, data?.materials)
                    }

                    override fun onFailed(code: Int, msg: String) = showToast(self, msg)
                    override fun onSubscribe(d: Disposable) {
                        mDisposables.add(d)
                    }
                })
    }

    private fun commit() {
        val procedures = mAdapter.getProcedureOutParams()
        val materials = mAdapter.getMaterialOutParams()
        // When neither list has a line, there is nothing to send, so the user is prompted and no
        // request is made.
        if (procedures.isEmpty() && materials.isEmpty()) {
            showToast(this, "请输入转出数量")
            return
        }
        apiService().outSourceOut(OutSourceOutBody(mTaskId, procedures, materials)).compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        showToast(self, "转出成功")
                        // RESULT_OK is what the task list checks before it reloads from page 0.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onFailed(code: Int, msg: String) = showToast(self, msg)
                    override fun onSubscribe(d: Disposable) {
                        mDisposables.add(d)
                    }
                })
    }

    override fun onDestroy() {
        // Clearing disposes every pending request, so a late answer never reaches this destroyed
        // activity.
        mDisposables.clear()
        super.onDestroy()
    }
}

/*
 * Shows how far a task has been sent out. It reads the task id under OutsourcingOutActivity's
 * extra key, loads that task once in onCreate, and passes its unit, procedures and materials to
 * OutsourcingOutProgressAdapter. A failure shows the server message as a toast. The subscription
 * is kept in mDisposables and disposed in onDestroy.
 */
package com.jaltero.ncoutsourcing.module.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.RxSchedulers
import com.jaltero.ncoutsourcing.R
import com.jaltero.ncoutsourcing.api.apiService
import com.jaltero.ncoutsourcing.module.adapter.OutsourcingOutProgressAdapter
import com.jaltero.ncoutsourcing.module.entities.OutSourceTaskItem
import com.jaltero.ncui.activity.BaseActivity
import com.jaltero.ncui.utils.showToast
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** How far a task's procedures and materials have been sent out: its history as ARouter opens it by id. */
@Route(path = "/outSourcing/OutsourcingHistoryActivity")
class OutsourcingOutProgressActivity : BaseActivity() {

    companion object {
        /**
         * Uses the send-out screen's extra key, so both screens read the id the same way; a null
         * id becomes 0.
         */
        fun intent(context: Context, taskId: Long?): Intent =
                Intent(context, OutsourcingOutProgressActivity::class.java)
                        .putExtra(OutsourcingOutActivity.EXTRA_TASK_ID, taskId ?: 0L)
    }

    private val mAdapter by lazy { OutsourcingOutProgressAdapter(this) }
    private val mDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nco_activity_out_progress)
        title = "转出进度"
        val list = findViewById<RecyclerView>(R.id.nco_progress_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = mAdapter
        // A missing extra gives id 0, which is still sent to the server.
        apiService().outSourceTask(intent.getLongExtra(OutsourcingOutActivity.EXTRA_TASK_ID, 0L))
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<OutSourceTaskItem>() {
                    override fun onSuccess(data: OutSourceTaskItem?) {
                        // The adapter receives the task's unit, not the itemId the send-out screen
                        // passes; a null response gives it three nulls.
                        mAdapter.setData(data?.unit, data?.procedures, data?.materials)
                    }

                    override fun onFailed(code: Int, msg: String) = showToast(self, msg)
                    override fun onSubscribe(d: Disposable) {
                        mDisposables.add(d)
                    }
                })
    }

    override fun onDestroy() {
        // Disposing here stops a late response from reaching the destroyed screen.
        mDisposables.clear()
        super.onDestroy()
    }
}

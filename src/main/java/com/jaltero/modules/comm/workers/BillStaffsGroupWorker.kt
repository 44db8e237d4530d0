/*
 * Loads group and staff data for assigning a production order's procedure. bind must come before
 * loadData: it stores the assignee type, the procedure and procedure-set ids, and the callback,
 * and loadData sends the ids with both requests. The groups request runs first; only when it
 * succeeds does the staff request start, and the callback then gets both lists in one call. Either
 * failure goes through fail. unBind drops the callback and disposes of both requests.
 */
package com.jaltero.modules.comm.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.Group
import com.jaltero.modules.comm.entities.BillGroupStaff
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Loads who a procedure of a production order can be given to: the production groups, then the
 * staff by group. Both go to the callback given to bind, on the main thread.
 */
class BillStaffsGroupWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    /**
     * This field and the two ids below stay 0 until bind sets them.
     */
    private var assigneeType = 0
    private var procedureId: Long = 0
    private var procedureSetId: Long = 0
    /**
     * The callback's arguments are success, error message, groups and staff lists.
     */
    private var cb: ((Boolean, String?, List<Group>?, List<BillGroupStaff>?) -> Unit)? = null

    fun bind(assigneeType: Int, procedureId: Long, procedureSetId: Long,
             cb: (Boolean, String?, List<Group>?, List<BillGroupStaff>?) -> Unit) {
        this.assigneeType = assigneeType
        this.procedureId = procedureId
        this.procedureSetId = procedureSetId
        this.cb = cb
    }

    fun loadData() {
        val api = ApiManager.getApiService(context)
        api.billGroups(assigneeType, procedureId, procedureSetId)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<Group>>() {
                    override fun onSuccess(data: List<Group>?) {
                        // Started inside the groups' onSuccess, so the two loads run one after the
                        // other; the groups list waits in this closure until the staff arrive.
                        api.billGroupStaffs(assigneeType, procedureId, procedureSetId)
                                .compose(RxSchedulers.io_main())
                                .subscribe(object : ResultObserver<List<BillGroupStaff>>() {
                                    override fun onSuccess(staffs: List<BillGroupStaff>?) {
                                        // Null lists become empty ones, so a success never passes
                                        // null lists.
                                        cb?.invoke(true, null, data ?: emptyList(), staffs ?: emptyList())
                                    }

                                    override fun onFailed(code: Int, msg: String) = fail(msg)

                                    override fun onSubscribe(d: Disposable) {
                                        disposables.add(d)
                                    }
                                })
                    }

                    override fun onFailed(code: Int, msg: String) = fail(msg)

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /** Drops the callback and cancels the requests still running (when the screen closes). */
    fun unBind() {
        cb = null
        disposables.clear()
    }

    private fun fail(msg: String) {
        // An empty message becomes 加载失败; on failure both lists are null.
        cb?.invoke(false, if (msg.isEmpty()) "加载失败" else msg, null, null)
    }
}

package com.jaltero.modules.comm.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.Staff
import com.jaltero.getPinyin
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Loads the staff a report can be made by (for the report-staff picker) and searches them by name.
 * Load results go to the callback given to bind, on the main thread; unBind drops it and cancels
 * a load still running.
 */
class StaffWorker(val context: Context) {
    private val compositeDisposable = CompositeDisposable()
    private var groupId: Long = 0
    private var filterIds: LongArray? = null
    private var isQc = false
    private var staffsCb: ((Boolean, String?, List<Staff>?) -> Unit)? = null

    /**
     * The staff loaded last, or the list the caller handed in; search looks through these.
     */
    var staffList: List<Staff>? = null

    /**
     * groupId 0 means no group: all staff of the kind. Staff whose ids are in filterIds are left
     * out of every load.
     */
    fun bind(groupId: Long, filterIds: LongArray?, cb: (Boolean, String?, List<Staff>?) -> Unit) {
        this.groupId = groupId
        this.filterIds = filterIds
        this.staffsCb = cb
    }

    fun unBind() {
        staffsCb = null
        compositeDisposable.clear()
    }

    /**
     * Loads QC inspectors when isQc is true, else production staff. Without an argument (a pull to
     * refresh) it loads the kind loaded last.
     */
    fun loadData(isQc: Boolean = this.isQc) {
        this.isQc = isQc
        ApiManager.getApiService(context).reportStaffs(if (groupId > 0) groupId else null, isQc)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<List<Staff>>() {
                    override fun onSuccess(data: List<Staff>?) {
                        val list = (data ?: emptyList()).filter { filterIds?.contains(it.id) != true }
                        staffList = list
                        staffsCb?.invoke(true, null, list)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        staffsCb?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }
                })
    }

    /**
     * Answers at once with the staff of staffList whose name contains query, ignoring case, or
     * whose name's pinyin does (e.g. "li" finds 李娜). A blank query gives all of them.
     */
    fun search(query: String?, cb: (Boolean, String?, List<Staff>?) -> Unit) {
        val text = query?.trim() ?: ""
        val staffs = staffList ?: emptyList()
        if (text.isEmpty()) {
            cb(true, null, staffs)
            return
        }
        val pinyin = text.toUpperCase()
        cb(true, null, staffs.filter {
            val name = it.name ?: ""
            name.contains(text, true) || getPinyin(name).contains(pinyin)
        })
    }
}

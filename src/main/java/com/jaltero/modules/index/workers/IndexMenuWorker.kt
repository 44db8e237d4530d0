/*
 * Fetches the menu-tab modules and the dashboards as two independent requests, whose answers go to
 * callbacks set beforehand. Set each callback before loadData or getIndexDashboard: an answer that
 * arrives while its callback is null is dropped, though loadData still caches the modules. Both
 * requests share one CompositeDisposable, so cancel stops whichever is still running.
 */
package com.jaltero.modules.index.workers

import android.content.Context
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.index.api.apiService
import com.jaltero.modules.index.entitties.DashboardEntity
import com.jaltero.modules.index.entitties.IndexMenuEntity
import com.jaltero.ncbase.network.ResponseObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Loads the modules of the menu tab and its dashboards; each callback gets its answer on the main thread. */
class IndexMenuWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    /**
     * Gets (success, message, modules); on failure the message is the server's and the list is
     * null.
     */
    private var indexMenuCb: ((Boolean, String, List<IndexMenuEntity>?) -> Unit)? = null
    private var dashboardCb: ((Boolean, String, List<DashboardEntity>?) -> Unit)? = null
    /**
     * Replaced only on success, so a failed reload keeps the previous modules.
     */
    private var indexMenus: List<IndexMenuEntity>? = null

    fun setIndexMenuCb(cb: (Boolean, String, List<IndexMenuEntity>?) -> Unit) {
        indexMenuCb = cb
    }

    fun setDashboardCb(cb: (Boolean, String, List<DashboardEntity>?) -> Unit) {
        dashboardCb = cb
    }

    /** The modules loaded last. */
    fun getIndexMenus() = indexMenus

    fun loadData() {
        apiService().indexMenus()
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<List<IndexMenuEntity>>() {
                    override fun onSuccess(data: List<IndexMenuEntity>?) {
                        // Cached before the callback runs, so a callback that calls getIndexMenus
                        // already sees the new list.
                        indexMenus = data
                        indexMenuCb?.invoke(true, "", data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        indexMenuCb?.invoke(false, msg, null)
                    }

                    // Collected so that cancel can dispose the request if it is still running.
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun getIndexDashboard() {
        apiService().indexDashboards()
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<List<DashboardEntity>>() {
                    override fun onSuccess(data: List<DashboardEntity>?) {
                        dashboardCb?.invoke(true, "", data)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        dashboardCb?.invoke(false, msg, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * clear disposes the running requests but leaves the container usable, so loads can start
     * again after cancel.
     */
    fun cancel() = disposables.clear()
}

package com.jaltero.modules.index.workers

import android.content.Context
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.index.api.apiService
import com.jaltero.ncbase.network.ResponseObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** The "my" tab's calls: the unread-message count and logging out. */
class IndexMyWorker(val context: Context) {
    private val disposables = CompositeDisposable()

    /** Answers the unread count (0 when the call fails). */
    fun remindMessage(cb: (Int) -> Unit) {
        apiService().remindMessage()
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Int>() {
                    override fun onSuccess(data: Int?) = cb(data ?: 0)

                    override fun onFailed(code: Int, msg: String) = cb(0)

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /** Ends the session on the server, so the stored cookies no longer let the splash in. */
    fun quit() {
        apiService().logout()
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<Any>() {
                    override fun onSuccess(data: Any?) {}

                    override fun onFailed(code: Int, msg: String) {}

                    override fun onSubscribe(d: Disposable) {}
                })
    }

    fun cancel() = disposables.clear()
}

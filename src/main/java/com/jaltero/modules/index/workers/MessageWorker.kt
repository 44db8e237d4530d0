/*
 * Every request here runs through call, which subscribes on io_main, adds the subscription to one
 * CompositeDisposable and turns the ResponseObserver result into (success, message, data). Only
 * the list answer goes to the stored callback; read and delete answers go to the callback passed
 * with each call. cancel drops all pending requests.
 */
package com.jaltero.modules.index.workers

import android.content.Context
import com.jaltero.api.DataResp
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.index.api.apiService
import com.jaltero.modules.index.entitties.MessageEntity
import com.jaltero.modules.index.entitties.MessageItemData
import com.jaltero.ncbase.network.ResponseObserver
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Pages the system messages (30 a page) and marks or deletes them; answers come on the main thread. */
class MessageWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var messageListCb: ((Boolean, String, List<MessageItemData>?) -> Unit)? = null

    fun setMessageListCb(cb: (Boolean, String, List<MessageItemData>?) -> Unit) {
        messageListCb = cb
    }

    fun refresh() = loadData(0)

    fun loadData(page: Int) {
        // Page n asks for offset n×30: page 2 gives offset 60, limit 30. Each message is wrapped
        // as an unselected row.
        call(apiService().messages(page * 30, 30)) { success, msg, data ->
            messageListCb?.invoke(success, msg, data?.map { MessageItemData(it) })
        }
    }

    /**
     * Ids are joined with commas, so messages 7 and 9 send "7,9". An empty list sends an empty
     * string rather than null.
     */
    fun readMessages(list: List<MessageEntity>, cb: (Boolean, String) -> Unit) =
            call(apiService().readMessages(list.joinToString(",") { it.id.toString() })) { s, m, _ -> cb(s, m) }

    fun readAllMessage(cb: (Boolean, String) -> Unit) = call(apiService().readMessages(null)) { s, m, _ -> cb(s, m) }

    fun deleteMessages(list: List<MessageEntity>, cb: (Boolean, String) -> Unit) =
            call(apiService().deleteMessages(list.joinToString(",") { it.id.toString() })) { s, m, _ -> cb(s, m) }

    fun deleteAllMessage(cb: (Boolean, String) -> Unit) = call(apiService().deleteMessages(null)) { s, m, _ -> cb(s, m) }

    fun cancel() = disposables.clear()

    private fun <T> call(request: Observable<DataResp<T>>, cb: (Boolean, String, T?) -> Unit) {
        request.compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<T>() {
                    override fun onSuccess(data: T?) = cb(true, "", data)

                    // The read and delete callers drop the data and keep only success and message.
                    override fun onFailed(code: Int, msg: String) = cb(false, msg, null)

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }
}

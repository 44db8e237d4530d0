package com.jaltero.modules.order.pendingreceive.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.DataResp
import com.jaltero.bean.CustomerItem
import com.jaltero.modules.inventory.salesout.workers.RepoResult
import com.jaltero.modules.order.pendingreceive.entities.PendingReceiveItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The server calls of the goods awaiting receipt, answered on the main thread. */
object Repository {

    /** One page of purchase lines awaiting receipt; suppliers is a JSON array of supplier ids. */
    fun getPendingReceiveList(context: Context, productCodeOrName: String?, timeStart: String?, timeEnd: String?,
                              suppliers: String?, start: Int, length: Int): Observable<RepoResult<List<PendingReceiveItem>>> =
            query { ApiManager.getApiService(context).getPendingReceiveList(productCodeOrName, timeStart, timeEnd, suppliers, start, length) }

    fun getSupplierList(context: Context): Observable<RepoResult<List<CustomerItem>>> =
            query { ApiManager.getApiService(context).getEnterprises("suppliers", null, 2, 0, 1000) }

    /** Receives the goods of the given lines, each with its quantity. */
    fun takeDelivery(context: Context, param: Map<String, Any?>): Observable<RepoResult<Any>> =
            query { ApiManager.getApiService(context).takeDelivery(param) }

    private fun <T> query(call: () -> Observable<DataResp<T>>): Observable<RepoResult<T>> =
            Observable.defer(call)
                    .map { RepoResult(it.ret == true, it.data, it.errorMsg) }
                    .onErrorReturn { RepoResult(false, null, it.message) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
}

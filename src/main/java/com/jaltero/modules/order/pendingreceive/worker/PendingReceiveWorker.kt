/*
 * Keeps the filter conditions for the pending-receive list (time range, product text, suppliers)
 * and loads that list in pages of 20. Any new filter value triggers refresh(). loadState allows
 * one request at a time, and a refresh asked for mid-load is queued through pendingRefresh until
 * the running request ends. Results replace or extend pendingReceiveListObservable, and loading,
 * success or error is reported on networkResult.
 */
package com.jaltero.modules.order.pendingreceive.worker

import android.content.Context

import com.jaltero.api.Resource
import com.jaltero.bean.CustomerItem
import com.jaltero.modules.order.pendingreceive.entities.PendingReceiveItem
import com.jaltero.ncbase.utils.SubjectList

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject

import org.json.JSONArray

class PendingReceiveWorker(
        val context: Context) {

    val timeCondition = BehaviorSubject.createDefault(Pair("", ""))
    val productCodeOrNameCondition = BehaviorSubject.create<String>()
    val pendingReceiveListObservable = SubjectList.create<PendingReceiveItem>()
    val supplierListObservable = SubjectList.create<CustomerItem>()

    val supplierCondition = BehaviorSubject.create<List<CustomerItem>>()

    val networkResult = BehaviorSubject.create<Resource<String>>()

    /**
     * Any state above LOAD_HIDE means a request is in flight.
     */
    private val LOAD_HIDE = 0
    private val LOAD_REFRESH = 1
    private val LOAD_MORE = 2
    private var loadState = LOAD_HIDE

    /**
     * Set when a load-more page comes back short; cleared by refresh.
     */
    private var noMoreData = false

    private var pendingRefresh = false

    /**
     * timeCondition has a default value, so its subscription fires at once and starts a first
     * refresh during construction. The other two subjects trigger only once they receive a value.
     */
    init {
        timeCondition.subscribe {
            refresh()
        }
        supplierCondition.subscribe {
            refresh()
        }
        productCodeOrNameCondition.subscribe {
            refresh()
        }
    }


    fun refresh() {
        // A request made while another load is running is queued and runs when that load ends.
        if (loadState > LOAD_HIDE) {  // never repeat request network
            pendingRefresh = true
            return
        }
        loadState = LOAD_REFRESH
        noMoreData = false
        getPendingReceiveList(0)
    }

    /**
     * Runs only when idle, not exhausted, and holding at least one full page; the offset is the
     * current size, e.g. 40 items requests from start 40.
     */
    fun loadMore() {
        if (loadState > LOAD_HIDE || noMoreData)
            return
        val size = pendingReceiveListObservable.size()
        // 数量大于 一页 才能触发下一页
        if (size < 20)
            return
        loadState = LOAD_MORE
        getPendingReceiveList(size)
    }


    /**
     * Supplier ids are sent as a JSON array string, or null when no supplier value was ever set;
     * an empty list sends "[]".
     */
    private fun getPendingReceiveList(start: Int, length: Int = 20) {
        networkResult.onNext(Resource.loading(null))

        val productCodeOrName = productCodeOrNameCondition.value
        val timeStart = timeCondition.value?.first
        val timeEnd = timeCondition.value?.second
        val supplier = if (supplierCondition.value != null) {
            val supplierJsonArray = JSONArray()
            supplierCondition.value?.forEach {
                supplierJsonArray.put(it.id)
            }
            supplierJsonArray.toString()
        } else {
            null
        }

        // On success a refresh replaces the list and a load-more appends to it. A short first page
        // needs no flag, because loadMore refuses anyway while fewer than 20 items are held.
        // Either way the state returns to idle before any queued refresh runs.
        Repository.getPendingReceiveList(context, productCodeOrName, timeStart, timeEnd, supplier, start, length)
                .subscribe { response->
                    if (response.isSuccess) {
                        if (loadState == LOAD_REFRESH) {
                            pendingReceiveListObservable.replace(response.data!!)
                        } else if (loadState == LOAD_MORE) {
                            pendingReceiveListObservable.addAll(response.data!!)
                            if (response.data!!.size < 20)
                                noMoreData = true
                        }
                        networkResult.onNext(Resource.success("success"))
                    } else {
                        networkResult.onNext(Resource.error(response.errMsg, null))
                    }
                    loadState = LOAD_HIDE
                    if (pendingRefresh) {
                        pendingRefresh = false
                        refresh()
                    }
                }

    }

    /**
     * Emitting an empty list clears the supplier filter and, through the init subscription,
     * triggers a refresh whose supplier parameter is "[]" rather than null. The supplier list
     * itself is replaced only when data is non-null.
     */
    fun getSupplierList() {
        Repository.getSupplierList(context)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    supplierCondition.onNext(emptyList())
                    if (it.data != null) {
                        supplierListObservable.replace(it.data!!)
                    }
                }
    }

}

package com.jaltero.modules.inventory.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.inventory.adapters.SalesReturnInAdapter
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.InventoryParam
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.UnitMapBean
import io.reactivex.disposables.CompositeDisposable

/**
 * Sales-return stock-in: the task list (30 a page) and the stock-in of one task, its qualified and
 * defective parts each into their own warehouse and batch. Results come on the main thread.
 */
class SalesReturnInWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private var callBack: ((Boolean, String, Int, Int, List<CustomTaskBean<Record>>?, LinkedHashMap<String, UnitMapBean>?) -> Unit)? = null
    private var adapter: SalesReturnInAdapter? = null

    /** Takes (success, message, page, pending count, tasks, unit map) of each list load. */
    fun setCallBack(callBack: (Boolean, String, Int, Int, List<CustomTaskBean<Record>>?, LinkedHashMap<String, UnitMapBean>?) -> Unit) {
        this.callBack = callBack
    }

    /** The list the tasks are shown in. */
    fun setMAdapter(adapter: SalesReturnInAdapter) {
        this.adapter = adapter
    }

    /** Page (from 0) of the tasks whose order number matches search, of the customers in filter (a JSON id array). */
    fun getSalesReturnInList(page: Int, search: String?, filter: String?, type: Int?) {
        ApiManager.getApiService(context)
                .getSalesReturnInList(search, filter, type, page * PurchaseReturnOutWorker.PAGE_SIZE, PurchaseReturnOutWorker.PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(listObserver(page, disposables) { callBack })
    }

    /**
     * Stocks in the task's lines with the comment: a qualified line (type 0) its qualified
     * quantity, a defective line its defective one, each into its warehouse (the product's default
     * when none was picked) and batch; zero quantities are left out. The callback gets true, or false and the
     * message.
     */
    fun salesReturnIn(taskBean: CustomTaskBean<Record>, comments: String, callback: (Boolean, String?) -> Unit) {
        ApiManager.getApiService(context)
                .salesReturnIn(InventoryParam(taskBean.task?.batchId, comments, splitRecords(taskBean)))
                .compose(RxSchedulers.io_main())
                .subscribe(submitObserver(disposables, callback))
    }
}

package com.jaltero.modules.inventory.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.inventory.entities.InventoryLocationDetail
import com.jaltero.modules.inventory.entities.InventoryLocationDetailResponse
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

/**
 * Loads what a bin location holds, and keeps the product picked from it for the batch view
 * (ProductInventoryInfoFragment), which subscribes to getSelectedItemSubject.
 */
class InventoryLocationDetailWorker(val context: Context) {
    private val disposables = CompositeDisposable()
    private val selectedItem = BehaviorSubject.create<InventoryLocationDetail>()

    fun getSelectedItemSubject(): BehaviorSubject<InventoryLocationDetail> = selectedItem

    fun selectItem(item: InventoryLocationDetail) = selectedItem.onNext(item)

    /** The bin's contents go to onResult on the main thread: (contents, null) or (null, error message). */
    fun loadLocationDetail(id: Int, onResult: (InventoryLocationDetailResponse?, String?) -> Unit) {
        ApiManager.getApiService(context).getInventoryLocationDetail(id)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<InventoryLocationDetailResponse>() {
                    override fun onSuccess(data: InventoryLocationDetailResponse?) = onResult(data, null)

                    override fun onFailed(code: Int, msg: String) = onResult(null, msg)

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun unBind() = disposables.clear()
}

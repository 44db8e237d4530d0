/*
 * Runs a condition search for one kind and reports loading, then the matches or the error, on that
 * kind's subject. The numbers 1 to 4 pick the list to search in Repository.searchConditions.
 */
package com.jaltero.modules.inventory.salesout.workers

import com.jaltero.api.Resource
import com.jaltero.modules.inventory.salesout.entities.SearchItem
import io.reactivex.subjects.PublishSubject

/** Searches the sales-out conditions of one kind by name or code. */
class FilterSearchWorker(val repo: Repository) {
    val productSearchObservable = PublishSubject.create<Resource<List<SearchItem>>>()
    val customerSearchObservable = PublishSubject.create<Resource<List<SearchItem>>>()
    val orderSearchObservable = PublishSubject.create<Resource<List<SearchItem>>>()
    val batchSearchObservable = PublishSubject.create<Resource<List<SearchItem>>>()

    fun searchProduct(key: String) = search(1, key, productSearchObservable)

    fun searchCustomer(key: String) = search(2, key, customerSearchObservable)

    fun searchOrder(key: String) = search(3, key, orderSearchObservable)

    fun searchBatch(key: String) = search(4, key, batchSearchObservable)

    private fun search(type: Int, key: String, out: PublishSubject<Resource<List<SearchItem>>>) {
        out.onNext(Resource.loading(null))
        // Results arrive on the main thread, as the repository sets it. The subscription is not
        // kept, so an earlier, slower search can answer after a later one.
        repo.searchConditions(type, key).subscribe({ out.onNext(Resource.success(it)) },
                { out.onNext(Resource.error(it.message, null)) })
    }
}

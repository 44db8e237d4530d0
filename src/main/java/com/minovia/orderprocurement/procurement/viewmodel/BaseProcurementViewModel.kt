/*
 * Loads procurement data from the API and merges it into lists of MaterialItemModel in place:
 * extended-field definitions, dynamic prices, production details and inventory. Each method starts
 * its requests on the io scheduler and hands results to the main thread. It registers its
 * subscription through addDisposable and reports back only through the onSuccess and onFailed
 * callbacks. getExtraField fills two caches by type, and transformMaterial reads the type-2 cache
 * to give each item blank extended fields, so items only get keys once getExtraField(2) has
 * succeeded. Each merge changes the passed items and returns that same list.
 */
package com.minovia.orderprocurement.procurement.viewmodel

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.minovia.nccomponents.materials.model.MaterialItemModel
import com.minovia.nccomponents.materials.model.ProductionCModel
import com.minovia.orderprocurement.api.procurementApiService
import com.minovia.orderprocurement.comm.model.MultiCurrency
import com.minovia.orderprocurement.procurement.model.ExtendedFieldModel
import com.minovia.orderprocurement.procurement.model.InventoryModel
import com.minovia.orderprocurement.procurement.model.ProcurementPriceModel
import com.minovia.orderprocurement.procurement.model.ProcurementPriceParam
import com.minovia.orderprocurement.procurement.model.QuantityItem
import com.jaltero.ncbase.network.BaseViewModel
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.ResultData
import com.jaltero.ncbase.network.RxSchedulers
import com.jaltero.ncbase.service.model.CustomerModel
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function4
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal

/**
 * Open so that subclasses inherit the request helpers; its only own state is the two
 * extended-field caches below.
 */
open class BaseProcurementViewModel : BaseViewModel() {
    /**
     * Filled only by getExtraField when type is 2; transformMaterial uses each entry's name as a
     * key in the items' extraField maps.
     */
    var mExtraFieldProcurementProduction: ArrayList<ExtendedFieldModel> = arrayListOf()
    /**
     * Filled by getExtraField for every type other than 2; nothing in this class reads it.
     */
    var mExtraFieldProcurement: ArrayList<ExtendedFieldModel> = arrayListOf()

    fun getExtraField(
        type: Int,
        onSuccess: ((ArrayList<ExtendedFieldModel>?) -> Unit),
        onFailed: ((String) -> Unit)
    ) {
        // On success the cache is replaced, and null data is stored as an empty list, but the
        // callback still gets the raw data, which may be null. A failure leaves both caches
        // unchanged.
        procurementApiService().getExtraField(type).compose(RxSchedulers.io_main())
            .subscribe(object : ResponseObserver<ArrayList<ExtendedFieldModel>>() {
                override fun onSuccess(data: ArrayList<ExtendedFieldModel>?) {
                    if (type == 2)
                        mExtraFieldProcurementProduction = data ?: arrayListOf()
                    else
                        mExtraFieldProcurement = data ?: arrayListOf()
                    onSuccess.invoke(data)
                }

                override fun onFailed(code: Int, msg: String) {
                    onFailed.invoke(msg)
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }
            })
    }

    /**
     * Asks for prices for each item's rootItemId and quantity, then updates in place only items
     * whose id matches and whose quantity compares equal, skipping items with isEditPrice set. For
     * example, an item A with quantity 2.00 and an entry for A with quantity 2 and price 5 gets
     * price 5 and totalPrice 10.
     */
    fun getDynamicPrice(
        currency: MultiCurrency,
        customerModel: CustomerModel?,
        list: List<MaterialItemModel>,
        onSuccess: (List<MaterialItemModel>) -> Unit,
        onFailed: (String?) -> Unit
    ) {
        val quantityItems = arrayListOf<QuantityItem>()
        list.forEach {
            // Passes rootItemId and quantity as they are, whereas transformMaterial substitutes
            // "0" and zero for nulls.
            quantityItems.add(QuantityItem(it.rootItemId, it.quantity))
        }

        getObservableDynamicPrice(customerModel, currency, quantityItems)
            .observeOn(AndroidSchedulers.mainThread()).map {
                val data = it.data ?: arrayListOf()
                list.forEach { li ->
                    data.forEach { procurementPrice ->
                        if (li.rootItemId == procurementPrice.itemId && li.quantity?.compareTo(
                                procurementPrice.quantity
                            ) == 0 && !li.isEditPrice
                        ) {
                            li.price = procurementPrice.price
                            li.totalPrice = procurementPrice.price.multiply(procurementPrice.quantity)
                            li.taxRate = procurementPrice.taxRate
                        }
                    }
                }
                // Returns the same list instance the caller passed in, now updated.
                list
            }.subscribe(object : Observer<List<MaterialItemModel>> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: List<MaterialItemModel>) {
                    onSuccess.invoke(t)
                }

                override fun onError(e: Throwable) {
                    // The message may be null and is passed on unchanged.
                    onFailed.invoke(e.message)
                }
            })


    }

    /**
     * Runs the price, production and inventory requests in parallel and zips them with the input
     * list, so the merge runs once all three have answered. An error from any source goes to
     * onFailed, and no item is changed.
     */
    fun transformMaterial(
        list: List<MaterialItemModel>,
        mCustomer: CustomerModel?,
        currency: MultiCurrency,
        onSuccess: (List<MaterialItemModel>) -> Unit,
        onFailed: (String) -> Unit
    ) {


        // Emits the list once and never completes; zip only needs its first item to pair with the
        // first response of each request.
        val observableThis = Observable.create<List<MaterialItemModel>> { e -> e.onNext(list) }

        val quantityItems = arrayListOf<QuantityItem>()
        val rootItemIds = arrayListOf<String>()
        val warehouseIds = arrayListOf<Long?>()
        list.forEach {
            // A null id becomes "0" in the price query but "" in rootItemIds, and a null quantity
            // is sent as zero.
            quantityItems.add(QuantityItem(it.rootItemId ?: "0", it.quantity ?: BigDecimal.ZERO))
            rootItemIds.add(it.rootItemId ?: "")
            // Both id lists stay index-aligned with the input list, one entry per item.
            warehouseIds.add(it.default_warehouse?.id)
        }

        val observableDynamicPrice = getObservableDynamicPrice(mCustomer, currency, quantityItems)

        // Each request gets its own subscribeOn(io), so the three calls can run at the same time.
        val observableProduction: Observable<ResultData<List<ProductionCModel>>> =
            procurementApiService().getProductionDetails(
                Gson().toJson(rootItemIds),
                mCustomer?.id
            )
                .subscribeOn(Schedulers.io())

        val observableInventory = procurementApiService().getMaterialInverntory(
            Gson().toJson(warehouseIds),
            Gson().toJson(rootItemIds)
        ).subscribeOn(Schedulers.io())


        Observable.zip(observableThis, observableDynamicPrice, observableProduction,
            observableInventory,
            Function4<List<MaterialItemModel>, ResultData<ArrayList<ProcurementPriceModel>>,
                    ResultData<List<ProductionCModel>>, ResultData<ArrayList<InventoryModel>>, List<MaterialItemModel>> { li,
                                                                                                                         dynamic,
                                                                                                                         production,
                                                                                                                         inverntory ->
                li.forEach { a ->
                    val data = dynamic.data ?: arrayListOf()
                    // Here prices match on item id alone, unlike getDynamicPrice, which also
                    // requires an equal quantity. When several entries share an id, the last one
                    // wins.
                    data.forEach { b ->
                        if (a.rootItemId == b.itemId) {
                            a.price = b.price
                            a.taxRate = b.taxRate
                        }
                    }
                }

                val data = production.data ?: arrayListOf()
                li.forEach { a ->
                    data.forEach { b ->
                        if (a.rootItemId == b.rootItemId) {
                            a.productionInfo = b
                        }
                    }
                }

                // If the inventory data is null, no item's inventory is touched.
                val inventories = inverntory.data
                li.forEach { a ->
                    inventories?.forEach { b ->
                        if (a.rootItemId == b.rootItemId) {
                            // Only the qualified quantity is copied into the item.
                            a.inventory = b.qualified
                        }
                    }
                }
                li
            }).observeOn(AndroidSchedulers.mainThread())
            .map {
                // The keys follow the order of the cached definitions, and every value starts as
                // an empty string.
                val map = linkedMapOf<String, String>()
                mExtraFieldProcurementProduction.forEach { entity ->
                    map[entity.name] = ""
                }
                // Every item is given the same map instance, so a change made through one item's
                // map shows in all of them.
                it.forEach { re ->
                    re.extraField = map
                }
                it
            }
            .subscribe(object : Observer<List<MaterialItemModel>> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: List<MaterialItemModel>) {
                    onSuccess.invoke(t)
                }

                override fun onError(e: Throwable) {
                    // A null message is reported as an empty string.
                    onFailed.invoke(e.message ?: "")
                }
            })
    }

    //动态定价
    private fun getObservableDynamicPrice(
        mCustomer: CustomerModel?,
        currency: MultiCurrency,
        item: ArrayList<QuantityItem>
    ): Observable<ResultData<ArrayList<ProcurementPriceModel>>> {
        // The customer id may be null; the currency id and the id–quantity pairs are sent as
        // given.
        val param =
            ProcurementPriceParam(mCustomer?.id, currency.id, item)
        // Only subscribeOn is set here, so each caller picks the thread for the result.
        return (procurementApiService().getProcurementPrice(param)).subscribeOn(Schedulers.io())
    }


    /**
     * Unlike transformMaterial, the two requests run one after the other: production details
     * first, then inventory. Both merge into the passed materials.
     */
    @SuppressLint("CheckResult")
    fun getProductions(
        materials: ArrayList<MaterialItemModel>,
        customerModel: CustomerModel?,
        onSuccess: (List<MaterialItemModel>) -> Unit,
        onFailed: (String) -> Unit
    ) {
        // Set by the first map and read by both flatMaps later in the same chain, so it must be
        // assigned before either request is built.
        var rootItemids: String = ""
        io.reactivex.Observable.create<ArrayList<MaterialItemModel>> { emitter ->
            emitter.onNext(materials)
            // Completing after the single item lets the chain finish after one pass.
            emitter.onComplete()
        }.map {
            val rootids = arrayListOf<String>()
            val warehouseIds = arrayListOf<Long?>()
            it.forEach { item ->
                rootids.add(item.rootItemId ?: "")
                warehouseIds.add(item.default_warehouse?.id)
            }
            // Ids are sent as a JSON array, and null ids become "".
            rootItemids = Gson().toJson(rootids)
            rootids
        }.flatMap {
            procurementApiService().getProductionDetails(
                rootItemids,
                customerModel?.id
            )
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .map {
                // The previous step's response is in it; matches are written into the caller's
                // materials list, not a copy.
                materials.forEach { bean ->
                    it.data?.forEach { info ->
                        if (bean.rootItemId == info.rootItemId) {
                            bean.productionInfo = info
                        }
                    }
                }
                materials
            }.flatMap {
                procurementApiService()
                    .getMaterialInverntory("[0]", rootItemids)
            }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .map {
                materials.forEach { bean ->
                    it.data?.forEach { info ->
                        if (bean.rootItemId == info.rootItemId) {
                            // As in transformMaterial, only the qualified quantity is stored.
                            bean.inventory = info.qualified
                        }
                    }
                }
                materials
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ArrayList<MaterialItemModel>> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: ArrayList<MaterialItemModel>) {
                    onSuccess.invoke(t)
                }

                override fun onError(e: Throwable) {
                    // A null error message becomes an empty string before it reaches the callback.
                    onFailed.invoke(e.message ?: "")
                }
            })
    }


}

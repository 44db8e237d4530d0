package com.jaltero.modules.comm.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.RxSchedulers
import com.jaltero.bean.MaterialFilterAttributes
import com.jaltero.bean.MaterialFilterAttributesItem
import com.jaltero.bean.MaterialModel
import com.jaltero.bean.ProductInfo
import com.jaltero.bean.SupplierProduct
import com.jaltero.modules.productiontask.entities.CustomProductionInfo
import com.jaltero.ncbase.network.ResponseObserver2
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Loads the material list a page at a time with the keyword, type, category and attribute filters
 * last given; each page, with the list's filter groups, goes to the callback given to bind, on the
 * main thread.
 */
class SupplierProductWorker(val context: Context) {
    companion object {
        const val PAGE_SIZE = 30
    }

    private val disposables = CompositeDisposable()
    private var cb: ((Boolean, String?, SupplierProduct?) -> Unit)? = null
    private var search: String? = null
    private var itemType: Int? = null
    private var categoryId: Long? = null
    private var attrs: String? = null

    fun bind(cb: (Boolean, String?, SupplierProduct?) -> Unit) {
        this.cb = cb
    }

    fun unBind() {
        cb = null
        disposables.clear()
    }

    fun loadData(page: Int) {
        ApiManager.getApiService(context)
                .getMaterialItems(null, null, null, 1, itemType, attrs, search, categoryId, page, PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver2<MaterialModel>() {
                    override fun onResponseSuccess(data: MaterialModel?) {
                        cb?.invoke(true, null, toSupplierProduct(data))
                    }

                    override fun onFailed(code: Int, errorMessage: String) {
                        cb?.invoke(false, errorMessage, null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /** A blank query clears the keyword. */
    fun search(query: String) {
        search = if (query.isBlank()) null else query
        loadData(0)
    }

    /** type: a material type id, categoryId: a category, attrs: [{"key": spec id, "value": [names]}]. */
    fun attrsFilter(type: Int?, categoryId: Long?, attrs: String?) {
        itemType = type
        this.categoryId = categoryId
        this.attrs = attrs
        loadData(0)
    }

    /** Each material becomes a pickable row with quantity 0. */
    fun formatData(items: List<ProductInfo>?): List<CustomProductionInfo> =
            items?.map { CustomProductionInfo(it, 0.0) } ?: emptyList()

    // The filter groups: id -2 the types, -1 the categories, else an attribute's spec id (its
    // values have names only).
    private fun toSupplierProduct(model: MaterialModel?): SupplierProduct {
        val groups = mutableListOf<MaterialFilterAttributes>()
        model?.types?.let { types -> groups.add(MaterialFilterAttributes(-2L, "类型", types.map { MaterialFilterAttributesItem(it.id, it.name) })) }
        model?.categories?.let { cats -> groups.add(MaterialFilterAttributes(-1L, "分类", cats.map { MaterialFilterAttributesItem(it.id, it.name) })) }
        model?.attributes?.forEach { spec -> groups.add(MaterialFilterAttributes(spec.specId, spec.name, spec.attributes?.map { MaterialFilterAttributesItem(null, it) })) }
        val items = model?.data?.map {
            ProductInfo(it.itemId, it.name, it.code, it.category, it.attributes, it.quantity, it.unit)
        }
        return SupplierProduct(items, groups)
    }
}

/*
 * Shows the paged stock list and drives it from the filter bar. onCreate wires the RecyclerView,
 * its paging on scroll-to-end and the filter adapter, then loads the filter choices and the first
 * page. Each filter change reloads from offset 0. loadList turns a FilterResult into
 * comma-separated id strings, and a request counter lets only the newest request's page reach
 * mRows. Every network call goes through subscribe, which collects the disposables so onDestroy
 * can cancel them.
 */
package com.jaltero.inventory.manage.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.jaltero.BaseActivity
import com.jaltero.formatAttributes
import com.jaltero.inventory.R
import com.jaltero.inventory.manage.adapter.InventoryTabFilterAdapter
import com.jaltero.inventory.manage.api.apiService
import com.jaltero.inventory.manage.model.ProductInventoryInfo
import com.jaltero.inventory.manage.model.WarehouseLocation
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.RxSchedulers
import com.jaltero.ncbase.utils.ncFormatDouble
import com.jaltero.ncui.tabfilter.TabFilterView
import com.jaltero.ncui.utils.showToast
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The stock list (库存管理), opened from the module menu: products with their qualified and
 * unqualified quantities, narrowed by the filter bar (warehouse/bin, category, attributes, state
 * and type); a row opens the stock move (移库) of that product.
 */
@Route(path = "/inventory/InventoryManageActivity")
class InventoryManageActivity : BaseActivity() {
    /**
     * Holds every request's disposable; onDestroy clears it so no answer reaches the closed
     * screen.
     */
    private val mDisposables = CompositeDisposable()
    private val mRows = ArrayList<ProductInventoryInfo>()
    private lateinit var mFilterAdapter: InventoryTabFilterAdapter
    private lateinit var mList: RecyclerView
    /**
     * Numbers the list requests; an answer whose number is no longer the latest is dropped.
     */
    private var mListRequest = 0
    /**
     * True only while the last page came back full. It is reset when a request starts, so further
     * scrolling cannot fire the same page again while the request is still in flight.
     */
    private var mHasMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.md_inventory_activity_manage)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        mList = findViewById(R.id.inventoryList)
        mList.layoutManager = LinearLayoutManager(this)
        mList.adapter = RowAdapter()
        // Scrolling to the end of a full page asks for the next one.
        mList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The offset is the number of rows already shown: with 30 rows loaded, the next
                // request starts at 30. mHasMore stays false until a full page arrives, so
                // mFilterAdapter (assigned below) is never read before it is set.
                if (mHasMore && !recyclerView.canScrollVertically(1)) loadList(mFilterAdapter.mFilterResult, mRows.size)
            }
        })

        // Every later filter change calls loadList with the new result and the default offset 0.
        mFilterAdapter = InventoryTabFilterAdapter(this).subscribe { loadList(it) }
        findViewById<TabFilterView>(R.id.filterView).setAdapter(mFilterAdapter)
        loadFilters()
        // The first page uses the filter result the adapter starts with.
        loadList(mFilterAdapter.mFilterResult)
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposables.clear()
    }

    /** Each warehouse's bins, led by the whole warehouse (id -1); categories; attributes with their values; in the server's order. */
    private fun loadFilters() {
        subscribe(apiService().warehouses()) { warehouses ->
            mFilterAdapter.warehouseData = LinkedHashMap(warehouses.associateWith {
                // For example, warehouse A with bins B1 and B2 becomes [A(-1), B1, B2]. A
                // warehouse whose bins are null gets only the -1 entry.
                listOf(WarehouseLocation(-1, it.name)) + (it.warehouseLocations ?: emptyList())
            })
        }
        subscribe(apiService().categories()) { mFilterAdapter.categoryData = it }
        subscribe(apiService().attributes()) { attributes ->
            mFilterAdapter.attributeData = LinkedHashMap(attributes.associateWith { it.values ?: emptyList() })
        }
    }

    private fun loadList(filter: InventoryTabFilterAdapter.FilterResult, offset: Int = 0) {
        val warehouses = filter.warehouse
        // A warehouse is sent as whole when its pick is empty or includes its -1 entry. For
        // example, {A: [A(-1), B1], C: [C2]} gives warehouseIds A, and the next line gives bin ids
        // B1,C2.
        val wholeWarehouses = warehouses?.filter { (_, bins) -> bins.isEmpty() || bins.any { it.id == -1L } }?.keys
        val bins = warehouses?.values?.flatten()?.filter { it.id != -1L }
        // Taken before the call so the answer below can compare it with the latest number.
        val request = ++mListRequest
        mHasMore = false
        // Empty id lists become null, and Retrofit then leaves that query parameter out.
        subscribe(apiService().inventoryList(offset, PAGE_SIZE,
                wholeWarehouses?.takeIf { it.isNotEmpty() }?.joinToString(",") { it.id.toString() },
                bins?.takeIf { it.isNotEmpty() }?.joinToString(",") { it.id.toString() },
                filter.category?.joinToString(",") { it.id.toString() },
                filter.attributes?.values?.flatten()?.joinToString(","),
                filter.state, filter.type)) {
            // If a filter change starts request 3 while request 2 is loading page 2, request 2's
            // rows are thrown away here.
            if (request != mListRequest) return@subscribe
            // Offset 0 replaces the rows; later pages are appended.
            if (offset == 0) mRows.clear()
            mRows.addAll(it)
            // A page of exactly PAGE_SIZE (30) may have more after it; a shorter page ends paging.
            mHasMore = it.size == PAGE_SIZE
            mList.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shared by every call here. A null body becomes an empty list, a failure shows the server's
     * message as a toast, and the disposable goes into mDisposables.
     */
    private fun <T> subscribe(call: Observable<com.jaltero.ncbase.network.ResultData<List<T>>>, onData: (List<T>) -> Unit) {
        call.compose(RxSchedulers.io_main()).subscribe(object : ResponseObserver<List<T>>() {
            override fun onSuccess(data: List<T>?) = onData(data ?: emptyList())

            override fun onFailed(code: Int, msg: String) = showToast(msg)

            override fun onSubscribe(d: Disposable) {
                mDisposables.add(d)
            }
        })
    }

    private class RowHolder(view: View) : RecyclerView.ViewHolder(view)

    private inner class RowAdapter : RecyclerView.Adapter<RowHolder>() {
        override fun getItemCount() = mRows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.md_inventory_item_inventory, parent, false))

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val row = mRows[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.inventoryName).text = "${row.product.code ?: ""} ${row.product.name ?: ""}"
            view.findViewById<TextView>(R.id.inventoryAttributes).text = formatAttributes(row.product.attributes)
            view.findViewById<TextView>(R.id.inventoryQualified).text = "合格 ${ncFormatDouble(row.qualifiedQuantity)} ${row.product.unit ?: ""}"
            view.findViewById<TextView>(R.id.inventoryUnqualified).text = "次品 ${ncFormatDouble(row.unQualifiedQuantity)}"
            // Hands this row to StockMoveActivity.newIntent; the row is Parcelable.
            view.setOnClickListener { startActivity(StockMoveActivity.newIntent(this@InventoryManageActivity, row)) }
        }
    }

    companion object {
        private const val PAGE_SIZE = 30
    }
}

/*
 * Provides a four-tab search screen on top of MultiSearchFragment, where tab index 0 to 3 picks
 * the query method, history key, hint, title and list adapter. onSearch sends the typed text to
 * FilterSearchWorker. setupWorker subscribes to that worker's four result streams, and each stream
 * either fills its tab's adapter or shows that tab's empty page. Tapping a product or customer row
 * pushes that one item into the matching condition stream on SelectProductListWorker and pops the
 * back stack. onAttach must have set both workers before onViewCreated runs, because setupWorker
 * and Callback read them.
 */
package com.jaltero.modules.inventory.salesout

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.jaltero.api.Status
import com.jaltero.modules.inventory.salesout.entities.SearchItem
import com.jaltero.modules.inventory.salesout.workers.FilterSearchWorker
import com.jaltero.modules.inventory.salesout.workers.Repository
import com.jaltero.modules.inventory.salesout.workers.RepositoryProvider
import com.jaltero.modules.inventory.salesout.workers.SelectProductListWorker
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncbase.utils.addSearchHistory
import com.jaltero.ncbase.utils.clearSearchHistory
import com.jaltero.ncbase.utils.getSearchHistory
import com.jaltero.ncui.adapters.CheckableAdapter
import com.jaltero.ncui.adapters.CheckableData
import com.jaltero.ncui.adapters.SimpleAdapter
import com.jaltero.ncui.fragment.MultiSearchFragment
import com.jaltero.newcorepro.R

class FilterSearchFragment : MultiSearchFragment() {

    /**
     * Built in onAttach only when the context is a RepositoryProvider; if it stays unset,
     * setupWorker throws UninitializedPropertyAccessException.
     */
    private lateinit var mSearchWorker: FilterSearchWorker
    /**
     * Supplied by the host activity and used only by Callback, which emits the chosen filter
     * conditions into it.
     */
    private lateinit var mWorker: SelectProductListWorker
    private var mNavigator: SaleOutNavigator? = null
    /**
     * Row click listeners call through this inner-class instance, so a selection reaches mWorker
     * and then closes the screen.
     */
    private lateinit var mCallback: Callback

    private lateinit var productAdapter: SimpleAdapter<SearchItem>
    private lateinit var customerAdapter: SimpleAdapter<SearchItem>
    /**
     * Order and batch adapters are CheckableAdapter instances typed by their wrapped elements;
     * setupWorker casts them back to CheckableAdapter<SearchItem> to submit plain SearchItem
     * lists.
     */
    private lateinit var orderAdapter: SimpleAdapter<CheckableData<SearchItem>>
    private lateinit var batchAdapter: SimpleAdapter<CheckableData<SearchItem>>

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The provider's type argument is unchecked, so this cast assumes the activity supplies a
        // SelectProductListWorker.
        if (activity is WorkerProvider<*>) {
            mWorker = (activity as WorkerProvider<SelectProductListWorker>).provideWorker()
        }
        if (context is RepositoryProvider<*>) {
            mSearchWorker = FilterSearchWorker(context.provideRepository() as Repository)
        }
        if (context is SaleOutNavigator) mNavigator = context
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mCallback = Callback()
        // A product row shows name and code joined by " | ", so name "Bolt" with code "B-12" reads
        // "Bolt | B-12"; clicking the row selects that single item.
        productAdapter = SimpleAdapter(R.layout.item_filter_search_single_selection,
                SimpleAdapter.BindViewCallback { view, item ->
                    view.findViewById<TextView>(R.id.keyText)
                            .text = item.name + " | " + item.code
                    view.setOnClickListener { mCallback.searchProduct(item) }
                })
        customerAdapter = SimpleAdapter(R.layout.item_filter_search_single_selection,
                SimpleAdapter.BindViewCallback { view, item ->
                    view.findViewById<TextView>(R.id.keyText)
                            .text = item.name
                    view.setOnClickListener { mCallback.searchCustomer(item) }
                })
        // Multi-selection rows bind only the name and get no click listener here.
        orderAdapter = CheckableAdapter(R.layout.item_filter_search_multi_selection,
                SimpleAdapter.BindViewCallback<SearchItem> { view, item ->
                    view.findViewById<TextView>(R.id.keyText)
                            .text = item.name
                })
        batchAdapter = CheckableAdapter(R.layout.item_filter_search_multi_selection,
                SimpleAdapter.BindViewCallback<SearchItem> { view, item ->
                    view.findViewById<TextView>(R.id.keyText)
                            .text = item.name
                })
        // Runs after all four adapters exist, because any emission from the streams submits into
        // them.
        setupWorker()
        childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
        }, false)
    }

    private fun setupWorker() {
        // Each stream reacts only to SUCCESS and ignores other statuses; the number passed to
        // show/hideEmptyPage is the tab index. For data = [] the empty page shows; for null data
        // the check `?.isEmpty() == true` is false, so the page is hidden and null is submitted.
        mSearchWorker.productSearchObservable
                .subscribe {
                    when (it.status) {
                        Status.SUCCESS -> {
                            if (it.data?.isEmpty() == true) {
                                showEmptyPage(0)
                            } else {
                                hideEmptyPage(0)
                                productAdapter.submitList(it.data)
                            }
                        }
                        else -> {
                        }
                    }
                }
                .autoDisposable(this, 1001)
        mSearchWorker.customerSearchObservable
                .subscribe {
                    when (it.status) {
                        Status.SUCCESS -> {
                            if (it.data?.isEmpty() == true) {
                                showEmptyPage(1)
                            } else {
                                hideEmptyPage(1)
                                customerAdapter.submitList(it.data)
                            }
                        }
                        else -> {
                        }
                    }
                }
                .autoDisposable(this, 1001)
        // Order and batch results go to submitUnWrapperList with false, which takes the unwrapped
        // SearchItem list rather than CheckableData.
        mSearchWorker.orderSearchObservable
                .subscribe {
                    when (it.status) {
                        Status.SUCCESS -> {
                            if (it.data?.isEmpty() == true) {
                                showEmptyPage(2)
                            } else {
                                hideEmptyPage(2)
                                (orderAdapter as CheckableAdapter<SearchItem>).submitUnWrapperList(false, it.data)
                            }
                        }
                        else -> {
                        }
                    }
                }
                .autoDisposable(this, 1001)
        mSearchWorker.batchSearchObservable
                .subscribe {
                    when (it.status) {
                        Status.SUCCESS -> {
                            if (it.data?.isEmpty() == true) {
                                showEmptyPage(3)
                            } else {
                                hideEmptyPage(3)
                                (batchAdapter as CheckableAdapter<SearchItem>).submitUnWrapperList(false, it.data)
                            }
                        }
                        else -> {
                        }
                    }
                }
                .autoDisposable(this, 1001)
    }

    /**
     * An index outside 0..3 throws IndexOutOfBoundsException.
     */
    override fun getSearchHint(currentItem: Int): String {
        return SEARCH_HINT[currentItem]
    }

    /**
     * The text is saved to history under the tab's key before querying, so a search on tab 2 is
     * stored under "order". An index above 3 fails at the key lookup before reaching the when.
     */
    override fun onSearch(currentItem: Int, search: String) {
        activity!!.addSearchHistory(SEARCH_SP_KEYS[currentItem], search)
        when (currentItem) {
            0 -> mSearchWorker.searchProduct(search)
            1 -> mSearchWorker.searchCustomer(search)
            2 -> mSearchWorker.searchOrder(search)
            3 -> mSearchWorker.searchBatch(search)
            else -> {
            }
        }
    }

    override fun getTabSize(): Int {
        return FILTER_TABS.size
    }

    override fun getTabTitle(position: Int): String {
        return FILTER_TABS[position]
    }

    /**
     * Adapter order must match FILTER_TABS; any index other than 0 to 3 throws
     * IllegalStateException.
     */
    override fun getListAdapter(currentItem: Int): RecyclerView.Adapter<*> {
        return when (currentItem) {
            0 -> productAdapter
            1 -> customerAdapter
            2 -> orderAdapter
            3 -> batchAdapter
            else -> throw IllegalStateException()
        }
    }

    /**
     * Refresh ends at once and load-more reports no more data, so each tab shows only the result
     * of the latest search.
     */
    override fun onRefresh(currentItem: Int) {
        endRefreshing(currentItem)
    }

    override fun onLoadMore(currentItem: Int, page: Int) {
        endRefreshingWithNoMoreData(currentItem)
    }

    /**
     * Reads and clears history under the same per-tab key that onSearch writes; activity!! throws
     * if the fragment is detached.
     */
    override fun getHistoryTags(currentItem: Int): List<String> {
        return activity!!.getSearchHistory(SEARCH_SP_KEYS[currentItem])
    }

    override fun clearHistoryTags(currentItem: Int) {
        activity!!.clearSearchHistory(SEARCH_SP_KEYS[currentItem])
    }

    /**
     * Returns to the previous screen by popping the activity's back stack, and does nothing when
     * activity is null.
     */
    private fun removeSearchFragment() {
        activity?.supportFragmentManager?.popBackStack()
    }

    /**
     * Product and customer selections are wrapped in one-element lists, so all four condition
     * streams on mWorker receive lists.
     */
    inner class Callback {
        fun searchProduct(productSearchItem: SearchItem) {
            mWorker.productConditionObservable.onNext(listOf(productSearchItem))
            removeSearchFragment()
        }

        fun searchCustomer(customer: SearchItem) {
            mWorker.customerConditionObservable.onNext(listOf(customer))
            removeSearchFragment()
        }

        fun searchOrders(orders: List<SearchItem>) {
            mWorker.orderConditionObservable.onNext(orders)
            removeSearchFragment()
        }

        fun searchBatch(batch: List<SearchItem>) {
            mWorker.batchConditionObservable.onNext(batch)
            removeSearchFragment()
        }
    }

    companion object {
        const val CUSTOMER_SEARCH_KEY = "customer"
        const val ORDER_SEARCH_KEY = "order"
        const val PRODUCT_SEARCH_KEY = "product"
        const val DELIVERY_ORDER_SEARCH_KEY = "delivery_order"
        /**
         * These three lists are parallel and indexed by tab position: 0 product, 1 customer, 2
         * order, 3 delivery order. getTabSize uses FILTER_TABS.size, so all three must keep four
         * entries in the same order.
         */
        val SEARCH_SP_KEYS = listOf(
                PRODUCT_SEARCH_KEY,
                CUSTOMER_SEARCH_KEY,
                ORDER_SEARCH_KEY,
                DELIVERY_ORDER_SEARCH_KEY
        )
        val FILTER_TABS = listOf(
                "产品",
                "客户",
                "订单",
                "发货单"
        )
        val SEARCH_HINT = listOf(
                "输入产品名或编码",
                "请输入客户名",
                "请输入订单号",
                "请输入发货单号"
        )
    }
}

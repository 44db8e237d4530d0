/*
 * Lists sales-out tasks in two views, by product and by task (order). Both lists are loaded at
 * once, and switching views swaps the RecyclerView's adapter. The worker and repository come from
 * the host activity in onAttach, so the host must be a WorkerProvider of SelectProductListWorker
 * and a RepositoryProvider. The prepare button sends the current view's checked rows to the
 * worker, and a successful check opens the prepare bill through the navigator.
 */
package com.jaltero.modules.inventory.salesout

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.api.Resource
import com.jaltero.api.Status
import com.jaltero.modules.inventory.salesout.adapters.SalesOutProductViewAdapter
import com.jaltero.modules.inventory.salesout.adapters.SalesOutTaskViewAdapter
import com.jaltero.modules.inventory.salesout.entities.OrderInfo
import com.jaltero.modules.inventory.salesout.entities.Task
import com.jaltero.modules.inventory.salesout.workers.Repository
import com.jaltero.modules.inventory.salesout.workers.RepositoryProvider
import com.jaltero.modules.inventory.salesout.workers.SelectProductListWorker
import com.jaltero.modules.inventory.salesout.workers.UnitConverter
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncui.adapters.CheckableSingleTypeAdapter
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil

/**
 * The sales-out list of SalesOutNewActivity, by product or by task (order): the user checks rows,
 * adjusts the counts and prepares the stock of the checked ones.
 */
class SelectProductListFragment : Fragment() {
    private lateinit var mWorker: SelectProductListWorker
    private lateinit var mRepo: Repository
    private var mNavigator: SaleOutNavigator? = null
    private val mCallback = Callback()
    private lateinit var mProductAdapter: SalesOutProductViewAdapter
    private lateinit var mTaskAdapter: SalesOutTaskViewAdapter
    /**
     * True while the by-task view shows. It chooses the adapter that prepare reads and the empty
     * view counts, and which list's errors are toasted.
     */
    private var mTaskView = false

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The generic type can't be checked by this cast. A host providing another worker type
        // fails on the assignment instead.
        @Suppress("UNCHECKED_CAST")
        mWorker = (activity as WorkerProvider<SelectProductListWorker>).provideWorker()
        mRepo = (activity as RepositoryProvider<*>).provideRepository() as Repository
        mNavigator = activity as? SaleOutNavigator
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_select_product_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mProductAdapter = SalesOutProductViewAdapter(mCallback)
        mTaskAdapter = SalesOutTaskViewAdapter(mCallback)
        view.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        view.findViewById<View>(R.id.productView).setOnClickListener { showTaskView(false) }
        view.findViewById<View>(R.id.taskView).setOnClickListener { showTaskView(true) }
        view.findViewById<View>(R.id.prepare).setOnClickListener {
            // Only the checked rows of the view on screen are sent; checks made in the other view
            // are ignored.
            mWorker.checkInventoryAndPrePrepareMaterial(mTaskView, currentAdapter().selectedItems())
        }
        // Must run after both adapters exist, because it installs currentAdapter() on the
        // RecyclerView. The screen starts on the product view.
        showTaskView(false)
        // Both lists are subscribed and loaded whatever view shows, so switching needs no new
        // request.
        mWorker.productViewListObservable.subscribe { showList(it, mProductAdapter, false) }.autoDisposable(this)
        mWorker.taskViewListObservable.subscribe { showList(it, mTaskAdapter, true) }.autoDisposable(this)
        mWorker.materialPrepareCheckObservable.subscribe {
            when (it.status) {
                Status.SUCCESS -> mNavigator?.enterMaterialPrepareBill()
                Status.ERROR -> ToastUtil.show(context, it.message)
                else -> {
                }
            }
        }.autoDisposable(this)
        mWorker.getProductViewList()
        mWorker.getTaskViewList()
    }

    private fun currentAdapter(): CheckableSingleTypeAdapter<Task> = if (mTaskView) mTaskAdapter else mProductAdapter

    private fun showTaskView(taskView: Boolean) {
        mTaskView = taskView
        // Without a view only the flag changes.
        val view = view ?: return
        view.findViewById<View>(R.id.productView).isSelected = !taskView
        view.findViewById<View>(R.id.taskView).isSelected = taskView
        view.findViewById<RecyclerView>(R.id.rv).adapter = currentAdapter()
        showEmpty()
    }

    private fun showList(resource: Resource<List<Task>>, adapter: CheckableSingleTypeAdapter<Task>, taskView: Boolean) {
        when (resource.status) {
            Status.SUCCESS -> {
                // Each list fills its own adapter even while hidden. The empty view and the error
                // toast follow only the view on screen, so a by-task error while the product view
                // shows is not toasted.
                adapter.submitUnWrapperList(false, resource.data)
                if (taskView == mTaskView) showEmpty()
            }
            Status.ERROR -> if (taskView == mTaskView) ToastUtil.show(context, resource.message)
            else -> {
            }
        }
    }

    private fun showEmpty() {
        // Reflects the adapter now on screen, so it is rechecked on every switch and every
        // successful load.
        view?.findViewById<View>(R.id.empty)?.visibility = if (currentAdapter().itemCount == 0) View.VISIBLE else View.GONE
    }

    inner class Callback {
        /**
         * lazy builds the converter on first use, after onAttach has set mRepo. Reading lateinit
         * mRepo before attach would throw.
         */
        val unitConverter: UnitConverter by lazy { UnitConverter(mRepo) }

        /** Lists the orders that want a product. */
        fun viewOrderDetail(view: View, orders: List<OrderInfo>) {
            // Rows read "number|name", one per order. The null listener gives the items no click
            // action of their own, so the list is for reading only.
            AlertDialog.Builder(view.context)
                    .setTitle(R.string.sales_out_orders)
                    .setItems(orders.map { "${it.number}|${it.name}" }.toTypedArray(), null)
                    .show()
        }
    }
}

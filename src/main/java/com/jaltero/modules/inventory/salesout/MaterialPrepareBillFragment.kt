/*
 * Shows the prepare bill grouped by warehouse and drives its confirmation. The worker's
 * billObservable fills the adapter and enables stock-out only when every product of every bill is
 * marked. Scan results come back through onActivityResult to mark a product. A successful stockOut
 * hands over to the navigator's stock-out bill screen. The worker is built in onAttach from the
 * host's repository, so the host activity must be a RepositoryProvider whose repository is a
 * Repository. SaleOutNavigator is optional, and without it navigation is skipped.
 */
package com.jaltero.modules.inventory.salesout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jaltero.api.Status
import com.jaltero.modules.inventory.salesout.adapters.MaterialPrepareBillAdapter
import com.jaltero.modules.inventory.salesout.entities.Product
import com.jaltero.modules.inventory.salesout.entities.Warehouse
import com.jaltero.modules.inventory.salesout.workers.MaterialPrepareBillWorker
import com.jaltero.modules.inventory.salesout.workers.Repository
import com.jaltero.modules.inventory.salesout.workers.RepositoryProvider
import com.jaltero.modules.inventory.salesout.workers.UnitConverter
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import java.math.BigDecimal

/**
 * The prepare bill: per warehouse, the products to take and their batch allocations. Each product
 * is confirmed (long press, or scan when order inventory confirmation is on); once all are, the
 * stock goes out and the stock-out bill shows.
 */
class MaterialPrepareBillFragment : Fragment(), WorkerProvider<MaterialPrepareBillWorker> {
    private lateinit var mWorker: MaterialPrepareBillWorker
    private var mNavigator: SaleOutNavigator? = null
    private val mCallback = Callback()
    private lateinit var mAdapter: MaterialPrepareBillAdapter

    override fun provideWorker(): MaterialPrepareBillWorker = mWorker

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // context!! and both casts fail at attach time if the host doesn't fit. mWorker must exist
        // before onViewCreated subscribes to it.
        mWorker = MaterialPrepareBillWorker(context!!, (activity as RepositoryProvider<*>).provideRepository() as Repository)
        // A host that is not a SaleOutNavigator leaves mNavigator null, and the ?. calls below
        // then do nothing.
        mNavigator = activity as? SaleOutNavigator
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_material_prepare_bill, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Being clickable, the root consumes touches on its empty parts, so they don't fall
        // through to views underneath.
        view.isClickable = true
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.supportFragmentManager?.popBackStack() }
        mAdapter = MaterialPrepareBillAdapter(mCallback)
        view.findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        view.findViewById<View>(R.id.stockOut).setOnClickListener { mWorker.stockOut() }
        mWorker.billObservable.subscribe {
            if (it.status == Status.SUCCESS) {
                mAdapter.submitList(it.data)
                // The button is enabled only if all products of all bills are marked. A bill [p1
                // marked, p2 not] disables it. A null or empty list enables it, because all() on
                // an empty list is true.
                mCallback.completeMaterialPrepare(it.data.orEmpty().all { bill -> bill.productList.all { p -> p.mark } }, false)
            }
        }.autoDisposable(this)
        // Only success and error matter here; loading states leave the screen as it is.
        mWorker.stockOutObservable.subscribe {
            when (it.status) {
                Status.SUCCESS -> mNavigator?.enterStockOutBill(this, R.id.container)
                Status.ERROR -> ToastUtil.show(context, it.message)
                else -> {
                }
            }
        }.autoDisposable(this)
        // Requested last, once the subscriptions above are in place.
        mWorker.loadBill()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result of this fragment's scan request marks a product. A missing
        // warehouse id falls back to 0 and a missing product id to "".
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            mAdapter.markConfirmedProduct(data.getLongExtra(SaleOutScanActivity.DATA_WAREHOUSE_ID, 0),
                    data.getStringExtra(SaleOutScanActivity.DATA_PRODUCT_ID) ?: "")
        }
    }

    /**
     * Hooks the adapter calls back into. It is inner, so it reaches mWorker and the fragment's
     * view.
     */
    inner class Callback {
        val unitConverter: UnitConverter
            get() = mWorker.unitConverter

        /** The stock can go out once every product of every warehouse is confirmed. */
        fun completeMaterialPrepare(allComplete: Boolean, fromScan: Boolean) {
            // view is null before the view is created or after it is destroyed, and then nothing
            // changes.
            view?.findViewById<View>(R.id.stockOut)?.isEnabled = allComplete
        }

        /** Scans the first product of the warehouse still to confirm, up to what is taken from there. */
        fun startScan(warehouseId: Long) {
            // Reads the latest emitted bill. It returns without scanning when no bill has this
            // warehouse or all of that bill's products are marked.
            val bill = mWorker.billObservable.value?.data?.firstOrNull { it.warehouse.id == warehouseId } ?: return
            val item = bill.productList.firstOrNull { !it.mark } ?: return
            // The quantity to scan is the sum of the batch allocations, for example batches of 3
            // and 2 give 5. allocCount is used only when batchsAlloc is null; an empty batch list
            // gives zero.
            val count = item.batchsAlloc?.fold(BigDecimal.ZERO) { s, it -> s + it.batchAllocCount } ?: item.allocCount
            // activity!! throws if the fragment is detached. The result returns to
            // onActivityResult under REQUEST_CODE_SCAN.
            startActivityForResult(SaleOutScanActivity.newIntent(activity!!, bill.warehouse, item.product, count.toDouble()), REQUEST_CODE_SCAN)
        }

        /** Edits where the product is taken from. */
        fun chooseCount(warehouse: Warehouse, product: Product, chooseCount: BigDecimal) {
            mNavigator?.enterEditMaterialPrepareBill(this@MaterialPrepareBillFragment, R.id.container, product.id)
        }
    }

    companion object {
        /**
         * Tells the scan result apart in onActivityResult.
         */
        const val REQUEST_CODE_SCAN = 1002
    }
}

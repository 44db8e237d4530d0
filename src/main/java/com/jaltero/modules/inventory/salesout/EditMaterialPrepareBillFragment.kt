/*
 * Lets the user review and adjust how a product's needed quantity is allocated across warehouse
 * inventory, inside a parent fragment that supplies the MaterialPrepareBillWorker. onAttach takes
 * the worker from the parent, and onViewCreated builds the adapter, subscribes to both worker
 * observables and only then requests the allocation for the product id from the arguments. A
 * successful load fills the adapter and a one-tab warehouse and bin filter, while the adapter
 * reports sum changes through Callback. Completing sends the adjustment to the worker, and a
 * successful save pops this fragment off the parent's back stack.
 */
package com.jaltero.modules.inventory.salesout

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.jaltero.api.Status
import com.jaltero.modules.inventory.salesout.adapters.EditMaterialPrepareBillAdapter
import com.jaltero.modules.inventory.salesout.entities.Warehouse
import com.jaltero.modules.inventory.salesout.entities.WarehouseBin
import com.jaltero.modules.inventory.salesout.workers.EditMaterialPrepareBillWarehouseItem
import com.jaltero.modules.inventory.salesout.workers.MaterialPrepareBillWorker
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncui.adapters.CheckableData
import com.jaltero.ncui.base.NCButton
import com.jaltero.ncui.tabfilter.DoubleListFilter
import com.jaltero.ncui.tabfilter.FirstLevelItem
import com.jaltero.ncui.tabfilter.TabFilterAdapter
import com.jaltero.ncui.tabfilter.TabFilterContent
import com.jaltero.ncui.tabfilter.TabFilterView
import com.jaltero.newcorepro.R

class EditMaterialPrepareBillFragment : Fragment() {

    /**
     * Set only in onAttach when the parent fragment is a WorkerProvider; otherwise it stays
     * uninitialised and setupWorker throws.
     */
    private lateinit var mWorker: MaterialPrepareBillWorker
    private lateinit var mAdapter: EditMaterialPrepareBillAdapter

    private var productId: String? = null
    private var mCallback = Callback()

    companion object {
        const val EXTRA_PRODUCT_ID = "product_id"
        fun newInstance(productId: String): EditMaterialPrepareBillFragment {
            val bundle = Bundle()
            bundle.putString(EXTRA_PRODUCT_ID, productId)
            return EditMaterialPrepareBillFragment().apply {
                arguments = bundle
            }
        }
    }

    inner class Callback : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.completeEdit -> completeEdit()
            }
        }

        /**
         * Does nothing until the adapter holds both a product and inventory infos, that is before
         * a successful allocation load.
         */
        private fun completeEdit() {
            if (mAdapter.product != null && mAdapter.inventoryInfos != null)
                mWorker.adjustInventoryAlloc(mAdapter.product!!, mAdapter.inventoryInfos!!)
        }

        /**
         * Exact Double equality: for a need of 10.0, a sum of 10.0 enables the button, while 9.5
         * or 10.5 disables it.
         */
        fun allocSumChanged(allocSum: Double, needCount: Double) {
            view!!.findViewById<NCButton>(R.id.completeEdit).apply {
                isEnabled = allocSum == needCount
            }
            view!!.findViewById<NCButton>(R.id.completeEdit).apply {
                text = getString(R.string.complete_progress, "$allocSum", "$needCount")
            }
        }

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        (parentFragment as? WorkerProvider<*>)?.run {
            mWorker = provideWorker() as MaterialPrepareBillWorker
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        productId = arguments?.getString(EXTRA_PRODUCT_ID)
        return inflater.inflate(R.layout.fragment_edit_material_prepare_bill, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Back navigation pops the parent's child back stack, so this fragment is expected to sit
        // in its parent fragment's child manager.
        this.view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            parentFragment!!.childFragmentManager.popBackStack()
        }
        this.view!!.findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(activity)
        }
        mAdapter = EditMaterialPrepareBillAdapter(mCallback)
        this.view!!.findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        this.view!!.findViewById<NCButton>(R.id.completeEdit).setOnClickListener(mCallback)
        // The subscriptions must exist before the request, which setupWorker keeps by calling
        // getInventoryAllocForProduct last.
        setupWorker()
    }

    private fun setupWorker() {
        mWorker.productInventoryAllocObservable
                .subscribe {
                    // The first part of the pair gives the need count and the second the warehouse
                    // items; the button starts out showing the need count on both sides.
                    if (it.status == Status.SUCCESS && it.data != null) {
                        mAdapter.setData(it.data)
                        view!!.findViewById<NCButton>(R.id.completeEdit).apply {
                            text = getString(R.string.complete_progress, "${it.data?.first?.needCount}", "${it.data?.first?.needCount}")
                        }
                        // A single tab whose content is rebuilt from the latest warehouse list
                        // each time the filter asks for it.
                        view!!.findViewById<TabFilterView>(R.id.chooseWarehouse).setAdapter(object : TabFilterAdapter() {
                            override fun getCount(): Int {
                                return 1
                            }

                            override fun getTitle(position: Int): String {
                                return getString(com.jaltero.inventory.R.string.choose_warehouse)
                            }

                            override fun getFilterContent(position: Int): TabFilterContent {
                                return createDoubleListFilter(it.data!!.second)
                            }

                        })
                    }
                }.autoDisposable(this, 1001)
        // Success closes this screen; an error shows a short toast and leaves the screen open so
        // the allocation can be changed.
        mWorker.editProductInventoryObservable.subscribe {
            when (it.status) {
                Status.SUCCESS -> {
                    parentFragment!!.childFragmentManager.popBackStack()
                }
                Status.ERROR -> {
                    Toast.makeText(activity, "分配数量不满足需求数量", Toast.LENGTH_SHORT).show()
                }
                else -> {}
            }
        }.autoDisposable(this, 1001)
        mWorker.getInventoryAllocForProduct(productId)
    }

    internal fun createDoubleListFilter(warehouseList: List<EditMaterialPrepareBillWarehouseItem>): TabFilterContent {
        val dlf = DoubleListFilter(LabelCallbackImpl(), activity!!)
        val data = mutableMapOf<Long, FirstLevelItem<Warehouse, WarehouseBin>>()
        // Filter selections go straight to the adapter, which shows or hides rows by warehouse
        // bin.
        dlf.setOnFilterResult { selection ->
            mAdapter.setItemsVisibilityWithWarehouseBin(selection)
        }
        warehouseList
                .forEach {
                    val warehouseId = it.inventoryInfo.warehouse.id
                    // Items with a bin are appended under their warehouse, which is created on
                    // first sight; items in warehouse 7 with bins A and B give one group holding
                    // two bins, each checked by its item's visibility.
                    if (it.inventoryInfo.warehouse.warehouseBin != null) {
                        if (data[warehouseId] == null) {
                            data[warehouseId] = FirstLevelItem(it.inventoryInfo.warehouse, mutableListOf(), false, false)
                        }
                        (data[warehouseId]!!.secondLevelItems as MutableList<CheckableData<WarehouseBin>>).add(CheckableData(it.visibility, it.inventoryInfo.warehouse.warehouseBin!!))
                    } else {
                        // A warehouse without a bin may appear only once and not after a binned
                        // item with the same id; either repeat throws IllegalStateException.
                        if (data[warehouseId] != null) throw IllegalStateException("无库位仓库${it.inventoryInfo.warehouse.id}${it.inventoryInfo.warehouse.name}重复")
                        data[warehouseId] = FirstLevelItem(it.inventoryInfo.warehouse, mutableListOf(), true, it.visibility)
                    }
                }
        // Groups keep their order of first appearance, because mutableMapOf returns a
        // LinkedHashMap.
        dlf.add(data.values.toList())
        return dlf
    }
}

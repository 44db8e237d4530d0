/*
 * Shows how one selected inventory item's stock is spread across batches, fed by a worker that the
 * host activity supplies. onAttach takes the worker. onCreateView binds the layout, builds the
 * list and subscribes to the worker's selected-item subject. Each emission binds the detail and
 * fills the list with its batches plus three blank rows. The subscription ends in onDestroyView,
 * and an inner Callback bound to the layout pops the back stack.
 */
package com.jaltero.modules.inventory

import android.content.Context
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaltero.modules.inventory.entities.BatchInventory
import com.jaltero.modules.inventory.entities.InventoryLocationDetail
import com.jaltero.modules.inventory.workers.InventoryLocationDetailWorker
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.newcorepro.R
import com.jaltero.newcorepro.databinding.FragmentProductInventoryInfoBinding
import com.jaltero.util.ToastUtil
import com.jaltero.util.binding.SingleTypeDataBoundAdapter

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * 批次库存量的分布
 */

class ProductInventoryInfoFragment : Fragment() {
    /**
     * Assigned in onCreateView and read by the subscription, so the subscription must not outlive
     * the view.
     */
    private lateinit var mBinding: FragmentProductInventoryInfoBinding
    private lateinit var mAdapter: SingleTypeDataBoundAdapter<BatchInventory>
    /**
     * Set only when the host is a WorkerProvider; for any other host, setupWorker throws on this
     * uninitialized lateinit.
     */
    private lateinit var mWorker: InventoryLocationDetailWorker

    private var mCallback = Callback()
    /**
     * Holds the selected-item subscription so onDestroyView can dispose it.
     */
    private var mDisposable: Disposable? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The provided worker is cast unchecked; a different worker type throws ClassCastException
        // here.
        if (context is WorkerProvider<*>) mWorker = context.provideWorker() as InventoryLocationDetailWorker
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_product_inventory_info, container, false)

        mBinding.setCallback(mCallback)

        // The adapter is created before subscribing, because a subject that emits during subscribe
        // would otherwise reach the lateinit mAdapter before it is assigned.
        setRecyclerView()
        setupWorker()

        mBinding.appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            if(verticalOffset == 0) {
                mBinding.toolbar.visibility = View.INVISIBLE
            } else {
                mBinding.toolbar.visibility = View.VISIBLE
            }
        })

        return mBinding.root
    }

    override fun onDestroyView() {
        // Disposing stops emissions from touching a binding whose view is gone; clearing the field
        // lets a recreated view subscribe again.
        mDisposable?.dispose()
        mDisposable = null
        super.onDestroyView()
    }

    private fun setupWorker() {
        mDisposable = mWorker.getSelectedItemSubject().subscribe(Consumer<InventoryLocationDetail> {
            if (it != null) {
                mBinding.data = it

                // The batches are copied into a new list, so adding the blank rows leaves the
                // detail's own collection unchanged.
                val list = arrayListOf<BatchInventory>()
                if (it.batchInventories != null){
                    it.batchInventories.forEach {
                        list.add(it)
                    }
                }
                // three empty rows appended after the real entries
                list.add(BatchInventory("",0.0,0.0,null))
                // With 2 real batches, the adapter gets 5 rows; with a null batch list it gets the
                // 3 blank rows only.
                list.add(BatchInventory("",0.0,0.0,null))
                list.add(BatchInventory("",0.0,0.0,null))

                // replace swaps in the whole list, so rows from a previously selected item do not
                // remain.
                mAdapter.replace(list)
            } else {
                // A null selection leaves the binding and list showing the previous item and only
                // shows a toast.
                ToastUtil.show(activity, "未选中条目")
            }
        })
    }

    private fun setRecyclerView() {
        mBinding.batchListRv.layoutManager = LinearLayoutManager(activity)

        mAdapter = SingleTypeDataBoundAdapter(R.layout.item_product_inventory_info, null, null)
        mBinding.batchListRv.adapter = mAdapter
    }

    /**
     * Bound to the layout in onCreateView; it is inner so that close can reach the fragment's
     * activity.
     */
    inner class Callback {
        fun close() {
            // The safe calls make this a no-op when the fragment is detached; otherwise it pops
            // the top back-stack entry.
            activity?.supportFragmentManager?.popBackStack()
        }
    }



}

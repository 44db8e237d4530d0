/*
 * Shows inventory batches in a paged, pull-to-refresh list. onActivityCreated builds an adapter
 * and a worker and binds one callback that handles every load result. It hooks the refresh and
 * load-more gestures to the worker and starts the first load. The callback fills the adapter and
 * ends the list's refreshing state, and onDestroyView unbinds the worker.
 */
package com.jaltero.modules.inventory

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jaltero.modules.BaseFragment
import com.jaltero.modules.inventory.adapters.InventoryBatchAdapter
import com.jaltero.modules.inventory.workers.InventoryBatchWorker
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.fragment_inventory_batch.*

class InventoryBatchFragment : BaseFragment() {
    private var adapter: InventoryBatchAdapter? = null
    private var worker: InventoryBatchWorker? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_inventory_batch, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = InventoryBatchAdapter(context!!, savedInstanceState)
        adapter!!.attachRecyclerView(refresh_recycler_view.recyclerView())
        worker = InventoryBatchWorker(context!!)
        // The visible loading view marks the first load, so it decides whether success hides the
        // loader and where a failure is shown.
        worker!!.bind { success, message, entities ->
            if (success) {
                if (loading_view.visibility == View.VISIBLE) {
                    loading_view.visibility = View.GONE
                }
                // Page 0 means a fresh load, so old rows are dropped before new ones are appended;
                // later pages just add on.
                if (refresh_recycler_view.page == 0) {
                    adapter!!.clear()
                }
                adapter!!.addAll(entities!!)
                adapter!!.notifyDataSetChanged()
                // A page shorter than PAGE_SIZE is taken as the last one, so the list stops
                // offering further loads.
                if (entities.size < InventoryBatchWorker.PAGE_SIZE) {
                    refresh_recycler_view.endRefreshingWithNoMoreData()
                } else {
                    refresh_recycler_view.endRefreshingWithSuccess()
                }
            } else {
                // A first-load failure puts the error and retry on the loading view; otherwise the
                // spinner stops and the retry prompt restarts the refresh animation and reload.
                if (loading_view.visibility == View.VISIBLE) {
                    loading_view.fail(message!!) {
                        worker!!.refresh()
                    }
                } else {
                    refresh_recycler_view.endRefreshingWithSuccess()
                    loadingFailAndRetry(message!!) {
                        refresh_recycler_view.beginRefreshing()
                        worker!!.refresh()
                    }
                }
            }
        }
        adapter!!.attachWorker(worker!!)

        val divider = HorizontalDividerItemDecoration.Builder(context!!)
                .sizeResId(R.dimen.line)
                .colorResId(R.color.line)
                .showLastDivider()
                .build()
        refresh_recycler_view.addItemDecoration(divider)

        refresh_recycler_view
                .setOnRefresh {
                    worker!!.refresh()
                }
                .setOnLoadData {
                    worker!!.loadData(it)
                }
        @Suppress("UNCHECKED_CAST")
        refresh_recycler_view.adapter = adapter!!.wrappedAdapter()
        // The first load runs only after the callback and list hooks are set, so its result has a
        // handler.
        worker!!.refresh()
    }

    override fun onDestroyView() {
        if (worker != null) {
            // The bound callback touches this view's widgets, so unBind is called before the view
            // is destroyed.
            worker!!.unBind()
        }

        super.onDestroyView()
    }

    companion object {
        fun newInstance(): InventoryBatchFragment {
            return InventoryBatchFragment()
        }
    }
}

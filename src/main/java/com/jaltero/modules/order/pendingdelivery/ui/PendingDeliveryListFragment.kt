/*
 * Shows the pending-delivery list with pull-to-refresh, fed by a worker that the host activity
 * owns. onAttach takes the navigator and worker from the host, and onViewCreated builds the
 * adapter and refresh listener before subscribing to two worker streams. The list stream toggles
 * between the list and the empty view and submits wrapped items to the adapter. The network stream
 * drives the refresh spinner and shows error toasts.
 */
package com.jaltero.modules.order.pendingdelivery.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jaltero.api.Status
import com.jaltero.modules.order.pendingdelivery.adapter.PendingDeliveryAdapter
import com.jaltero.modules.order.pendingdelivery.adapter.PendingDeliveryAdapterCallback
import com.jaltero.modules.order.pendingdelivery.worker.PendingDeliveryWorker
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncui.adapters.wrapData
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R
import com.jaltero.util.showAttrsWindow
import kotlinx.android.synthetic.main.fragment_pending_delivery_list.*

class PendingDeliveryListFragment : Fragment(), PendingDeliveryAdapterCallback {
    
    private var mNavigator: Navigator? = null
    // Set only in onAttach when the host is a WorkerProvider; otherwise the first use in
    // onViewCreated throws for an uninitialized lateinit.
    private lateinit var mParentWorker: PendingDeliveryWorker
    private lateinit var mAdapter: PendingDeliveryAdapter

    override fun showProductAttrsWindow(anchorView: View, attrs: Map<String, String>) {
        // Uses activity!!, so it throws if called while the fragment is detached.
        showAttrsWindow(activity!!, anchorView, attrs)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        
        if (context is Navigator) {
            mNavigator = context
        }
        
        if (context is WorkerProvider<*>) {
            // The cast throws ClassCastException if the host provides a worker of another type.
            mParentWorker = context.provideWorker() as PendingDeliveryWorker
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        
        return inflater.inflate(R.layout.fragment_pending_delivery_list, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Must be created before setupWorker, since the list subscription calls submitList on it.
        mAdapter = PendingDeliveryAdapter(this)
        
        val listView = pendingDeliveryRv
        listView.adapter = mAdapter
        swl.setOnRefreshListener {
            // Only asks the worker to reload; the spinner is turned off again by the networkResult
            // subscription.
            mParentWorker.refresh()
        }
        setupWorker()
        
    }

    private fun setupWorker() {
        mParentWorker
                .pendingDeliveryListObservable
                .asObservable()
                .subscribe {
                    // Show the empty page instead of the list when there is nothing pending
                    if (it.isEmpty()) {
                        swl.visibility = View.GONE
                        emptyView.visibility = View.VISIBLE
                    } else {
                        emptyView.visibility = View.GONE
                        swl.visibility = View.VISIBLE
                    }

                    mAdapter.submitList(it.wrapData())
                }
                .autoDisposable(this, 1001)

        mParentWorker
                .networkResult
                .subscribe {
                    // LOADING shows the spinner and hides emptyView. SUCCESS and ERROR stop it,
                    // and ERROR also toasts the message, or a fixed fallback when the message is
                    // null.
                    when (it.status) {
                        Status.SUCCESS -> {
                            swl.isRefreshing = false
                        }
                        Status.ERROR -> {
                            swl.isRefreshing = false
                            activity!!.showToast(it.message ?: "刷新失败")
                        }
                        Status.LOADING -> {
                            swl.isRefreshing = true
                            emptyView.visibility = View.GONE
                        }
                    }
                }
                .autoDisposable(this, 1001)
    }
}

/*
 * Shows the stock-out bill returned by the sales-out worker of the parent fragment as a list, and
 * the toolbar's back button closes the whole activity. Only successful results reach the list.
 * Because stockOutObservable replays its latest value, a result sent before this view existed
 * still shows.
 */
package com.jaltero.modules.inventory.salesout

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jaltero.api.Status
import com.jaltero.modules.inventory.salesout.adapters.StockOutBillAdapter
import com.jaltero.modules.inventory.salesout.workers.MaterialPrepareBillWorker
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.newcorepro.R

/** The stock-out bill just sent: order -> product -> warehouse -> batch. Back ends the flow. */
class StockOutBillFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_stock_out_bill, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A clickable root takes the touches, so they do not fall through to the views beneath
        // this fragment.
        view.isClickable = true
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.finish() }
        val adapter = StockOutBillAdapter()
        view.findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // The parent must implement WorkerProvider or the cast throws, and the type argument is
        // not checked at runtime.
        @Suppress("UNCHECKED_CAST")
        (parentFragment as WorkerProvider<MaterialPrepareBillWorker>).provideWorker().stockOutObservable.subscribe {
            if (it.status == Status.SUCCESS) adapter.submitList(it.data)
        }.autoDisposable(this)
    }
}

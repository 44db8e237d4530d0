/*
 * Lets the user pick items from the parent's pending-receive list and start a take-delivery for
 * them. The host activity supplies a Navigator and a PendingReceiveWorker in onAttach, and both
 * must be set before onViewCreated runs. Each list the parent worker emits gets default quantities
 * and goes to the adapter. On confirm, the checked selection goes to this fragment's own
 * TakeDeliveryWorker, and ReceiveInfoFragment is pushed onto the child back stack. The cancel and
 * success callbacks then either pop that child or close the whole screen.
 */
package com.jaltero.modules.order.pendingreceive.ui

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.jaltero.modules.order.pendingreceive.adapter.SelectReceiveAdapterCallback
import com.jaltero.modules.order.pendingreceive.adapter.SelectReceiveItemAdapter
import com.jaltero.modules.order.pendingreceive.worker.PendingReceiveWorker
import com.jaltero.modules.order.pendingreceive.worker.TakeDeliveryWorker
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncui.activity.OnBackPressedCatcher
import com.jaltero.ncui.fragment.NCFragment
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R

import java.math.BigDecimal

class SelectReceiveItemFragment : NCFragment(), WorkerProvider<TakeDeliveryWorker>, OnBackPressedCatcher, ReceiveInfoFragmentCallback {

    /**
     * Pops the child receive-info screen, returning to the selection list with the current
     * selections.
     */
    override fun onCancelTakeDelivery() {
        childFragmentManager.popBackStack()
    }

    /**
     * Reloads the parent list so the received quantities show up there, then closes this selection
     * screen through the navigator.
     */
    override fun onSuccessTakeDelivery() {
        mParentWorker.refresh()
        mNavigator.closeSelectReceivesItems()
    }

    /**
     * Consumes the back press only while a child screen is on the child back stack; returning
     * false lets the host handle it.
     */
    override fun onBackPressed(): Boolean {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }
        return false
    }

    /**
     * Built on first access; context!! throws if that happens while the fragment is detached.
     */
    private val mWorker: TakeDeliveryWorker by lazy { TakeDeliveryWorker(context!!) }
    override fun provideWorker(): TakeDeliveryWorker {
        return mWorker
    }

    private lateinit var mNavigator: Navigator

    /**
     * The host must implement both Navigator and WorkerProvider, or the lateinit fields stay unset
     * and later use throws; a provider whose worker is not a PendingReceiveWorker fails the cast
     * here.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Navigator) {
            mNavigator = context
        }
        if (context is WorkerProvider<*>) {
            mParentWorker = context.provideWorker() as PendingReceiveWorker
        }
    }

    override var mLayoutId: Int = R.layout.fragment_select_receive_item

    private val mCallback = Callback()

    private lateinit var mAdapter: SelectReceiveItemAdapter
    private lateinit var mParentWorker: PendingReceiveWorker

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupWorker runs last because its subscriber writes into mAdapter.
        mAdapter = SelectReceiveItemAdapter(mCallback)
        requireView().findViewById<RecyclerView>(R.id.selectedList).adapter = mAdapter
        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener(mCallback)
        requireView().findViewById<AppCompatButton>(R.id.takeDelivery).setOnClickListener(mCallback)
        setupWorker()
    }

    fun setupWorker() {
        // Every emission resets currentAppliedQuantity to the remaining amount, e.g. purchase 10
        // with 4 applied gives 6. Edits made before the parent refreshes are therefore
        // overwritten; the subscription is tied to this fragment's lifetime.
        mParentWorker.pendingReceiveListObservable.asObservable().subscribe { items ->
            items.forEach {
                it.currentAppliedQuantity = it.purchaseQuantity.minus(it.appliedQuantity)
            }
            mAdapter.submitUnWrapperList(false, items)

        }.autoDisposable(this, 1001)
    }

    inner class Callback : View.OnClickListener, SelectReceiveAdapterCallback {
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.cancel -> {
                    mNavigator.closeSelectReceivesItems()
                }
                R.id.takeDelivery -> {
                    val fragment = ReceiveInfoFragment()
                    // An empty selection stops with a toast. Any selected item whose quantity is
                    // null (treated as zero) or not positive also stops, before anything is
                    // published.
                    val selectItems = mAdapter.collectSelectedUnWrapperItems()
                    if (selectItems.isEmpty()) {
                        showToast(activity!!, "未选中任何条目")
                        return
                    }
                    selectItems.forEach {
                        val applyQuantity = it.currentAppliedQuantity ?: BigDecimal.ZERO
                        if (applyQuantity <= BigDecimal.ZERO) {
                            showToast(activity!!, "收发货数量不能为零")
                            return
                        }
                    }
                    // Publishes the validated selection on mWorker, which this fragment exposes
                    // through provideWorker. It then adds the child screen under the
                    // "take_delivery" back-stack entry that onBackPressed and onCancelTakeDelivery
                    // pop.
                    mWorker.selectedPendingList.onNext(selectItems)
                    childFragmentManager.beginTransaction()
                            .add(com.minovia.materials.R.id.container, fragment, "take_delivery")
                            .addToBackStack("take_delivery")
                            .commit()
                }
            }
        }

        /**
         * Keeps the selected-count label in step with the adapter's checked items.
         */
        override fun onSelectedCountChanged(count: Int) {
            requireView().findViewById<TextView>(R.id.selectedCount).text = resources.getString(R.string.selected_count, count)
        }
    }
}

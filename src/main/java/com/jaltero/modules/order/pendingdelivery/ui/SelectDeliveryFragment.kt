/*
 * Shows the worker's day groups so the user can tick lines, then sends the ticked lines to
 * LogisticInfoActivity. Every emission of the shared list resets each line to unselected and
 * enabled, sets its quantity to what is left to ship, and resubmits all groups expanded. When
 * deliver returns an OK result, the worker is refreshed, which re-emits the list, and the fragment
 * closes through the Navigator. onAttach must find both a Navigator and a WorkerProvider in the
 * host before the view is created.
 */
package com.jaltero.modules.order.pendingdelivery.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.activity.order.LogisticInfoActivity
import com.jaltero.activity.order.OrderProductItem
import com.jaltero.modules.order.pendingdelivery.adapter.SelectDeliveryAdapter
import com.jaltero.modules.order.pendingdelivery.adapter.SelectDeliveryAdapterCallback
import com.jaltero.modules.order.pendingdelivery.entities.PendingDeliveryItem
import com.jaltero.modules.order.pendingdelivery.worker.PendingDeliveryWorker
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncui.adapters.wrapData
import com.jaltero.ncui.fragment.NCFragment
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R
import java.math.BigDecimal

/**
 * The host of SelectDeliveryAdapter: the lines awaiting delivery to tick, each with the
 * quantity to ship (at first what is left), for one delivery of one customer; "ship" hands them to
 * LogisticInfoActivity, and a delivery made reloads the list and closes the selection.
 */
class SelectDeliveryFragment : NCFragment(), SelectDeliveryAdapterCallback {

    override var mLayoutId: Int = R.layout.fragment_select_delivery

    private lateinit var mParentWorker: PendingDeliveryWorker
    private lateinit var mNavigator: Navigator
    private val mAdapter = SelectDeliveryAdapter(this)

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Navigator) mNavigator = context
        // The cast assumes the host provides a PendingDeliveryWorker; PendingDeliveryActivity
        // does.
        if (context is WorkerProvider<*>) mParentWorker = context.provideWorker() as PendingDeliveryWorker
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.selectDeliveryRv).adapter = mAdapter
        view.findViewById<View>(R.id.cancel).setOnClickListener { mNavigator.closeSelectDeliveryItems() }
        view.findViewById<View>(R.id.deliver).setOnClickListener { deliver() }
        // The reset below changes the shared item objects, so every reload also clears the choices
        // made before it.
        mParentWorker.pendingDeliveryListObservable.asObservable().subscribe { groups ->
            groups.forEach { g ->
                g.pendingDeliveryItems.forEach {
                    it.selected = false
                    it.enable = true
                    // Starts at the remainder: for example, 10 ordered and 4 shipped gives 6.0.
                    it.currentRequestQuantity = it.quantity.minus(it.outQuantity).toDouble()
                }
            }
            // Every group is expanded so that all of its lines can be ticked.
            mAdapter.submitList(groups.wrapData().onEach { it.expand = true })
        }.autoDisposable(this, 1001)
    }

    private fun deliver() {
        val items = mAdapter.collectSelectedItems()
        if (items.isEmpty()) {
            showToast(activity, "未选中任何条目")
            return
        }
        // A missing quantity counts as 0.0, so a line with no quantity is refused the same way as
        // one with zero; negative quantities are refused too.
        if (items.any { (it.currentRequestQuantity ?: 0.0) <= 0.0 }) {
            showToast(activity, "收发货数量不能为零")
            return
        }
        // The order id, the customer name and the inventory-confirm flag are all taken from the
        // first ticked line only.
        val first = items.first()
        val intent = Intent(activity, LogisticInfoActivity::class.java)
        intent.putExtra("orderId", first.orderId)
        intent.putExtra("customerName", first.customerName)
        // True only if the first line's process list contains "2"; a null list gives false.
        intent.putExtra("isInventoryConfirm", first.outInventoryProcess?.contains("2") == true)
        intent.putExtra("title", "物流信息")
        intent.putParcelableArrayListExtra("inventoryProduct", ArrayList(items.map { toOrderProductItem(it) }))
        startActivityForResult(intent, REQUEST_DELIVER)
    }

    private fun toOrderProductItem(p: PendingDeliveryItem) = OrderProductItem().apply {
        orderProductId = p.orderProductId
        itemId = p.product?.itemId
        rootItemId = p.product?.rootItemId
        name = p.product?.name
        code = p.product?.code
        // Uses the sale unit's name first and falls back to the product's own unit.
        unit = p.saleUnit?.unitName ?: p.product?.unit
        attributes = p.product?.attributes?.let { LinkedHashMap(it) }
        // BigDecimal.valueOf goes through the double's decimal text, so 6.0 stays 6.0 instead of
        // becoming a long binary expansion.
        quantity = BigDecimal.valueOf(p.currentRequestQuantity ?: 0.0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_DELIVER && resultCode == Activity.RESULT_OK) {
            // The refresh starts first, and the selection closes without waiting for the reload to
            // finish.
            mParentWorker.refresh()
            mNavigator.closeSelectDeliveryItems()
        }
    }

    companion object {
        private const val REQUEST_DELIVER = 3101
    }
}

/*
 * Reuses the return-material list screen to record material consumption for one production order.
 * initView repurposes the inherited layout, and loadData asks the worker for the consumable items
 * and fills the shared adapter. confirmBt turns the user's chosen items into one submission for
 * the same mOrderId. All requests go through a single lazily created worker, which onDestroy
 * cancels.
 */
package com.jaltero.modules.productiontask

import android.content.Context
import android.content.Intent
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.jaltero.modules.procedure.entities.AllocateX
import com.jaltero.modules.procedure.entities.ByOrderX
import com.jaltero.modules.procedure.entities.ConsumeMaterialBean
import com.jaltero.modules.productiontask.entities.ReturnMaterialItemBean
import com.jaltero.modules.productiontask.worker.ConsumeMaterialWorker
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.RefreshRecyclerView

class ConsumeMaterial4PrActivity : ReturnMaterialActivity() {

    companion object {
        /**
         * Builds the launch intent with the order id and a "from" extra; "from" is 0 when the
         * caller omits it.
         */
        fun newIntent(context: Context, orderId: Long, from: Int = 0): Intent {
            return Intent(context, ConsumeMaterial4PrActivity::class.java).apply {
                putExtra("orderId", orderId)
                putExtra("from", from)
            }
        }
    }

    /**
     * Lazy, so the worker is built on first use. Loading, confirming and cancelling then share
     * that one instance.
     */
    private val mWorker: ConsumeMaterialWorker by lazy { ConsumeMaterialWorker(this@ConsumeMaterial4PrActivity) }

    override fun initView() {
        super.initView()
        findViewById<Toolbar>(R.id.toolbar).title = "消耗物料"
        // Hides the inherited type selector row and disables the list, so this screen shows only
        // one kind of material.
        findViewById<RelativeLayout>(R.id.rlTypeLayout).visibility = View.GONE
        findViewById<RefreshRecyclerView>(R.id.rlyMaterialList).isEnabled = false
    }

    override fun loadData(type: Int) {
        // Switches the adapter out of return mode before the request, so rows arriving later use
        // the consume layout. The type argument is not used.
        mAdapter.setReturnMaterial(false)
        mWorker.consumeMaterial(mOrderId) { success, data, msg ->
            findViewById<LoadingPage>(R.id.loadingView).visibility = View.GONE
            if (success) {
                findViewById<RefreshRecyclerView>(R.id.rlyMaterialList).endRefreshingWithSuccess()
                // A null list on success leaves both the empty layout and the adapter as they
                // were.
                data?.let {
                    if (it.isEmpty()) {
                        findViewById<LinearLayout>(R.id.llEmptyLayout).visibility = View.VISIBLE

                    } else {
                        findViewById<LinearLayout>(R.id.llEmptyLayout).visibility = View.GONE
                        mAdapter.setData(data)
                    }
                }
            } else {
                // On failure the loading page shows the message, and its retry action runs
                // loadData again.
                findViewById<LoadingPage>(R.id.loadingView).fail(msg) {
                    loadData(0)
                }
            }
        }
    }

    /**
     * Items with materialType 0 go into the by-order list, keyed by orderitemid. Every other type
     * goes into the by-stock list, keyed by allocateid. A null id is sent as 0. For example, types
     * 0, 1 and 2 give one by-order entry and two by-stock entries.
     */
    override fun confirmBt(materials: List<ReturnMaterialItemBean>) {
        val byOrder = mutableListOf<ByOrderX>()
        val byStock = mutableListOf<AllocateX>()
        materials.forEach {
            when (it.materialType) {
                0 -> {
                    byOrder.add(ByOrderX(
                            itemid = it.material?.itemId,
                            orderitemid = it.id ?: 0L,
                            quantity = it.quantity
                    ))
                }
                else -> {
                    byStock.add(AllocateX(
                            itemid = it.material?.itemId, allocateid = it.id ?: 0L,
                            quantity = it.quantity
                    ))
                }
            }
        }
        // Both lists go out in one bean even when one is empty. Success closes the screen; failure
        // shows the message and keeps the screen open.
        mWorker.confirmConsumeMaterial(ConsumeMaterialBean(orderId = mOrderId, allocate = byStock, byorder = byOrder)) { success, _, msg ->
            if (success) {
                ToastUtil.show(this, "耗料成功")
                finish()
            } else {
                ToastUtil.show(this, msg)
            }
        }
    }

    override fun onDestroy() {
        // The worker is cancelled before the superclass tears the activity down.
        mWorker.cancel()
        super.onDestroy()
    }
}

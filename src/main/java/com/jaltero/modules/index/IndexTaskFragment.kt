/*
 * Shows a task dashboard of up to six tiles, each with a count badge, and keeps it in step with an
 * IndexTaskWorker. onActivityCreated registers the result callback and starts the first load.
 * Pull-to-refresh, the retry action and a return from a screen started with REFRESH_REQUEST each
 * call loadData again. The callback switches between the content, empty and failed states and
 * calls updateUI. updateUI rebuilds the tiles from the worker's indexTasks, not from the list the
 * callback receives. The worker is cancelled when the view is destroyed.
 */
package com.jaltero.modules.index

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.jaltero.ALIAS_INVENTORY_TASK
import com.jaltero.ALIAS_ORDER_TASK
import com.jaltero.ALIAS_PROCEDURE_TASK
import com.jaltero.ALIAS_PROCUREMENT_QC
import com.jaltero.ALIAS_PURCHASE_TASK
import com.jaltero.ALIAS_QC_TASKS
import com.jaltero.activity.worktask.ProcurementQcActivity
import com.jaltero.modules.index.entitties.IndexTaskEntity
import com.jaltero.modules.index.workers.IndexTaskWorker
import com.jaltero.modules.inventory.InventoryTaskNewActivity
import com.jaltero.modules.order.OrderActivity
import com.jaltero.modules.procedure.ProcedureListActivity
import com.jaltero.ncbase.utils.AnalyticsUtil
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.fragment_index_task.*

class IndexTaskFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(): IndexTaskFragment {
            return IndexTaskFragment()
        }
    }

    // Request code for screens whose return should reload the counts; onActivityResult reloads
    // whatever resultCode comes back.
    private val REFRESH_REQUEST = 0x001

    // Created on first use, which must happen while the fragment is attached, because context!!
    // throws otherwise; the first use is in onActivityCreated.
    val mWorker: IndexTaskWorker by lazy { IndexTaskWorker(context!!) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_index_task, container, false)
    }

    override fun onDestroyView() {
        // Cancelled before super, since the callback below writes to views that belong to this
        // layout.
        mWorker.cancel()
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refreshLayout.setColorSchemeResources(com.jaltero.ncui.R.color.primary)
        refreshLayout.setOnRefreshListener {
            mWorker.loadData()
        }
        // The callback is set before the first loadData so the result of that load reaches it.
        mWorker.setIndexTaskCb(mIndexTaskCb)
        mWorker.loadData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REFRESH_REQUEST) {
            mWorker.loadData()
        }
    }

    // Invoked with the outcome of loadData. The refresh spinner is stopped on both paths. A null
    // list does not count as empty here, so content is shown; only an empty list brings up
    // emptyView.
    private val mIndexTaskCb: (Boolean, String, List<IndexTaskEntity>?) -> Unit = { isSuccess, message, list ->
        refreshLayout.isRefreshing = false
        if (isSuccess) {
            loadingView.dismiss()
            updateUI()
            if (list?.isEmpty() == true) {
                contentView.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
            } else {
                contentView.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
            }

        } else {
            // The retry action passed to fail reruns loadData, whose result comes back through
            // this same callback.
            loadingView.fail(message, { mWorker.loadData() })
            showToast(context!!, message)
        }
    }


    // All six tiles are hidden first. So a tile whose alias is missing from indexTasks, or whose
    // quantity is zero or null, stays hidden. Badge text is capped: quantity 150 gives "99+", 42
    // gives "42" and null gives "0". Each matching entry re-registers its click handler on every
    // call. It also logs an analytics event, even when its tile stays hidden. If two entries share
    // an alias, the later one decides the tile.
    fun updateUI() {
        itemProductionTask.visibility = View.GONE
        itemQcTask.visibility = View.GONE
        itemInventoryTask.visibility = View.GONE
        itemPurchaseQcTask.visibility = View.GONE
        itemOrderTask.visibility = View.GONE
        itemPurchaseTask.visibility = View.GONE
        mWorker.indexTasks?.forEach {
            var res: String
            // Elvis binds tighter than >, so this reads (quantity as Int, or 0) > 99. toInt drops
            // the fraction, so 99.5 is not capped and its plain value is shown.
            if (it.quantity?.toInt() ?: 0 > 99) {
                res = "99+"
            } else {
                res = it.quantity?.toPlainString() ?: "0"
            }
            if (it.alias == ALIAS_PROCEDURE_TASK) {
                // A tile is shown only for a positive quantity; the same test is repeated for each
                // alias below.
                if (it.quantity?.toDouble() ?: 0.0 > 0) {
                    productionQuantity.visibility = View.VISIBLE
                    (productionQuantity as TextView).text = res
                    setNumberBackground(it.quantity?.toDouble() ?: 0.0, productionQuantity as TextView)
                    itemProductionTask.visibility = View.VISIBLE
                    DelayClick(itemProductionTask).onClick {
                        // Started with REFRESH_REQUEST so the counts reload on return; the QC tile
                        // opens the same activity with the flag set to true.
                        startActivityForResult(ProcedureListActivity.newIntent(context!!, false, 0), REFRESH_REQUEST)
                    }
                } else {
                    productionQuantity.visibility = View.GONE
                    itemProductionTask.visibility = View.GONE
                }
                AnalyticsUtil.indexEvent(context!!, "任务_生产任务")
            } else if (it.alias == ALIAS_QC_TASKS) {
                if (it.quantity?.toDouble() ?: 0.0 > 0) {
                    setNumberBackground(it.quantity?.toDouble() ?: 0.0, qcQuantity as TextView)
                    qcQuantity.visibility = View.VISIBLE
                    (qcQuantity as TextView).text = res
                    itemQcTask.visibility = View.VISIBLE
                    DelayClick(itemQcTask).onClick {
                        startActivityForResult(ProcedureListActivity.newIntent(context!!, true, 0), REFRESH_REQUEST)
                    }
                } else {
                    qcQuantity.visibility = View.GONE
                    itemQcTask.visibility = View.GONE

                }
                AnalyticsUtil.indexEvent(context!!, "任务_检验任务")
            } else if (it.alias == ALIAS_INVENTORY_TASK) {
                if (it.quantity?.toDouble() ?: 0.0 > 0) {
                    setNumberBackground(it.quantity?.toDouble() ?: 0.0, inventoryQuantity as TextView)
                    inventoryQuantity.visibility = View.VISIBLE
                    (inventoryQuantity as TextView).text = res
                    itemInventoryTask.visibility = View.VISIBLE
                    DelayClick(itemInventoryTask).onClick {
                        // Started without a request code, so coming back from this screen does not
                        // reload the counts.
                        startActivity(Intent(context, InventoryTaskNewActivity::class.java))
                    }
                } else {
                    inventoryQuantity.visibility = View.GONE
                    itemInventoryTask.visibility = View.GONE

                }
                AnalyticsUtil.indexEvent(context!!, "任务_库存任务")

            } else if (it.alias == ALIAS_PROCUREMENT_QC) {
                if (it.quantity?.toDouble() ?: 0.0 > 0) {
                    setNumberBackground(it.quantity?.toDouble() ?: 0.0, purchaseQcQuantity as TextView)
                    purchaseQcQuantity.visibility = View.VISIBLE
                    (purchaseQcQuantity as TextView).text = res
                    itemPurchaseQcTask.visibility = View.VISIBLE
                    DelayClick(itemPurchaseQcTask).onClick {
                        startActivityForResult(Intent(context!!, ProcurementQcActivity::class.java), REFRESH_REQUEST)
                    }
                } else {
                    purchaseQcQuantity.visibility = View.GONE
                    itemPurchaseQcTask.visibility = View.GONE
                }
                AnalyticsUtil.indexEvent(context!!, "任务_采购检验")

            } else if (it.alias == ALIAS_ORDER_TASK) {
                if (it.quantity?.toDouble() ?: 0.0 > 0) {
                    setNumberBackground(it.quantity?.toDouble() ?: 0.0, orderQuantity as TextView)
                    orderQuantity.visibility = View.VISIBLE
                    (orderQuantity as TextView).text = res
                    itemOrderTask.visibility = View.VISIBLE
                    DelayClick(itemOrderTask).onClick {
                        startActivityForResult(OrderActivity.newIntent(context!!, arrayListOf(1)), REFRESH_REQUEST)
                    }
                } else {
                    orderQuantity.visibility = View.GONE
                    itemOrderTask.visibility = View.GONE

                }
                AnalyticsUtil.indexEvent(context!!, "任务_待审核订单")

            } else if (it.alias == ALIAS_PURCHASE_TASK) {
                if (it.quantity?.toDouble() ?: 0.0 > 0) {
                    setNumberBackground(it.quantity?.toDouble() ?: 0.0, purchaseQuantity as TextView)
                    purchaseQuantity.visibility = View.VISIBLE
                    (purchaseQuantity as TextView).text = res
                    itemPurchaseTask.visibility = View.VISIBLE
                    DelayClick(itemPurchaseTask).onClick {
                        // Navigates by route path through ARouter with filter set to true; as with
                        // the inventory tile, nothing reloads on return.
                        ARouter.getInstance().build("/orderprocurement/procurementListActivity").withBoolean("filter", true).navigation()
                    }
                } else {
                    purchaseQuantity.visibility = View.GONE
                    itemPurchaseTask.visibility = View.GONE
                }
                AnalyticsUtil.indexEvent(context!!, "任务_待审核采购单")

            }
        }
    }

    // Chooses the badge background from the raw quantity. Above 99, which is when updateUI writes
    // "99+", it uses the rectangle shape; otherwise it uses the red dot. For example, 150 gets the
    // rectangle and 7 gets the dot.
    private fun setNumberBackground(qua: Double, textView: TextView) {
        if (qua > 99) {
            textView.setBackgroundResource(R.drawable.shape_number_rect)
        } else {
            textView.setBackgroundResource(R.drawable.dot_red)
        }
    }


}

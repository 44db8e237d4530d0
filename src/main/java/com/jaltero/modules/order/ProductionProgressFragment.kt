package com.jaltero.modules.order

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.jaltero.modules.order.workers.OrderProgressWorker
import com.jaltero.modules.procedure.widgets.EmptyLayout
import com.jaltero.modules.productiontask.LinkProductionActivity
import com.jaltero.modules.productiontask.ProcedureListLinkActivity
import com.jaltero.modules.productiontask.adapter.ProductionPAdapter
import com.jaltero.modules.productiontask.entities.OrderProgressBean
import com.jaltero.modules.productiontask.entities.WorkOrderInfo
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.ncui.list.NCListView
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.newcorepro.R
import com.jaltero.widgets.ShareDialog

/**
 * 生产进度
 */
class ProductionProgressFragment : Fragment() {

    /**
     * 生产进度状态
     */
    enum class ProductionState(var text: String, var textColor: String, var background: String) {
        /**
         * Each state holds a label, an ARGB text colour and an ARGB background; for most states
         * the background is the text colour with alpha 1A (about 10% opacity), for example
         * FF006FFF becomes 1A006FFF, while CANCEL uses a separate opaque grey.
         */
        PRODUCTING("生产中", "#FF006FFF", "#1A006FFF"),
        STAYOUT("待派发", "#FFF5222D", "#1AF5222D"),
        PREPARED("未备料", "#FFFAAD14", "#1AFAAD14"),
        COMPLETE("完成", "#FF006FFF", "#1A006FFF"),
        CANCEL("已作废", "#FF333333", "#FFC8C9CA")
    }

    /**
     * Holds the last response that loaded successfully and stays null until then, so shareAction
     * and linkAction do nothing useful before the first load.
     */
    private var data: OrderProgressBean? = null
    /**
     * Set from the response in mCallback, not from the arguments, so it is null until a load
     * succeeds and is then passed to both link screens.
     */
    private var orderId: Long? = null

    /**
     * Built on first use with activity!!, so it must not be touched before the fragment is
     * attached; initUI is the first place that uses it.
     */
    val procedureAdapter by lazy { ProductionPAdapter(activity!!, onItemClickListener) }

    private val worker: OrderProgressWorker by lazy { OrderProgressWorker(activity!!) }

    companion object {
        const val LINK_PRODUCTION = 10
        const val CANCEL_LINK = 10
        /**
         * Stores the id under the "orderId" key that loadData reads with arguments!!, so instances
         * must be created here or that call fails.
         */
        fun newInstance(orderId: Long): ProductionProgressFragment {
            val productionProgressFragment = ProductionProgressFragment()
            val bundle = Bundle()
            bundle.putLong("orderId", orderId)
            productionProgressFragment.arguments = bundle
            return productionProgressFragment
        }
    }

    /**
     * Opens the procedure list for the tapped row, passing that row's product task list and unit
     * plus useDateHour as both a value and a string, and asks for a result with CANCEL_LINK.
     */
    private val onItemClickListener = fun(workOrderInfoBean: WorkOrderInfo, position: Int) {
        startActivityForResult(ProcedureListLinkActivity.newIntent(activity!!, workOrderInfoBean.productItem.productTaskList, workOrderInfoBean.useDateHour, "${workOrderInfoBean.useDateHour}", workOrderInfoBean.workOrderId, orderId, workOrderInfoBean.productItem.item.unit), CANCEL_LINK)
    }

    /**
     * view?.run skips the whole update if the view is already gone when the response arrives; the
     * refresh spinner is stopped on both success and failure.
     */
    private var mCallback = fun(isSuccess: Boolean, data: OrderProgressBean?, error: String?) {
        view?.run {
            findViewById<NCListView>(R.id.ncListView).setRefreshing(false)
            if (isSuccess) {
                this@ProductionProgressFragment.orderId = data?.orderId
                this@ProductionProgressFragment.data = data
                // Must run after data is assigned, because assembleData reads that field.
                val assembleData = assembleData()

                // With no rows, the bottom bar with share and link is hidden and the empty message
                // is shown.
                if (assembleData.size == 0) {
                    findViewById<RelativeLayout>(R.id.rl_bottom_bar).visibility = View.GONE
                    findViewById<EmptyLayout>(R.id.empty_layout).setEmptyText("暂无生产进度")
                    findViewById<EmptyLayout>(R.id.empty_layout).visibility = View.VISIBLE
                } else {
                    findViewById<EmptyLayout>(R.id.empty_layout).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_bottom_bar).visibility = View.VISIBLE
                }

                findViewById<LoadingPage>(R.id.loadingView).visibility = View.GONE

                procedureAdapter.setOrderId(data?.orderNumber)
                procedureAdapter.setData(assembleData.toMutableList())
            } else {
                // The retry action calls loadData, which sets up the worker again with the same
                // order id and callback.
                findViewById<LoadingPage>(R.id.loadingView).fail(error, { loadData() })
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_product_progress, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The request starts before initUI, which works because the callback only reaches views
        // and the lazy adapter once the response arrives.
        loadData()

        initUI()
    }

    /**
     * Flattens the response into one row per item processing. Each row is a copy of its work order
     * with productItem replaced, so two work orders with 3 and 1 processings give 4 rows. Returns
     * an empty list when there is no data.
     */
    internal fun assembleData(): ArrayList<WorkOrderInfo> {
        val arrayList = ArrayList<WorkOrderInfo>()

        if (data?.workOrderInfos == null) {
            return arrayList
        }

        (data?.workOrderInfos as ArrayList<WorkOrderInfo>).forEach {
            it.itemProcessings.forEach { processing ->
                arrayList.add(it.copy(productItem = processing))
            }
        }

        return arrayList
    }

    internal fun loadData() {
        worker.initParam(arguments!!.getLong("orderId"), mCallback)
        worker.getOrderProgress()
    }

    private fun initUI() {

        view!!.findViewById<TextView>(R.id.tv_share).setOnClickListener { shareAction() }

        view!!.findViewById<RelativeLayout>(R.id.rl_link).setOnClickListener { linkAction() }

        view!!.findViewById<NCListView>(R.id.ncListView).setAdapter(procedureAdapter)
        view!!.findViewById<NCListView>(R.id.ncListView).isEnabled = false

        // Adds transparent gaps between rows, sized by padding_divider_8dp, including one after
        // the last row.
        view!!.findViewById<NCListView>(R.id.ncListView).addItemDecoration(
                HorizontalDividerItemDecoration.Builder(activity)
                    .sizeResId(R.dimen.padding_divider_8dp)
                    .color(Color.TRANSPARENT)
                    .showLastDivider()
                    .build())
    }

    /**
     * Sends the ids of every loaded work order as strings, or an empty list if nothing has loaded
     * yet.
     */
    private fun linkAction() {
        val arrayList = arrayListOf<String>()
        data?.workOrderInfos?.forEach {
            arrayList.add(it.workOrderId.toString())
        }

        val intent = LinkProductionActivity.newIntent(activity!!, orderId, arrayList)
        startActivityForResult(intent, LINK_PRODUCTION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK triggers work, and only the LINK_PRODUCTION request code leads to a
        // refresh.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                LINK_PRODUCTION ->
                    refreshNcListview()
            }
        }
    }

    /**
     * Scrolls to the top and shows the spinner, then fetches again with the parameters from the
     * last initParam; mCallback hides the spinner afterwards.
     */
    private fun refreshNcListview() {
        view!!.findViewById<NCListView>(R.id.ncListView).recyclerView().scrollToPosition(0)
        view!!.findViewById<NCListView>(R.id.ncListView).setRefreshing(true)
        worker.getOrderProgress()
    }

    private fun shareAction() {
        // Does nothing until a response has loaded; the link is built from that response's
        // shareId.
        if (data != null) {
            val focusWebURL = "http://www.ordershare.example"
            val assembleWebURL: String = "$focusWebURL/index/share/#/orderMobile/${data?.shareId}"
            val shareDialog = ShareDialog(activity)
            val orderNumber : String? = data?.orderNumber
            shareDialog.show(orderNumber, data?.customerName, assembleWebURL)
        }
    }
}

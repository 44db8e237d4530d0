/*
 * Shows a paged, pull-to-refresh list of orders with customer, production-state and date-sort
 * filters, and lets the user act on each order from its row. Data flows one way: the fragment
 * calls OrderListWorker, and the worker answers through the bound orderCb, which fills
 * OrderAdapter and ends the RefreshRecyclerView's refresh or load state. The filter bar exists
 * twice, once as a list header (headHolder) and once as the floating action_view in the layout, so
 * every label and selection change is written to both copies. Row actions open the audit, complete
 * or receive dialogs, or the detail screen, and each successful server call reloads the list.
 */
package com.jaltero.modules.order

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.ENTERPRISE_CUSTOMER
import com.jaltero.activity.order.SupplierOrderDetailActivity
import com.jaltero.bean.OrderItem
import com.jaltero.modules.order.adapters.OrderAdapter
import com.jaltero.modules.order.entities.OrderProcessAuditParam
import com.jaltero.modules.order.views.AuditDialog
import com.jaltero.modules.order.views.ClientsView
import com.jaltero.modules.order.views.DateSortView
import com.jaltero.modules.order.views.ProductionStatusFilterView
import com.jaltero.modules.order.workers.OrderListWorker
import com.jaltero.ncbase.auth.User
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.ProgressDialog
import com.jaltero.widgets.RefreshRecyclerView
import com.jaltero.newcorepro.R

import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Receives row taps and row action-button taps from OrderAdapter through OnAdapterItemListener,
 * since onActivityCreated sets itself as the adapter's itemListener.
 */
class OrderListFragment : Fragment(), OrderAdapter.OnAdapterItemListener {
    /**
     * The filter bar inflated as the list header; it is set in onActivityCreated and must not be
     * read before that call.
     */
    private lateinit var headHolder: View

    /**
     * Gets every load result (success flag, error message, orders) before this fragment handles
     * it, on failure as well as on success.
     */
    var onLoadListener: ((Boolean, String?, List<OrderItem>?) -> Unit)? = null

    /**
     * Set while the floating filter bar is animating back into view; the scroll listener ignores
     * all scroll events until the animation ends.
     */
    var showingFilterView = false

    /**
     * The lazily built worker and popup views all use context!!, so they must first be touched
     * only while the fragment is attached.
     */
    private val orderListWorker: OrderListWorker by lazy {
        OrderListWorker(context!!)
    }

    private val adapter: OrderAdapter by lazy {
        OrderAdapter(context!!)
    }

    /**
     * Popup for picking one customer; a null pick means all customers. It is destroyed in
     * onDestroyView.
     */
    private val clientsView: ClientsView by lazy {
        ClientsView(context!!, ENTERPRISE_CUSTOMER)
    }

    private val productionStatusFilterView: ProductionStatusFilterView by lazy {
        ProductionStatusFilterView(context!!)
    }

    private val dateSortView: DateSortView by lazy {
        DateSortView(context!!)
    }

    /**
     * Shared completion handler for refresh, paging, search and filter loads. It forwards to
     * onLoadListener first and then updates the list and the refresh widget.
     */
    private val orderCb: ((Boolean, String?, List<OrderItem>?) -> Unit) = { success, message, orders ->
        this.onLoadListener?.invoke(success, message, orders)
        if (success) {
            // Page 0 means a fresh load, so old rows are dropped; for any later page the new rows
            // are appended to the ones already shown.
            if (requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).page == 0) {
                adapter.clear()
            }
            adapter.addAll(orders!!)

            // A full page of PAGE_SIZE orders leaves paging open; any shorter page, an empty one
            // included, tells the widget that no more data follows.
            if (orders.size < OrderListWorker.PAGE_SIZE) {
                requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).endRefreshingWithNoMoreData()
            } else {
                requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).endRefreshingWithSuccess()
            }
        } else {
            // A failed load still ends the refresh spinner so the user can retry, and then shows
            // the worker's message.
            requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).endRefreshingWithSuccess()
            ToastUtil.show(context!!, message)
        }
    }

    companion object {
        /**
         * Request code used for both detail-screen launches; when either screen returns,
         * onActivityResult reloads the list whatever its result code.
         */
        const val REFRESH_REQUEST = 2

        /**
         * A null or empty filters list leaves the fragment without arguments, so onActivityCreated
         * does a plain refresh instead of a filtered load.
         */
        fun newInstance(filters: List<Int>?): OrderListFragment {
            val fragment = OrderListFragment()
            if (filters != null && filters.isNotEmpty()) {
                val args = Bundle()
                // Copied into an ArrayList because Bundle.putIntegerArrayList only accepts
                // ArrayList<Integer>.
                val filtersList = ArrayList<Int>()
                filtersList.addAll(filters)
                args.putIntegerArrayList("initialFilter", filtersList)
                fragment.arguments = args
            }

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_list, container, false)
    }

    /**
     * Wires the adapter, worker, header, popups and click streams, then starts the first load
     * last, so every listener is in place before any result arrives.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter.itemListener = this
        // Binding before any load request makes sure every worker result reaches orderCb;
        // onDestroyView undoes it with unBind.
        orderListWorker.bind(orderCb)

        // Inflated against the header container only for layout params (attachToRoot false) and
        // added as a header once its click streams are set up.
        headHolder = LayoutInflater.from(context!!).inflate(R.layout.order_filter_header, requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).getHeaderContainer(), false)
        // Each button takes at most one click per second (throttleFirst), so a double tap cannot
        // open a popup twice.
        RxView.clicks(headHolder.findViewById(R.id.production_state_btn))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    onProductionStatusFilter()
                }
        RxView.clicks(headHolder.findViewById(R.id.customer_btn))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    onClientsFilter()
                }
        RxView.clicks(headHolder.findViewById(R.id.sort_time_btn))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    onTimeSort()
                }
        requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).addHeaderView(headHolder)

        // Slides the floating action_view filter bar in and out as the list scrolls, so filters
        // stay reachable once the header row has scrolled off.
        requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Skips scroll events while the show animation runs, so they cannot fight the
                // animator over the bar's y.
                if (showingFilterView) return

                // Negative header height is the y at which the bar is fully hidden above the list;
                // the bar moves only between this value and 0.
                val headerHeight = -resources.getDimension(R.dimen.header_height)
                val firstVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                // Position 0 is the header row; while it is fully visible the header's own buttons
                // are on screen, so the floating copy is hidden.
                if (firstVisibleItem == 0) {
                    requireView().findViewById<LinearLayout>(R.id.action_view).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.action_view).visibility = View.VISIBLE
                    //上滚
                    if (dy > 0 && requireView().findViewById<LinearLayout>(R.id.action_view).y <= 0 && requireView().findViewById<LinearLayout>(R.id.action_view).y > headerHeight) {
                        // Moves the bar up by the scroll distance, clamped at headerHeight. For a
                        // header 48 px tall, a bar at y -40 scrolled up by dy 20 lands at -60 and
                        // is clamped to -48.
                        requireView().findViewById<LinearLayout>(R.id.action_view).y -= dy.toFloat()
                        if (requireView().findViewById<LinearLayout>(R.id.action_view).y < headerHeight) {
                            requireView().findViewById<LinearLayout>(R.id.action_view).y = headerHeight
                        }
                        return
                    }
                    //下滚
                    if (dy < 0 && requireView().findViewById<LinearLayout>(R.id.action_view).y >= headerHeight && requireView().findViewById<LinearLayout>(R.id.action_view).y < 0) {
                        // On any downward scroll while the bar is partly or fully hidden, the bar
                        // is animated back to y 0 over 300 ms instead of following the finger.
                        showingFilterView = true
                        val objectAnimator = ObjectAnimator.ofFloat(requireView().findViewById<LinearLayout>(R.id.action_view), "y", 0f)
                        objectAnimator.duration = 300
                        objectAnimator.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator?) {
                            }

                            // The filter bar may slide again once it is fully shown
                            override fun onAnimationEnd(animation: Animator?) {
                                showingFilterView = false
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                            }

                            override fun onAnimationRepeat(animation: Animator?) {
                            }
                        })
                        objectAnimator.start()
                    }
                }
            }
        })

        // Draws a line-sized divider of the line color between rows and also after the last row.
        requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).addItemDecoration(HorizontalDividerItemDecoration.Builder(context!!)
                .sizeResId(R.dimen.line)
                .colorResId(R.color.line)
                .showLastDivider()
                .build())

        // Pull-to-refresh reloads from the start, and scrolling to the end asks the worker for the
        // page number the widget passes in.
        requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view)
                .setOnRefresh {
                    orderListWorker.refresh()
                }
                .setOnLoadData { page ->
                    orderListWorker.loadData(page)
                }


        requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

        // Picking a customer starts the spinner, narrows the worker to that customer's id and
        // shows the name on both customer buttons; a null pick clears the filter and restores the
        // all-orders label.
        clientsView.onSelectClientListener = {
            requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).beginRefreshing()
            if (it == null) {
                orderListWorker.selectCustomer(null)
                requireView().findViewById<Button>(R.id.customer_btn).text = "全部订单"
                headHolder.findViewById<Button>(R.id.customer_btn).text = "全部订单"
            } else {
                orderListWorker.selectCustomer(it.id)
                requireView().findViewById<Button>(R.id.customer_btn).text = it.name
                headHolder.findViewById<Button>(R.id.customer_btn).text = it.name
            }
        }
        // Dismissing the popup in any way clears the selected state that onClientsFilter set on
        // both customer buttons.
        clientsView.setOnDismissListener {
            requireView().findViewById<Button>(R.id.customer_btn).isSelected = false
            headHolder.findViewById<Button>(R.id.customer_btn).isSelected = false
        }
        // Applies the chosen production states to the worker and shows them on both buttons; an
        // empty list restores the default label.
        productionStatusFilterView.onFilterListener = { states ->
            requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).beginRefreshing()
            orderListWorker.productionStateFilter(states)

            if (states.isEmpty()) {
                requireView().findViewById<Button>(R.id.production_state_btn).text = "生产状态"
                headHolder.findViewById<Button>(R.id.production_state_btn).text = "生产状态"
            } else {
                // States 0, 1, 2, 3 and 100 each add a fixed label, joined with no separator; any
                // other code adds nothing, so the button text can end up empty.
                val sb = StringBuilder()
                states.forEach {
                    when (it) {
                        0 -> sb.append("未加入计划")
                        1 -> sb.append("待排产")
                        2 -> sb.append("生产中")
                        3 -> sb.append("待生产")
                        100 -> sb.append("生产完成")
                    }
                }
                requireView().findViewById<Button>(R.id.production_state_btn).text = sb
                headHolder.findViewById<Button>(R.id.production_state_btn).text = sb
            }
        }
        // Clears the selection that onProductionStatusFilter set on both state buttons.
        productionStatusFilterView.setOnDismissListener {
            requireView().findViewById<Button>(R.id.production_state_btn).isSelected = false
            headHolder.findViewById<Button>(R.id.production_state_btn).isSelected = false
        }
        // Sort codes 0, 1 and 2 each start the spinner, set a worker sort order and update the
        // label and arrow icon in both filter bars; any other code changes nothing and starts no
        // reload.
        dateSortView.onSortListener = { sort ->
            when (sort) {
                0 -> {
                    requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).beginRefreshing()
                    orderListWorker.sortDescByCreateTime()
                    headHolder.findViewById<TextView>(R.id.sort_date_text).text = "创建时间"
                    headHolder.findViewById<ImageView>(R.id.sort_date_image).setImageResource(R.drawable.sort_down_drawable)
                    requireView().findViewById<TextView>(R.id.sort_date_text).text = "创建时间"
                    requireView().findViewById<ImageView>(R.id.sort_date_image).setImageResource(R.drawable.sort_down_drawable)
                }
                1 -> {
                    requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).beginRefreshing()
                    orderListWorker.sortAscByCreateTime()
                    headHolder.findViewById<TextView>(R.id.sort_date_text).text = "创建时间"
                    headHolder.findViewById<ImageView>(R.id.sort_date_image).setImageResource(R.drawable.sort_up_drawable)
                    requireView().findViewById<TextView>(R.id.sort_date_text).text = "创建时间"
                    requireView().findViewById<ImageView>(R.id.sort_date_image).setImageResource(R.drawable.sort_up_drawable)
                }
                2 -> {
                    requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).beginRefreshing()
                    orderListWorker.sortAscByDueDate()
                    headHolder.findViewById<TextView>(R.id.sort_date_text).text = "交货时间"
                    headHolder.findViewById<ImageView>(R.id.sort_date_image).setImageResource(R.drawable.sort_down_drawable)
                    requireView().findViewById<TextView>(R.id.sort_date_text).text = "交货时间"
                    requireView().findViewById<ImageView>(R.id.sort_date_image).setImageResource(R.drawable.sort_down_drawable)
                }
            }
        }
        // Clears the selection that onTimeSort set on both sort buttons.
        dateSortView.setOnDismissListener {
            requireView().findViewById<LinearLayout>(R.id.sort_time_btn).isSelected = false
            headHolder.findViewById<LinearLayout>(R.id.sort_time_btn).isSelected = false
        }

        // Same throttled click handling as for the header buttons, here for the floating
        // action_view copies, so both bars open the same popups.
        RxView.clicks(requireView().findViewById(R.id.production_state_btn))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    onProductionStatusFilter()
                }
        RxView.clicks(requireView().findViewById(R.id.customer_btn))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    onClientsFilter()
                }
        RxView.clicks(requireView().findViewById(R.id.sort_time_btn))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    onTimeSort()
                }

        // A non-empty filter from newInstance loads the list already filtered; otherwise the first
        // load is a plain refresh.
        val initialFilter = arguments?.getIntegerArrayList("initialFilter")
        if (initialFilter == null || initialFilter.isEmpty()) {
            orderListWorker.refresh()
        } else {
            orderListWorker.filter(initialFilter)
        }
    }

    /**
     * Undoes the bind from onActivityCreated and releases the customer popup before the view goes
     * away.
     */
    override fun onDestroyView() {
        orderListWorker.unBind()
        clientsView.destroy()
        super.onDestroyView()
    }

    /**
     * Returning from a detail screen launched with REFRESH_REQUEST reloads the list, since the
     * order may have changed there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REFRESH_REQUEST) {
            requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).beginRefreshing()
            orderListWorker.refresh()
        }
    }

    /**
     * Reloads without calling beginRefreshing, so no spinner is shown for this load.
     */
    fun beginLoad() {
        orderListWorker.refresh()
    }

    /**
     * Starts the spinner and hands the query to the worker; it uses requireView, so it may only be
     * called after the view exists.
     */
    fun search(query: String?) {
        requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).beginRefreshing()
        orderListWorker.search(query)
    }


    fun stateFilter(state: List<Int>) {
        // Does nothing while there is no view yet; a filter wanted at creation must come through
        // newInstance.
        if (view != null) {
            requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).beginRefreshing()
            orderListWorker.filter(state)
        }
    }

    /**
     * Opens the detail screen for the tapped order, which must have a non-null orderId; the result
     * comes back to onActivityResult through REFRESH_REQUEST.
     */
    override fun onItemClickListener(value: OrderItem, position: Int) {
        val skipIntent = Intent(activity, SupplierOrderDetailActivity::class.java)
        skipIntent.putExtra("title", value.orderNumber)
        skipIntent.putExtra("orderId", value.orderId!!)
        skipIntent.putExtra("orderStatus", value.orderStatus)
        skipIntent.putExtra("createClient", value.createClient)
        startActivityForResult(skipIntent, REFRESH_REQUEST)
    }

    /**
     * Picks the row action by order status: 0 or 1 audits the current process node, 2 completes
     * the order or opens its detail screen, 4 confirms receipt, and every other status does
     * nothing.
     */
    override fun onActionClickListener(value: OrderItem) {
        val spannable = SpannableStringBuilder()
        when (value.orderStatus) {
            0,
            1 -> {
                // With no orderProcess nothing happens; otherwise a node with status 0 must exist,
                // since first throws NoSuchElementException when none matches.
                value.orderProcess?.let { orderProcess ->

                    val currentNode = orderProcess.nodes.first {
                        it.status == 0
                    }

                    // Finds the signed-in staff member's entry on the current node; the match
                    // requires a non-null current staffId, so with no user nothing matches and the
                    // dialog opens.
                    val staffStatus = currentNode.staffStatus?.firstOrNull {
                        val selfStaffId = it.staffId
                        val staffId = User.current(context!!)?.staffId
                        staffId != null && selfStaffId == staffId
                    }

                    // A staff entry with status 1 shows the already-audited toast, and the return
                    // leaves onActionClickListener itself, because let is inline.
                    if (staffStatus?.status == 1) {
                        ToastUtil.show(context, "已审核，请勿重复操作")
                        return
                    }

                    val nodeName = currentNode.name
                    // Dialog type 1 sends operate type 1 and every other type sends 3;
                    // commitProcessAudit later reads that same value to choose between its two
                    // toasts.
                    AuditDialog(context!!, nodeName).show { type, content ->
                        val param = OrderProcessAuditParam(
                                value.orderId!!,
                                currentNode.id,
                                if (type == 1) 1 else 3,
                                false,
                                content
                        )
                        commitProcessAudit(param, value.orderStatus)
                    }
                }
            }
            2 -> {
                // Only orders whose batches are all audited can be completed from the list; the
                // others open the detail screen in record mode.
                if (value.isAllBatchAudit) {
                    // Folds every product's shipped-versus-ordered comparison into one code: 0 if
                    // all match, 1 if some ship more, 2 if some ship less, 3 if both happen.
                    // Example: one product over then one under gives 1 and then 3.
                    var type = 0
                    value.orderProducts.forEach {
                        val compare = it.outQuantity.compareTo(it.quantity)
                        when {
                            compare > 0 -> {
                                type = if (type == 2 || type == 3) {
                                    3
                                } else {
                                    1
                                }
                            }
                            compare < 0 -> {
                                type = if (type == 1 || type == 3) {
                                    3
                                } else {
                                    2
                                }
                            }
                        }
                    }

                    // Each mismatch code picks its own confirmation text; codes 1 and 2 also color
                    // a single character red.
                    when (type) {
                        0 -> {
                            spannable.append("确认完成订单 ${value.orderNumber} 吗？")
                        }
                        1 -> {
                            val temp = "订单: ${value.orderNumber} 的产品发货数大于订购数，确定完成订单吗"
                            spannable.append(temp)
                            // The spannable is empty before the append, so an index found in temp
                            // is also the right index in the spannable; the span covers one
                            // character.
                            val index = temp.indexOf("大")
                            val color = ContextCompat.getColor(context!!, com.jaltero.inventory.R.color.text_red)
                            spannable.setSpan(ForegroundColorSpan(color), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        2 -> {
                            val temp = "订单: ${value.orderNumber} 的产品发货数小于订购数，确定完成订单吗"
                            spannable.append(temp)
                            val index = temp.indexOf("小")
                            val color = ContextCompat.getColor(context!!, com.jaltero.inventory.R.color.text_red)
                            spannable.setSpan(ForegroundColorSpan(color), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        3 -> {
                            spannable.append("订单: ${value.orderNumber} 的产品发货数与订购数不符，确定完成定单吗？")
                        }
                    }
                    // Completion goes ahead only after the user confirms; it sends node id 0 and
                    // operate type 1 with an empty note.
                    AlertDialog.Builder(context!!)
                            .setMessage(spannable)
                            .setPositiveButton("确定") { _, _ ->

                                val param = OrderProcessAuditParam(
                                        value.orderId!!,
                                        0L,
                                        1,
                                        false,
                                        ""
                                )
                                orderAuditFinish(param)
                            }
                            .setNegativeButton("取消", null)
                            .show()
                } else {
                    // Record mode is passed as an extra; the result again comes back through
                    // REFRESH_REQUEST and reloads the list.
                    val skipIntent = Intent(context!!, SupplierOrderDetailActivity::class.java)
                    skipIntent.putExtra("title", value.orderNumber)
                    skipIntent.putExtra("orderId", value.orderId!!)
                    skipIntent.putExtra("orderStatus", value.orderStatus)
                    skipIntent.putExtra("record", true)
                    startActivityForResult(skipIntent, REFRESH_REQUEST)
                }
            }
            // Asks for confirmation before sending the receipt, with node id 0, operate type 1 and
            // an empty note.
            4 -> {
                spannable.append("确认客户已收货么？")
                AlertDialog.Builder(context!!)
                        .setMessage(spannable)
                        .setPositiveButton("确定") { _, _ ->

                            val param = OrderProcessAuditParam(
                                    value.orderId!!,
                                    0L,
                                    1,
                                    false,
                                    ""
                            )
                            orderConfirmReceive(param)
                        }
                        .setNegativeButton("取消", null)
                        .show()
            }
        }
    }

    /**
     * Shows a blocking progress dialog, sends the audit and dismisses the dialog as the first step
     * of the callback whatever the outcome. On success it shows a toast chosen by the passed
     * status and reloads the list; on failure it shows the worker's message.
     */
    private fun commitProcessAudit(param: OrderProcessAuditParam, status: Int) {
        ProgressDialog.show(context!!)
        orderListWorker.processAudit(param) { success, message ->
            ProgressDialog.dismiss()
            if (success) {
                when (status) {
                    0,
                    1 -> {
                        if (param.approvalOperateType == 1) {
                            ToastUtil.show(context!!, "审核通过")
                        } else {
                            ToastUtil.show(context!!, "已驳回")
                        }
                    }
                    2 -> {
                        ToastUtil.show(context!!, "订单已完成")
                    }
                    4 -> {
                        ToastUtil.show(context!!, "收货确认成功")
                    }
                }
                requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).beginRefreshing()
                orderListWorker.refresh()
            } else {
                ToastUtil.show(context!!, message)
            }
        }
    }

    /**
     * Same progress, toast and reload flow as commitProcessAudit, but for completing an order
     * through the worker's orderAuditFinish.
     */
    private fun orderAuditFinish(param: OrderProcessAuditParam) {
        ProgressDialog.show(context!!)
        orderListWorker.orderAuditFinish(param) { success, message ->
            ProgressDialog.dismiss()
            if (success) {
                ToastUtil.show(context!!, "订单已完成")
                requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).beginRefreshing()
                orderListWorker.refresh()
            } else {
                ToastUtil.show(context!!, message)
            }
        }
    }

    /**
     * Same progress, toast and reload flow, here for confirming that the customer received the
     * order.
     */
    private fun orderConfirmReceive(param: OrderProcessAuditParam) {
        ProgressDialog.show(context!!)
        orderListWorker.orderConfirmReceive(param) { success, message ->
            ProgressDialog.dismiss()
            if (success) {
                ToastUtil.show(context!!, "收货确认成功")
                requireView().findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).beginRefreshing()
                orderListWorker.refresh()
            } else {
                ToastUtil.show(context!!, message)
            }
        }
    }

    /**
     * Opens the state popup at the anchor view, pushed down by the header height, and makes its
     * button the only selected one in both filter bars, so only one popup's button looks active.
     */
    private fun onProductionStatusFilter() {
        productionStatusFilterView.show(requireView().findViewById(R.id.anchor), 0, resources.getDimension(R.dimen.header_height).toInt(), Gravity.START)

        headHolder.findViewById<Button>(R.id.production_state_btn).isSelected = true
        headHolder.findViewById<Button>(R.id.customer_btn).isSelected = false
        headHolder.findViewById<LinearLayout>(R.id.sort_time_btn).isSelected = false

        requireView().findViewById<Button>(R.id.production_state_btn).isSelected = true
        requireView().findViewById<Button>(R.id.customer_btn).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.sort_time_btn).isSelected = false
    }

    /**
     * Opens the customer popup in the same place and makes the customer buttons the only selected
     * ones in both bars.
     */
    private fun onClientsFilter() {
        clientsView.show(requireView().findViewById(R.id.anchor), 0, resources.getDimension(R.dimen.header_height).toInt(), Gravity.START)

        headHolder.findViewById<Button>(R.id.production_state_btn).isSelected = false
        headHolder.findViewById<Button>(R.id.customer_btn).isSelected = true
        headHolder.findViewById<LinearLayout>(R.id.sort_time_btn).isSelected = false

        requireView().findViewById<Button>(R.id.production_state_btn).isSelected = false
        requireView().findViewById<Button>(R.id.customer_btn).isSelected = true
        requireView().findViewById<LinearLayout>(R.id.sort_time_btn).isSelected = false
    }

    /**
     * Opens the sort popup in the same place and makes the sort buttons the only selected ones in
     * both bars.
     */
    private fun onTimeSort() {
        dateSortView.show(requireView().findViewById(R.id.anchor), 0, resources.getDimension(R.dimen.header_height).toInt(), Gravity.START)

        headHolder.findViewById<Button>(R.id.production_state_btn).isSelected = false
        headHolder.findViewById<Button>(R.id.customer_btn).isSelected = false
        headHolder.findViewById<LinearLayout>(R.id.sort_time_btn).isSelected = true

        requireView().findViewById<Button>(R.id.production_state_btn).isSelected = false
        requireView().findViewById<Button>(R.id.customer_btn).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.sort_time_btn).isSelected = true
    }
}

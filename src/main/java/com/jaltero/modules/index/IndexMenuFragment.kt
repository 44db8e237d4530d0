/*
 * Builds the home screen: a pull-to-refresh page with a grid of menu entries grouped by module
 * and, except on PDA devices, a dashboard panel of statistics shortcuts. The fragment hands
 * loading to an IndexMenuWorker and registers two callbacks on it. The menu callback rebuilds the
 * grid from the worker's cached menus, and the dashboard callback fills or empties the dashboard
 * view. Each menu tile maps its alias to an icon and, when tapped, to a screen, which is opened
 * through ARouter paths or explicit intents. Most tile targets first compare the item's
 * map_version against a fixed string and show an upgrade dialog instead of opening the screen.
 */
package com.jaltero.modules.index

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.minovia.ncversion.lib.NCVersion
import com.jaltero.ALIAS_DASHBOARD
import com.jaltero.ALIAS_HOXUN_NEW_ORDER
import com.jaltero.ALIAS_INVENTORY
import com.jaltero.ALIAS_INVENTORY_TASK
import com.jaltero.ALIAS_MACHINE
import com.jaltero.ALIAS_NEW_STOCK_IN
import com.jaltero.ALIAS_NEW_STOCK_OUT
import com.jaltero.ALIAS_ORDER
import com.jaltero.ALIAS_ORDER_TASK
import com.jaltero.ALIAS_OUTSOURCE
import com.jaltero.ALIAS_PROCEDURE_TASK
import com.jaltero.ALIAS_PRODUCTION_TASK
import com.jaltero.ALIAS_PRODUCTS
import com.jaltero.ALIAS_PURCHASE
import com.jaltero.ALIAS_PURCHASE_TASK
import com.jaltero.ALIAS_PROCUREMENT_QC
import com.jaltero.ALIAS_QC_TASKS
import com.jaltero.FREE_ACCOUNT
import com.jaltero.activity.chart.ChartActivity
import com.jaltero.activity.chart.WebChartActivity
import com.jaltero.activity.worktask.ProcurementQcActivity
import com.jaltero.modules.dashboard.InventoryStatisticActivity
import com.jaltero.modules.dashboard.QualityReportActivity
import com.jaltero.modules.index.entitties.DashboardEntity
import com.jaltero.modules.index.entitties.IndexMenuEntity
import com.jaltero.modules.index.views.IndexDashboardView
import com.jaltero.modules.index.workers.IndexMenuWorker
import com.jaltero.modules.inventory.InventoryTaskNewActivity
import com.jaltero.modules.order.OrderActivity
import com.jaltero.modules.order.outinbill.NewBuildOutActivity
import com.jaltero.modules.order.pendingdelivery.ui.PendingDeliveryActivity
import com.jaltero.modules.order.pendingreceive.ui.PendingReceiveActivity
import com.jaltero.modules.procedure.DeviceListActivity
import com.jaltero.modules.procedure.ProcedureListActivity
import com.jaltero.modules.productiontask.ProductionOrderListActivity
import com.jaltero.ncbase.PDAHelper.IS_PDA
import com.jaltero.ncbase.auth.User
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.AnalyticsUtil
import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R
import com.jaltero.ncui.R as NcuiR

/**
 * Screens are chosen by alias, so a new alias needs a branch in initUI for its icon and a branch
 * in onMenuItemClick for its target; without them it appears with the layout's default icon and
 * does nothing when tapped.
 */
class IndexMenuFragment : Fragment() {
    /**
     * Created lazily because requireContext() throws until the fragment is attached; the first
     * access happens in onActivityCreated, and onDestroyView also calls cancel on this same
     * instance.
     */
    private val mWorker by lazy {
        IndexMenuWorker(requireContext())
    }

    /**
     * The data argument is ignored; on success the menus are read back from the worker inside
     * initUI. The refresh spinner is stopped on both outcomes, so a pull-to-refresh never stays
     * spinning after a result arrives.
     */
    private val mIndexMenuCb: (success: Boolean, msg: String, data: List<IndexMenuEntity>?) -> Unit =
            { success, msg, data ->
                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                if (success) {
                    // Hides the loading placeholder before the grid is built, so the rebuilt menu
                    // is what the user sees.
                    requireView().findViewById<LoadingPage>(R.id.loadingView).dismiss()
                    initUI()
                } else {
                    // Retry loading the menu when the failure page is tapped
                    requireView().findViewById<LoadingPage>(R.id.loadingView)
                            .fail(msg) { mWorker.loadData() }
                }

            }

    /**
     * Only the success flag and the list are used; the message is dropped, so a failed dashboard
     * load shows the same empty state as an empty list rather than an error text.
     */
    private val mDashboardCb: (success: Boolean, msg: String, data: List<DashboardEntity>?) -> Unit =
            { success, _, data ->
                if (success) {
                    // isNullOrEmpty covers both a null list and an empty one, and smart-casts data
                    // to non-null for initDashboard.
                    if (!data.isNullOrEmpty()) {
                        requireView().findViewById<IndexDashboardView>(R.id.dashboardMenuView).initDashboard(data)
                    } else {
                        requireView().findViewById<IndexDashboardView>(R.id.dashboardMenuView).showEmpty()
                    }
                } else {
                    requireView().findViewById<IndexDashboardView>(R.id.dashboardMenuView).showEmpty()
                }
            }

    /**
     * Only inflates the layout; all view wiring waits for onActivityCreated, where requireView()
     * is guaranteed to return this view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_index_menu, container, false)
    }

    override fun onDestroyView() {
        // Called before super.onDestroyView, while the view still exists; the callbacks use
        // requireView(), which throws if they run after the view is gone.
        mWorker.cancel()
        super.onDestroyView()
    }

    /**
     * Order matters here: both callbacks are registered on the worker before the first
     * getIndexDashboard and loadData calls, so the first results have a receiver.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeResources(NcuiR.color.primary)
        // A pull reloads both the dashboard and the menu. On PDA the dashboard callback is never
        // set, yet getIndexDashboard is still requested here.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            mWorker.getIndexDashboard()
            mWorker.loadData()
        }
        // Set before the PDA check because the menu is loaded on every device type, while the
        // dashboard callback is set only for non-PDA devices.
        mWorker.setIndexMenuCb(mIndexMenuCb)

        // On PDA devices the dashboard module is hidden and its data is never requested at
        // start-up; initUI repeats this same PDA check when it meets the dashboard alias.
        if (IS_PDA) {
            requireView().findViewById<LinearLayout>(R.id.dashboardModule).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.dashboardModule).visibility = View.VISIBLE
            mWorker.setDashboardCb(mDashboardCb)
            mWorker.getIndexDashboard()
            // Each recognised alias opens one screen and logs one analytics event; aliases not
            // listed here are ignored on click.
            requireView().findViewById<IndexDashboardView>(R.id.dashboardMenuView).onDashboardItemClick = {
                when (it.alias) {
                    "order_stat" -> {// 订单
                        // The three ChartActivity aliases differ only in the integer "type" extra
                        // (1, 2 or 3) and the event name; the title comes from the tapped entry.
                        val intent = Intent(requireContext(), ChartActivity::class.java)
                        intent.putExtra("type", 1)
                        intent.putExtra("title", it.name)
                        startActivity(intent)
                        AnalyticsUtil.indexEvent(requireContext(), "统计_订单统计")
                    }
                    "production_stat" -> {// 生产
                        val intent = Intent(requireContext(), ChartActivity::class.java)
                        intent.putExtra("type", 2)
                        intent.putExtra("title", it.name)
                        startActivity(intent)
                        AnalyticsUtil.indexEvent(requireContext(), "统计_生产单统计")
                    }
                    "po_stat" -> {// 采购
                        val intent = Intent(requireContext(), ChartActivity::class.java)
                        intent.putExtra("type", 3)
                        intent.putExtra("title", it.name)
                        startActivity(intent)
                        AnalyticsUtil.indexEvent(requireContext(), "统计_采购单统计")
                    }
                    "daily_production_stat" -> {// 日产表
                        // The daily production and quality report entries pass the entry's url as
                        // an extra instead of a chart type.
                        val intent = Intent(requireContext(), WebChartActivity::class.java)
                        intent.putExtra("title", it.name)
                        intent.putExtra("url", it.url)
                        startActivity(intent)
                        AnalyticsUtil.indexEvent(requireContext(), "统计_日产表")
                    }
                    "quality_report_stat" -> {// 质量报表
                        val intent = Intent(requireContext(), QualityReportActivity::class.java)
                        intent.putExtra("title", it.name)
                        intent.putExtra("url", it.url)
                        startActivity(intent)

                        AnalyticsUtil.indexEvent(requireContext(), "统计_质量报表")
                    }
                    "inventory_analysis_stat" -> {// 库存分析
                        // The !! operators throw if this entry has a null name or url, so the
                        // server must fill both for this alias.
                        startActivity(InventoryStatisticActivity
                                .newIntent(requireContext(), it.name!!, it.url!!))
                        AnalyticsUtil.indexEvent(requireContext(), "统计_库存分析")
                    }
                }
            }
        }
        // Menu loading starts last, after both callbacks and the refresh listener are in place.
        mWorker.loadData()
    }

    /**
     * Rebuilds the whole menu from the worker's current data; it is called from the menu callback
     * after each successful load, including refreshes.
     */
    internal fun initUI() {
        // Clearing first keeps a refresh from appending a second copy of every module.
        requireView().findViewById<LinearLayout>(R.id.menuContainer).removeAllViews()
        // When the worker holds no menus the container stays empty, with no message shown.
        val menus = mWorker.getIndexMenus() ?: return

        for (menu in menus) {
            // One subview per module: a label with the module name and a four-column grid of its
            // items.
            val v = layoutInflater.inflate(R.layout.index_menu_subview, null)
            val label = v.findViewById<TextView>(R.id.menuLabel)
            label.text = menu.moduleName
            val grid = v.findViewById<GridLayout>(R.id.menuGrid)
            // Sized from the raw item count before the dashboard entry is skipped. For example, 8
            // items give 8/4+1 = 3 rows and 5 items give 2 rows, so there is always at least one
            // row, even for a null or empty list.
            grid.rowCount = (menu.list?.size ?: 0) / 4 + 1
            // Items are sorted by ItemSortedByComparator; a null list yields null, and the forEach
            // below then adds nothing.
            val sortedItems = menu.list?.sortedWith(ItemSortedByComparator())
            // k counts only the tiles actually placed, so it drives the grid position rather than
            // the index in the list.
            var k = 0
            sortedItems?.forEach { menuItem ->
                val item = layoutInflater.inflate(R.layout.index_menu_item, null)
                val text = item.findViewById<TextView>(R.id.itemText)
                text.text = menuItem.name
                when (menuItem.alias) {
                    // The dashboard alias only toggles the dashboard module's visibility.
                    // return@forEach leaves this item before k++ and addView, so it takes no grid
                    // cell and the next tile reuses its slot.
                    ALIAS_DASHBOARD -> {
                        if (IS_PDA) {
                            requireView().findViewById<LinearLayout>(R.id.dashboardModule).visibility = View.GONE
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.dashboardModule).visibility = View.VISIBLE
                        }
                        // The dashboard entry is shown as its own module, not as a grid item
                        return@forEach
                    }
                    ALIAS_PROCEDURE_TASK -> {
                        item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_production_task_2)
                    }
                    ALIAS_HOXUN_NEW_ORDER -> {
                        item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_production_task_2)
                    }
                    ALIAS_QC_TASKS -> {
                        item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_qc_task_2)
                    }
                    ALIAS_INVENTORY_TASK -> {
                        item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_inventory_task_2)
                    }
                    ALIAS_PROCUREMENT_QC -> {
                        item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_purchase_qc_task_2)
                    }
                    ALIAS_ORDER_TASK -> {
                        // For a free account, the order-task tile takes the purchase-task icon and
                        // label, and the purchase-task tile below takes the order-task ones; the
                        // same swap applies to the order and purchase tiles. Only the look
                        // changes: the click still passes the original alias to onMenuItemClick.
                        if (User.current(requireContext())?.paid_type== FREE_ACCOUNT) {
                            item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_purchase_task_2)
                            item.findViewById<TextView>(R.id.itemText).text = "待采购单审核"
                        } else {
                            item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_order_task_2)
                        }
                    }
                    ALIAS_PURCHASE_TASK -> {
                        if (User.current(requireContext())?.paid_type== FREE_ACCOUNT) {
                            item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_order_task_2)
                            item.findViewById<TextView>(R.id.itemText).text = "待订单审核"
                        } else {
                            item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_purchase_task_2)
                        }
                    }
                    ALIAS_ORDER -> {
                        if (User.current(requireContext())?.paid_type== FREE_ACCOUNT) {
                            item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_purchase_2)
                            item.findViewById<TextView>(R.id.itemText).text = "采购单"
                        } else {
                            item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_order_2)
                        }
                    }
                    ALIAS_PURCHASE -> {
                        if (User.current(requireContext())?.paid_type== FREE_ACCOUNT) {
                            item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_order_2)
                            item.findViewById<TextView>(R.id.itemText).text = "订单"
                        } else {
                            item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_purchase_2)
                        }
                    }
                    ALIAS_PRODUCTS -> {
                        item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_products_2)
                    }
                    ALIAS_OUTSOURCE -> {
                        item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_outsource_2)
                    }
                    ALIAS_INVENTORY -> {
                        item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_inventory_2)
                    }
                    ALIAS_PRODUCTION_TASK -> {
                        item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_production_2)
                    }
                    ALIAS_MACHINE -> {
                        item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_machine_2)
                    }
                    "to_recive" -> {
                        item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_receive_2)
                    }
                    "to_deliver" -> {
                        item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_menu_delivery_2)
                    }
                    ALIAS_NEW_STOCK_IN -> {
                        item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_new_in_bill_2)
                    }
                    ALIAS_NEW_STOCK_OUT -> {
                        item.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_new_out_bill_2)
                    }
                }
                // DelayClick wraps the tile's click handling; the alias, map_version and name are
                // captured per item, so each tile routes on its own values.
                DelayClick(item).onClick {
                    onMenuItemClick(menuItem.alias, menuItem.map_version, menuItem.name)
                }
                // k fills cells row by row across four columns: for example k = 5 lands in row 5/4
                // = 1, column 5%4 = 1. The weight of 1f spreads the columns evenly across the
                // grid's width.
                val rowSpec = GridLayout.spec(k / 4, 1f)
                val colSpec = GridLayout.spec(k % 4, 1f)
                val param = GridLayout.LayoutParams(rowSpec, colSpec)
                // Looks the grid up again through v; it is the same view as grid above.
                v.findViewById<GridLayout>(R.id.menuGrid).addView(item, param)
                k++
            }
            // Modules are appended in the order the worker returns them, one below the other.
            requireView().findViewById<LinearLayout>(R.id.menuContainer).addView(v)
        }
    }

    /**
     * Routes a tapped menu alias to its screen. mapVersion is compared to a fixed string per alias
     * with String's lexicographic compareTo; for example, with mapVersion "1.3" the check "1.2" <
     * "1.3" is true, so the upgrade dialog opens instead of the task list. The analytics event in
     * each branch is logged whether or not the screen opened.
     */
    internal fun onMenuItemClick(alias: String?, mapVersion: String, title: String? = null) {
        when (alias) {
            ALIAS_PROCEDURE_TASK -> {
                // Uses ARouter with a path string rather than an explicit class, so the path must
                // match the route registered for the target activity.
                if ("1.2" < mapVersion) {
                    showUnversionDialog()
                } else {
                    //生产任务
                    ARouter.getInstance()
                            .build("/procedure/ProcedureListActivity")
                            .withBoolean("isQc", false)
                            .withInt("from", 1)
                            .navigation()
                }

                // Logged after the if/else, so it also records taps that only produced the upgrade
                // dialog.
                AnalyticsUtil.indexEvent(requireContext(), "任务_生产任务")
            }
            ALIAS_QC_TASKS -> {
                if ("1.2" < mapVersion) {
                    showUnversionDialog()
                } else {
                    //质检任务
                    startActivity(ProcedureListActivity.newIntent(requireContext(), true, 1))
                }

                AnalyticsUtil.indexEvent(requireContext(), "任务_检验任务")
            }
            ALIAS_INVENTORY_TASK -> {
                if ("1.1" < mapVersion) {
                    showUnversionDialog()
                } else {
                    //库存任务
                    startActivity(Intent(activity, InventoryTaskNewActivity::class.java))
                }

                AnalyticsUtil.indexEvent(requireContext(), "任务_库存任务")
            }
            ALIAS_PROCUREMENT_QC -> {
                if ("1.0" < mapVersion) {
                    showUnversionDialog()
                } else {
                    //采购质检任务
                    startActivity(Intent(requireContext(), ProcurementQcActivity::class.java))
                }

                AnalyticsUtil.indexEvent(requireContext(), "任务_采购检验")
            }
            ALIAS_ORDER_TASK -> {
                if ("1.2" < mapVersion) {
                    showUnversionDialog()
                } else {
                    // 进入订单列表，并筛选待审核订单
                    val bundle = arrayListOf<Int>()
                    // The list holds a single filter value passed to OrderActivity; without it
                    // this branch opens the same list as the plain order alias below.
                    bundle.add(1)
                    startActivity(OrderActivity.newIntent(requireContext(), bundle))
                }

                AnalyticsUtil.indexEvent(requireContext(), "任务_待审核订单")
            }
            ALIAS_PURCHASE_TASK -> {
                if ("1.2" < mapVersion) {
                    showUnversionDialog()
                } else {
                    // Same route as the purchase alias below, but with the "filter" extra set to
                    // true.
                    ARouter.getInstance().build("/orderprocurement/procurementListActivity")
                            .withBoolean("filter", true)
                            .navigation()
                }

                AnalyticsUtil.indexEvent(requireContext(), "任务_待审核采购单")
            }
            ALIAS_ORDER -> {
                if ("1.2" < mapVersion) {
                    showUnversionDialog()
                } else {
                    // 进入订单列表
                    startActivity(OrderActivity.newIntent(requireContext()))
                }

                AnalyticsUtil.indexEvent(requireContext(), "单据_订单")
            }
            ALIAS_PURCHASE -> {
                if ("1.2" < mapVersion) {
                    showUnversionDialog()
                } else {
                    ARouter.getInstance().build("/orderprocurement/procurementListActivity").navigation()
                }

                AnalyticsUtil.indexEvent(requireContext(), "单据_采购单")
            }
            ALIAS_PRODUCTS -> {
                if ("1.1" < mapVersion) {
                    showUnversionDialog()
                } else {
                    // Authority 45 from SystemConfigHelper gates the material list; users without
                    // it get a toast and nothing opens.
                    if (!SystemConfigHelper.authorities.contains(45)) {
                        showToast(requireContext(), "抱歉，您没有查看权限")
                        // Returns from the whole method, so this path skips the analytics event
                        // that the version-check path still logs.
                        return
                    }
                    ARouter.getInstance().build("/material/MaterialListActivity")
                            .navigation()
                }

                AnalyticsUtil.indexEvent(requireContext(), "单据_物料")

            }
            ALIAS_OUTSOURCE -> {
                if ("1.0" < mapVersion) {
                    showUnversionDialog()
                } else {
                    ARouter.getInstance().build("/outSourcing/OutsourcingTasksActivity")
                            .navigation()
                }

                AnalyticsUtil.indexEvent(requireContext(), "单据_委外单")

            }
            ALIAS_INVENTORY -> {
                if ("1.1" < mapVersion) {
                    showUnversionDialog()
                } else {
                    ARouter.getInstance().build("/inventory/InventoryManageActivity")
                            .navigation()
                }

                AnalyticsUtil.indexEvent(requireContext(), "单据_库存管理")

            }
            ALIAS_PRODUCTION_TASK -> {
                if ("1.3" < mapVersion) {
                    showUnversionDialog()
                } else {
                    startActivity(ProductionOrderListActivity.newInstance(requireContext()))
                }

                AnalyticsUtil.indexEvent(requireContext(), "单据_生产单")
            }
            ALIAS_MACHINE -> {
                if ("1.0" < mapVersion) {
                    showUnversionDialog()
                } else {
                    startActivity(DeviceListActivity.newIntent(requireContext()))
                }

                AnalyticsUtil.indexEvent(requireContext(), "单据_设备列表")
            }
            "to_recive" -> {// 待收货
                // The receive and delivery aliases have no version check and always open their
                // screens.
                startActivity(PendingReceiveActivity.newIntent(requireContext()))

                AnalyticsUtil.indexEvent(requireContext(), "单据_待收货")
            }
            "to_deliver" -> {// 待发货
                startActivity(PendingDeliveryActivity.newIntent(requireContext()))

                AnalyticsUtil.indexEvent(requireContext(), "单据_待发货")
            }
            ALIAS_NEW_STOCK_OUT -> {// 新建出库
                // Both stock aliases go to the same activity; the integer picks the mode, 1 for
                // the stock-out alias and 2 for the stock-in alias, and neither is
                // version-checked.
                NewBuildOutActivity.startNewBuildStockActivity(requireActivity(), 1)

                AnalyticsUtil.indexEvent(requireContext(), "任务_新建出库")
            }
            ALIAS_NEW_STOCK_IN -> {// 新建入库
                NewBuildOutActivity.startNewBuildStockActivity(requireActivity(), 2)

                AnalyticsUtil.indexEvent(requireContext(), "任务_新建入库")
            }
        }
    }

    /**
     * Shown when a feature's map_version exceeds what a branch in onMenuItemClick accepts; cancel
     * only closes it.
     */
    private fun showUnversionDialog() {
        AlertDialog.Builder(requireContext())
                .setMessage("当前版本过低，不支持此功能，请升级")
                .setPositiveButton("升级") { _, _ ->
                    ProgressDialog.show(requireContext())
                    // The progress dialog opened just before is dismissed in the update-check
                    // callback, so it stays on screen until NCVersion reports back.
                    NCVersion.checkUpdate(requireContext()) { ProgressDialog.dismiss() }
                }
                .setNegativeButton("取消", null)
                .show()
    }
}

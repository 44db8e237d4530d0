/*
 * Shows one production order: it loads a BillDetail by orderId through ProductionProcedureWorker
 * and, on success, refreshUi fills the header, the state label, the bottom operate button, the
 * linked orders, the tags and the fragment on the visible tab. The bill's state decides what the
 * operate button and the first popup menu item do: dispatch, finish (after a remaining-material
 * check that can go through a return-material screen), discard or delete. Order operations go
 * through ProductionOrderWorker and share one result callback, which tells delete apart from
 * finish by a flag set before the call. onCreate must run initParams, initView, initEvent and
 * loadData in that order, because loading needs the id, workers, dialog and fragments that the
 * earlier steps set up. Child screens started for a result cause a reload or a finish when they
 * return RESULT_OK.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.BaseActivity
import com.jaltero.activity.order.SupplierOrderDetailActivity
import com.jaltero.BILL_TASK_DISCARD
import com.jaltero.BILL_TASK_DOING
import com.jaltero.BILL_TASK_FINISHED
import com.jaltero.BILL_TASK_NOT_PREPARE_MATERIAL
import com.jaltero.BILL_TASK_PENDING
import com.jaltero.bean.BillDetail
import com.jaltero.bean.Tag
import com.jaltero.modules.productiontask.adapter.LabelAdapter
import com.jaltero.modules.productiontask.adapter.ProductionOrderTabAdapter
import com.jaltero.modules.productiontask.views.oderdetail.PullUpToLoadMore
import com.jaltero.modules.productiontask.worker.ProductionOrderWorker
import com.jaltero.modules.productiontask.worker.ProductionProcedureWorker
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.ncui.utils.DelayClick
import com.jaltero.newcorepro.R
import com.jaltero.util.StatusBarUtil
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.ProgressDialog
import com.jaltero.widgets.popupmenu.CommonPopupMenuItem
import com.jaltero.widgets.popupmenu.OnMenuItemClickListener
import com.jaltero.widgets.popupmenu.PopupMenu
import com.jaltero.widgets.popupmenu.PopupMenuItem
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.zhy.view.flowlayout.TagFlowLayout

import java.math.BigDecimal
import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

class ProductionOrderDetailActivity : BaseActivity() {

    /**
     * The last detail that loaded successfully. It stays null until the first load succeeds, and
     * while it is null the state-based handlers match no branch and do nothing.
     */
    var data: BillDetail? = null
    private lateinit var worker: ProductionProcedureWorker
    private lateinit var orderWorker: ProductionOrderWorker
    private lateinit var progressDialog: ProgressDialog
    /**
     * A notNull delegate, so reading orderId before initParams assigns it throws
     * IllegalStateException.
     */
    private var orderId by Delegates.notNull<Long>()
    private lateinit var orderNumber: String
    /**
     * Both flags come from the launching intent and are not refreshed from loaded data; they are
     * only passed on to the discard check.
     */
    private var is_processing = 0
    private var is_material_prepared = 0
    private lateinit var adapter: ProductionOrderTabAdapter
    private val fragmentArray = mutableListOf<Fragment>()
    private val labelList = mutableListOf<Tag>()
    /**
     * The adapter wraps labelList itself, so refreshUi refills that same list and notifies the
     * adapter instead of building a new one.
     */
    private val mLabelAdapter by lazy { LabelAdapter(this, labelList) }
    private var opItem: PopupMenuItem? = null
    /**
     * Built in onCreateOptionsMenu, so it is null until the menu exists; refreshUi uses safe calls
     * and skips it if it runs first.
     */
    private var deleteItem: CommonPopupMenuItem? = null
    private var popupMenu: PopupMenu? = null
    private lateinit var productProcessFragment: ProductProcessFragment
    private lateinit var planMaterialsFragment: PlanUserMaterialFragment
    private lateinit var designDrawimgs: DesignDrawingsFragment
    private var menuItem: MenuItem? = null

    companion object {
        /**
         * Returned from the dispatch and tag-editing screens; on RESULT_OK the order is reloaded
         * with the progress dialog.
         */
        const  val CODE_REQUEST_REFRESH = 0
        const  val CODE_FINISH_RETURN_MATERIAL = 2  // 退料后完成生产单的请求码
        /**
         * The extra keys must match the ones initParams reads back.
         */
        fun newInstance(context: Context, orderId: Long, orderNumber: String, is_material_prepared: Int, is_processing: Int): Intent {
            val intent = Intent(context, ProductionOrderDetailActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("orderNumber", orderNumber)
            intent.putExtra("is_processing", is_processing)
            intent.putExtra("is_material_prepared", is_material_prepared)
            return intent
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.statusBarDarkMode(this,true)
        super.onCreate(savedInstanceState)
        StatusBarUtil.statusBarDarkMode(this,true)
        setContentView(R.layout.production_order_detail_activity)
        // initParams must come before initView and loadData, because loadData reads orderId and
        // needs the worker and dialog that initView creates.
        initParams()
        initView()
        initEvent()
        loadData()
    }

    /**
     * The first load passes false because the LoadingPage already covers the screen; retries from
     * the snackbar and refreshes after child screens pass true. The result always arrives in
     * callback.
     */
    fun loadData(showDialog: Boolean = false) {
        if (showDialog) {
            progressDialog.show()
        }
        worker.loadBillData(orderId, callback)
    }

    private fun initEvent() {
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // A fragment gets the loaded data only when its page is selected, or from refreshUi if
            // it is the current page. Positions 0, 1 and 2 follow the order in which initView adds
            // the fragments.
            override fun onPageSelected(position: Int) {
                data?.let {
                    when (position) {
                        0 -> productProcessFragment.setData(data)
                        1 -> planMaterialsFragment.setData(data, orderId, data?.bill?.is_material_prepared ?: 0)
                        2 -> designDrawimgs.setData(data!!, orderId)
                    }
                }
            }
        })

        // throttleFirst lets through only the first tap in each one-second window, which stops
        // double taps from opening the editor twice.
        RxView.clicks(findViewById<RelativeLayout>(R.id.tagLayout))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    data?.bill?.let {
                        // A missing or empty list need not be an ArrayList (emptyList() is not), so
                        // it is swapped for mutableListOf(), which is one, before the ArrayList cast
                        // below.
                        if (it.tags?.isEmpty() != false) {
                            it.tags = mutableListOf()
                        }
                    }
                    // The tag editor returns under CODE_REQUEST_REFRESH, so saved tags reach the
                    // screen through a full reload.
                    startActivityForResult(EditTagActivity.newIntent(this, data?.bill?.tags as ArrayList<Tag>, data?.bill?.id), CODE_REQUEST_REFRESH)
                }

        RxView.clicks(findViewById<Button>(R.id.btOperate))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    // Pending orders are dispatched. Not-prepared and in-production orders both
                    // take the finish path. Finished orders are ignored, and refreshUi hides the
                    // button for them anyway. Discarded orders are deleted.
                    when (data?.bill?.state) {
                        BILL_TASK_PENDING -> { //待派发
                            startActivityForResult(DispatchTaskActivityNew.newIntent(this, orderId, orderNumber, 0, -1), CODE_REQUEST_REFRESH)
                        }
                        BILL_TASK_NOT_PREPARE_MATERIAL, //未备料/已派发
                        BILL_TASK_DOING -> {  // 生产中
                            onFinishBtnClick(orderId, orderNumber)
                        }
                        BILL_TASK_FINISHED -> // 已完成
                            return@subscribe
                        BILL_TASK_DISCARD -> {// 已作废
                            onDeleteBtnClick(orderId, orderNumber)
                        }
                    }
                }
    }


    /**
     * The flag is set before deleteOrder runs, so operateCallback knows to close the screen on
     * success instead of reloading.
     */
    private fun onDeleteBtnClick(orderId: Long, number: String) {
        AlertDialog.Builder(this)
                .setMessage("确定删除生产单 [$number] ？")
                .setPositiveButton("确定") { _, _ ->
                    progressDialog.show()
                    isDeleteOperate = true
                    orderWorker.deleteOrder(orderId, operateCallback)
                }
                .setNegativeButton("取消", null)
                .show()
    }

    /**
     * One operateCallback serves both delete and finish; this flag is the only thing that tells
     * them apart, and it is cleared once the operation completes.
     */
    private var isDeleteOperate = false
    /**
     * On success the loading overlay is removed, the detail is stored and the UI is rebuilt. On
     * failure, a still-visible overlay means the first load failed, so the overlay shows the error
     * with a retry that restarts its progress. Otherwise the current content stays and a snackbar
     * offers a retry with the progress dialog.
     */
    private val callback: (Boolean, String, BillDetail?) -> Unit = { success, errMsg, detail ->
        progressDialog.dismiss()
        if (success) {
            findViewById<LoadingPage>(R.id.loadingView).dismiss()
            data = detail
            refreshUi(detail)
        } else {
            if (findViewById<LoadingPage>(R.id.loadingView).visibility == View.VISIBLE) {
                findViewById<LoadingPage>(R.id.loadingView).fail(errMsg) {
                    findViewById<LoadingPage>(R.id.loadingView).startProgress()
                    loadData()
                }
            } else {
                Snackbar.make(findViewById<LinearLayout>(R.id.rootView)!!, errMsg, Snackbar.LENGTH_LONG)
                    .setAction(com.jaltero.ncui.R.string.click_to_retry) { loadData(true) }
                    .show()
            }

        }
    }
    /**
     * Success needs both the success flag and a blank errMsg; the value is shown as a toast. After
     * a delete the screen returns RESULT_OK and finishes, so the caller can refresh. After a
     * finish, the progress dialog shown just before stays up through loadData, which is called
     * without showDialog, and callback dismisses it when the reload ends.
     */
    val operateCallback: (Boolean, String, Any?) -> Unit = { success, errMsg, value ->
        progressDialog.dismiss()
        if (success && errMsg.isBlank()) {
            ToastUtil.show(this, "$value")
            progressDialog.show()
            if (isDeleteOperate) {
                isDeleteOperate = false
                progressDialog.dismiss()
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                loadData()
            }
        } else {
            // Cleared on failure as well, so a later finish is not taken for a delete and does not
            // close the screen.
            isDeleteOperate = false
            ToastUtil.show(this, "$errMsg")
        }

    }

    private fun onFinishBtnClick(orderId: Long, orderNumber: String) {
        progressDialog.show()
        // The result is three-way: remaining material must be returned first, any other answer goes
        // straight to the finish confirmation, null means the check failed and errMsg is shown.
        orderWorker.checkComplete(orderId) { _, errMsg, result ->
            progressDialog.dismiss()
            // For example, hasRemainder 1 opens the return-material screen, while hasRemainder 0
            // with a non-null result asks for confirmation right away.
            if (result?.hasRemainder == 1) {
                // If that screen returns RESULT_OK with an orderId extra, onActivityResult calls
                // finishOrder directly, without a confirmation dialog.
                startActivityForResult(ReturnMaterialActivity.newIntent(this, orderId, 1), CODE_FINISH_RETURN_MATERIAL)
            } else if (result != null) {
                showFinishOrderDialog(orderId, orderNumber)
            } else {
                ToastUtil.show(this, errMsg)
            }
        }
    }

    /**
     * Reached from the finish check, the discard check and the "reminder" choice in the material
     * dialog. Confirming it always calls finishOrder with the shared operateCallback, with
     * isDeleteOperate left false.
     */
    internal fun showFinishOrderDialog(orderId: Long, orderNumber: String) {
        AlertDialog.Builder(this)
                .setMessage("是否确认完成生产单$orderNumber")
                .setPositiveButton("确认"
                ) { dialog, _ ->
                    orderWorker.finishOrder(orderId, operateCallback)
                    dialog.dismiss()
                }
                .setNegativeButton("取消") { dialog, _ -> dialog?.dismiss() }
                .show()
    }

    /**
     * Offers four choices: return material (which finishes through the activity result), consume
     * material, go on to the finish dialog, or cancel. Each choice cancels the dialog after it
     * acts.
     */
    internal fun showMaterialDialog(orderId: Long, hasJb: Boolean) {
        val inflater = LayoutInflater.from(this)
        val dialogLayout = inflater.inflate(R.layout.has_remainder_material_dialog, null)
        // Without hasJb, the consume option and the divider above it are hidden, so only return,
        // finish and cancel are left.
        if (!hasJb) {
            val textJb = dialogLayout.findViewById<View>(R.id.tvGo_con) as TextView
            textJb.visibility = View.GONE
            val viewJb = dialogLayout.findViewById<View>(R.id.line_2)
            viewJb.visibility = View.GONE
        }
        val dialogBuilder = android.support.v7.app.AlertDialog.Builder(this)
        dialogBuilder.setView(dialogLayout)
        val dialog = dialogBuilder.create()
        dialogBuilder.setCancelable(true)
        dialog.show()
        val tvGo = dialogLayout.findViewById<View>(R.id.tvGo) as TextView
        DelayClick(tvGo).onClick {
            startActivityForResult(ReturnMaterialActivity.newIntent(this, orderId, 1), CODE_FINISH_RETURN_MATERIAL)
            dialog.cancel()
        }
        val tvGoCon = dialogLayout.findViewById<View>(R.id.tvGo_con) as TextView
        DelayClick(tvGoCon).onClick {
            // Started without a request code, so coming back from this screen does not reload the
            // order.
            startActivity(ConsumeMaterial4PrActivity.newIntent(this, orderId))
            dialog.cancel()
        }
        val tvReminder = dialogLayout.findViewById<View>(R.id.tvReminder) as TextView
        DelayClick(tvReminder).onClick {
            showFinishOrderDialog(orderId, orderNumber)
            dialog.cancel()
        }
        val tvCancel = dialogLayout.findViewById<View>(R.id.tvCancel) as TextView
        DelayClick(tvCancel).onClick {
            dialog.cancel()
        }
    }

    /**
     * The bottom bar and the delete item are set visible first, and only the finished, and in part
     * the discarded, branches hide them again. Without this reset, a reload after a state change
     * would keep views hidden from an earlier state. For example, a discarded order shows a 删除
     * button but no menu delete item, so it can be deleted only from the button.
     */
    internal fun refreshUi(data: BillDetail?) {
        findViewById<LinearLayout>(R.id.bottomBtnLayout).apply {
            visibility = View.VISIBLE
        }
        deleteItem?.visibility = View.VISIBLE
        when (data?.bill?.state) {
            BILL_TASK_PENDING -> {
                findViewById<TextView>(R.id.tvBillState).apply {
                    text = "待派发"
                }
                findViewById<Button>(R.id.btOperate).apply {
                    text = "派发"
                }
                // The menu label matches onMenuItemClick: pending orders are deleted from index 0,
                // while not-prepared and in-production orders are discarded.
                deleteItem?.text = "删除"
            }
            BILL_TASK_NOT_PREPARE_MATERIAL -> {
                findViewById<TextView>(R.id.tvBillState).apply {
                    text = "未备料"
                }
                findViewById<Button>(R.id.btOperate).apply {
                    text = "完成"
                }

                deleteItem?.text = "作废"
            }
            BILL_TASK_DOING -> {
                findViewById<TextView>(R.id.tvBillState).apply {
                    text = "生产中"
                }
                findViewById<Button>(R.id.btOperate).apply {
                    text = "完成"
                }

                deleteItem?.text = "作废"
            }
            BILL_TASK_FINISHED ->  {
                findViewById<TextView>(R.id.tvBillState).apply {
                    text = "已完成"
                }
                findViewById<LinearLayout>(R.id.bottomBtnLayout).apply {
                    visibility = View.GONE
                }
                deleteItem?.visibility = View.GONE
            }
            BILL_TASK_DISCARD -> {
                findViewById<TextView>(R.id.tvBillState).apply {
                    text = "已作废"
                }
                findViewById<Button>(R.id.btOperate).apply {
                    text = "删除"
                }
                deleteItem?.visibility = View.GONE
            }
        }
        // A null or blank number falls back to the generic detail title.
        if (data?.bill?.number.isNullOrBlank()) {
            findViewById<Toolbar>(R.id.toolbar).title = ("生产单详情")
        }else{
            findViewById<Toolbar>(R.id.toolbar).title =data?.bill?.number

        }
        findViewById<TextView>(R.id.tvPersonInCharge).apply {
            text = data?.bill?.distributer?.name
        }
        findViewById<TextView>(R.id.tvPlanStartTime).apply {
            text = data?.bill?.startDate
        }
        findViewById<TextView>(R.id.tvPlanEndTime).apply {
            text = data?.bill?.dueDate
        }
        // A null or empty orders list hides the whole linked-orders section.
        if (data?.bill?.orders == null || data?.bill?.orders?.isEmpty() == true) {
            findViewById<LinearLayout>(R.id.rlAssociateLayout).apply {
                visibility = View.GONE
            }
        } else {
            run {
                findViewById<LinearLayout>(R.id.rlAssociateLayout).apply {
                    visibility = View.VISIBLE
                }
                // refreshUi runs on every reload, so rows from the previous load are removed
                // first; otherwise each reload would add the linked order numbers again.
                val count = findViewById<LinearLayout>(R.id.llAssociateBillNumContainer).childCount
                if (count > 0) {
                    findViewById<LinearLayout>(R.id.llAssociateBillNumContainer).removeAllViews()
                }
                data?.bill?.orders?.forEach { orderIt ->
                    val view = View.inflate(this, R.layout.text_line_item, null)
                    view.findViewById<TextView>(R.id.tvAssociateBillNum).apply {
                        text = orderIt.number
                    }
                    findViewById<LinearLayout>(R.id.llAssociateBillNumContainer).addView(view)
                    DelayClick(view).onClick {
                        // Each row opens that order's detail, passing its number as the title and
                        // its id.
                        val intent = Intent(this, SupplierOrderDetailActivity::class.java).putExtra("title", orderIt.number).putExtra("orderId", orderIt.id)
                        this.startActivity(intent)
                    }
                }
            }
        }
        // Only the visible page gets the new data here; the other pages get it through
        // onPageSelected when the user switches to them.
        when (findViewById<ViewPager>(R.id.viewpager).currentItem) {
            0 -> productProcessFragment.setData(data)
            // A null detail passes 0 as the material-prepared flag.
            1 -> planMaterialsFragment.setData(data, orderId, if (data == null) 0 else data?.bill?.is_material_prepared ?: 0)
            2 -> designDrawimgs.setData(data, orderId)
        }
        labelList.clear()
        // A null tag list clears the labels.
        labelList.addAll(data?.bill?.tags ?: emptyList())
        mLabelAdapter.notifyDataChanged()
        // 延迟刷新上拉加载布局
        Handler().postDelayed({
            val pullToLoadView = findViewById<PullUpToLoadMore>(R.id.pullToLoadMore)
            pullToLoadView.refresh()
        }, 1000)
    }

    /**
     * Workers, the progress dialog and the three fragments are created here, before loadData needs
     * them. The order of fragmentArray fixes page indexes 0, 1 and 2, which initEvent and
     * refreshUi depend on.
     */
    private fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { finish() }
        progressDialog = ProgressDialog(this)
        worker = ProductionProcedureWorker(this)
        orderWorker = ProductionOrderWorker(this)
        productProcessFragment = ProductProcessFragment()
        planMaterialsFragment = PlanUserMaterialFragment()
        designDrawimgs = DesignDrawingsFragment()
        fragmentArray.add(productProcessFragment)
        fragmentArray.add(planMaterialsFragment)
        fragmentArray.add(designDrawimgs)
        adapter = ProductionOrderTabAdapter(this, supportFragmentManager).apply {
            setData(fragmentArray)
        }
        findViewById<ViewPager>(R.id.viewpager).apply {
            adapter = this@ProductionOrderDetailActivity.adapter
        }
        // The tab strip is bound after the pager has its adapter, so it can build one tab per
        // fragment.
        findViewById<SmartTabLayout>(R.id.slidingTabs).setViewPager(findViewById(R.id.viewpager))
        findViewById<TagFlowLayout>(R.id.tagsFlow).apply {
            adapter = mLabelAdapter
        }
    }

    private fun initParams() {
        orderId = intent.getLongExtra("orderId", 0L)
        // The launcher must supply orderNumber, since the value is stored into a non-null String.
        orderNumber = intent.getStringExtra("orderNumber")
        is_processing = intent.getIntExtra("is_processing", 0)
        is_material_prepared = intent.getIntExtra("is_material_prepared", 0)
    }

    /**
     * Builds the popup menu behind the toolbar action. Adding the delete item first and the log
     * item second makes their indexes 0 and 1, which onMenuItemClick relies on. The delete item
     * starts hidden until refreshUi shows it for a loaded state.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_order_detail, menu)
        deleteItem = CommonPopupMenuItem.Builder(this)
                .setText("删除")
                .setIconRes(R.mipmap.ic_opt_delete)
                .build() as CommonPopupMenuItem
        (deleteItem as CommonPopupMenuItem).apply {
            setBackground(Color.WHITE)
            setTextColor(Color.BLACK)
        }
        opItem = CommonPopupMenuItem.Builder(this)
                .setText("操作日志")
                .setIconRes(com.jaltero.ncui.R.mipmap.ic_menu_log)
                .build()
        (opItem as CommonPopupMenuItem).apply {
            setBackground(Color.WHITE)
            setTextColor(Color.BLACK)
        }
        popupMenu = PopupMenu(this)
        popupMenu?.addMenuItem(deleteItem!!)
        popupMenu?.addMenuItem(opItem!!)
        deleteItem?.visibility = View.GONE
        popupMenu?.setOnItemClickListener(object : OnMenuItemClickListener {
            override fun onMenuItemClick(index: Int) {
                popupMenu?.dismiss()
                // Index 0 acts only for pending, not-prepared and in-production states. For
                // finished and discarded orders refreshUi hides the item, and the state match does
                // nothing. Any other index opens the operation log.
                if (index == 0) {
                    when (data?.bill?.state) {
                        BILL_TASK_PENDING ->{
                            onDeleteBtnClick(orderId, orderNumber)
                        }
                        BILL_TASK_NOT_PREPARE_MATERIAL, //未备料/已派发
                        BILL_TASK_DOING ->  {// 生产中
                            onDiscardBtnClick(orderId, orderNumber, is_material_prepared, is_processing)
                        }
                    }
                } else {
                    gotoLogActivity()
                }
            }
        })
        return true
    }

    private fun gotoLogActivity() {
        startActivity(ProductOperationLogActivity.newIntent(this, orderId))
    }

    /**
     * The toolbar action opens the popup anchored to the toolbar. Back navigation is handled by
     * the toolbar's own navigation listener.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_op_log -> {
                popupMenu?.showEnd(findViewById(R.id.toolbar))
            }
        }
        return true
    }

    /**
     * A true result means material is still held, so the material dialog opens, with the consume
     * option only when the intent's is_material_prepared is 1. A false result goes to the finish
     * confirmation. A null result shows errMsg.
     */
    private fun onDiscardBtnClick(orderId: Long, number: String, is_material_prepared: Int, is_processing: Int) {
        orderWorker.checkAbandon(orderId) { _, errMsg, result ->
            progressDialog.dismiss()
            if (result == true) {
                showMaterialDialog(orderId, is_material_prepared == 1)
            } else if (result == false) {
                showFinishOrderDialog(orderId, number)
            } else {
                ToastUtil.show(this, errMsg)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            CODE_REQUEST_REFRESH -> {
                if (resultCode == Activity.RESULT_OK) {
                    loadData(true)
                }
            }
            CODE_FINISH_RETURN_MATERIAL -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The order id comes back from the return-material screen rather than from
                    // this activity's field, and defaults to 0 if the extra is missing.
                    val orderId = data.getLongExtra("orderId", 0)
                    orderWorker.finishOrder(orderId, operateCallback)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // The load worker is unbound before the activity is torn down.
        worker.unBind()
        super.onDestroy()

    }

}

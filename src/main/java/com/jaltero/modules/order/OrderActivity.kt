/*
 * Hosts an order list fragment under a toolbar whose title shows the active state filter. The
 * filter comes either from the "initialFilter" integer list in the launching intent, which sets
 * the title and is passed to OrderListFragment.newInstance, or later from OrderStateFilterView,
 * whose selection is forwarded to the fragment's stateFilter and turned into a new title. The
 * fragment's load callback drives loadingPage, whose retry calls beginLoad again. The menu opens
 * search, or the new-order screen for result; an OK result from that screen reloads the fragment.
 */
package com.jaltero.modules.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.jaltero.BaseActivity
import com.jaltero.ALIAS_ORDER
import com.jaltero.activity.order.NewOrderActivity
import com.jaltero.checkModuleVersion
import com.jaltero.modules.order.views.OrderStateFilterView
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.activity_order.*

class OrderActivity : BaseActivity() {
    // Request code matched in onActivityResult to reload the list after the new-order screen
    // returns.
    private val REFRESH_REQUEST = 2
    private lateinit var orderListFragment: OrderListFragment
    private lateinit var stateFilterView: OrderStateFilterView

    companion object {
        /**
         * The extra is left out when null, so onCreate falls back to the unfiltered fragment.
         */
        fun newIntent(context: Context, initialFilter: ArrayList<Int>? = null): Intent {
            val intent = Intent(context, OrderActivity::class.java)
            if (initialFilter != null) {
                intent.putIntegerArrayListExtra("initialFilter", initialFilter)
            }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setNavigationOnClickListener { finish() }

        stateFilterView = OrderStateFilterView(this)
        // This listener dereferences orderListFragment, which is assigned further down in
        // onCreate, so it relies on no selection arriving before that assignment.
        stateFilterView.setOnStateSelectListener { statesList, statusText ->
            orderListFragment.stateFilter(statesList)
            val titleText = StringBuilder()
            // An empty selection shows the fixed all-orders title; otherwise the labels are joined
            // with "、" and no trailing separator, e.g. three labels A, B, C give "A、B、C".
            if (statesList.isEmpty()) {
                tvTitle.text = "全部订单"
            } else {
                // The title is built from statusText, not from the state codes in statesList.
                statusText.forEachIndexed { index, text ->
                    titleText.append(text)
                    if (index < statusText.size - 1) {
                        titleText.append("、")
                    }
                }
                tvTitle.text = titleText
            }
        }
        stateFilter.setOnClickListener { stateFilterView.show(toolbar) }

        val initialFilter = intent.getIntegerArrayListExtra("initialFilter")
        // An empty list is handled the same as a missing one.
        if (initialFilter != null && initialFilter.isNotEmpty()) {
            val titleText = StringBuilder()
            initialFilter.forEachIndexed { index, state ->
                when (state) {
                    0 -> titleText.append("待订单审核")
                    1 -> titleText.append("待我核")
                    2 -> titleText.append("已审核未发货")
                    3 -> titleText.append("发货中")
                    10 -> titleText.append("待完成")
                    4 -> titleText.append("待确认收货")
                    5 -> titleText.append("已完成 ")
                    6 -> titleText.append("已废弃")
                }
                if (index < initialFilter.size - 1) {
                    titleText.append("、")
                }
            }
            tvTitle.text = titleText
            orderListFragment = OrderListFragment.newInstance(filters = initialFilter)
        } else {
            orderListFragment = OrderListFragment.newInstance(null)
        }
        // The third callback argument is ignored; on failure loadingPage shows msg and retries
        // through beginLoad.
        orderListFragment.onLoadListener = { success, msg, _ ->
            if (success) {
                loadingPage.dismiss()
            } else {
                loadingPage.fail(msg) { orderListFragment.beginLoad() }
            }
        }
        // The container id comes from another module's R class, not this app's R.
        supportFragmentManager.beginTransaction().replace(com.minovia.materials.R.id.container, orderListFragment).commit()
        checkModuleVersion(this, ALIAS_ORDER)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_order, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item!! throws if the framework passes null.
        if (item!!.itemId == com.minovia.nccomponents.R.id.search) {
            startActivity(Intent(this, OrderSearchActivity::class.java))
        } else if (item.itemId == R.id.new_order) {
            // Without authority 5 in the configured list only a toast is shown and the new-order
            // screen is not opened.
            if (!SystemConfigHelper.authorities.contains(5)) {
                showToast(this, "您没有【新建订单】权限")
            } else {
                startActivityForResult(Intent(this, NewOrderActivity::class.java), REFRESH_REQUEST)
            }
        }
        // Falls through to super even after handling search or new_order.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results leave the current list as it is.
        if (requestCode == REFRESH_REQUEST && resultCode == Activity.RESULT_OK) {
            orderListFragment.beginLoad()
        }
    }
}

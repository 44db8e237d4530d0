/*
 * Exercises the order list and the pickers used when building an order, all against the Backend
 * rule. The list tests watch the parameters of each /api/orders request as the sort popup and the
 * customer popup change them. The picker tests open each screen or dialog, wait for its rows, tap
 * one, and read back the result intent or the listener's argument.
 */
package com.jaltero.modules.order

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.open
import com.jaltero.Screens.requests
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.jaltero.Screens.text
import com.jaltero.bean.Staff
import com.jaltero.modules.order.entities.ReviewFlowBean
import com.jaltero.modules.order.widgets.OrderStaffDialog
import com.jaltero.newcorepro.R
import com.jaltero.widgets.RefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The order list as the menu opens it for "orders awaiting my audit", sorted, and its customer
 * filter searched by part of a name, its first row clearing it; the pickers of a new
 * order: payment terms, approval flow, the order owner.
 */
@RunWith(RobolectricTestRunner::class)
class OrderActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * Lazy, so the login happens inside each test while the Backend rule is active.
     */
    private val caller by lazy { Screens.login(backend) }

    @Test
    fun listsTheOrdersAwaitingMyAudit() {
        // A status list of [1] opens the list as 待我核 and sends orderStatus=1.
        val screen = open(caller, OrderActivity.newIntent(caller, arrayListOf(1)), OrderActivity::class.java)
        backend.await { requests(backend, "/api/orders").isNotEmpty() }
        idle()
        assertEquals("待我核", screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("1", requests(backend, "/api/orders").last().params["orderStatus"])
    }

    @Test
    fun sortsTheOrdersAndFindsACustomerByPartOfItsName() {
        val screen = open(caller, OrderActivity.newIntent(caller), OrderActivity::class.java)
        val list = screen.findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).findViewById<android.support.v7.widget.RecyclerView>(R.id.recycler_view)
        // Header rows have no item_text, so mapNotNull keeps only the order numbers.
        fun numbers() = rows(list).mapNotNull { it.findViewById<TextView>(R.id.item_text)?.text?.toString() }
        backend.await { numbers().isNotEmpty() }
        // The initial load lists the newer order first.
        assertEquals(listOf("XS20261202", "XS20261201"), numbers())

        // The sort and customer buttons sit in a header row inside the list, not in the toolbar.
        val header = rows(list).first { it.findViewById<View>(R.id.sort_time_btn) != null }
        tap(header.findViewById(R.id.sort_time_btn))
        // Choosing ascending creation time reorders the rows and sends sort=1.
        tap(shadowOf(RuntimeEnvironment.application).latestPopupWindow.contentView.findViewById(R.id.create_time_sort_up))
        backend.await { numbers() == listOf("XS20261201", "XS20261202") }
        assertEquals("1", requests(backend, "/api/orders").last().params["sort"])

        tap(header.findViewById(R.id.customer_btn))
        val clients = shadowOf(RuntimeEnvironment.application).latestPopupWindow.contentView
        val search = clients.findViewById<EditText>(R.id.search_edit)
        search.setText("宏达")
        // The search runs from the keyboard's search action, sending the typed part of the name as
        // the text parameter.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val customers = clients.findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).findViewById<android.support.v7.widget.RecyclerView>(R.id.recycler_view)
        // The 全部客户 row stays first, above the matching customers.
        backend.await { rows(customers).map { text(it, R.id.item_title) } == listOf("全部客户", "宏达机械厂") }
        assertEquals("宏达", requests(backend, "/api/enterprises/customers").last().params["text"])
    }

    @Test
    fun theAllCustomersRowClearsTheChosenCustomer() {
        val screen = open(caller, OrderActivity.newIntent(caller), OrderActivity::class.java)
        backend.await { requests(backend, "/api/orders").isNotEmpty() }
        tap(screen.findViewById(R.id.customer_btn))
        val customers = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
                .findViewById<android.support.v7.widget.RecyclerView>(R.id.recycler_view)
        // Four rows: 全部客户 plus the three customers the Backend returns.
        backend.await { rows(customers).size == 4 }
        tap(rows(customers).first { text(it, R.id.item_title) == "华东贸易有限公司" })
        // Picking a customer reloads the orders with that customer's id, 51.
        backend.await { requests(backend, "/api/orders").last().params["customerId"] == "51" }
        assertEquals("华东贸易有限公司", text(screen.window.decorView, R.id.customer_btn))

        // the picked row closed the list; it opens again (the button takes one tap a second)
        Thread.sleep(1100)
        tap(screen.findViewById(R.id.customer_btn))
        // The list found on the first opening is used again, which relies on the popup showing the
        // same view.
        tap(rows(customers).first { text(it, R.id.item_title) == "全部客户" })
        // After 全部客户 is picked, customerId is left out of the request entirely.
        backend.await { requests(backend, "/api/orders").last().params["customerId"] == null }
        assertEquals("全部订单", text(screen.window.decorView, R.id.customer_btn))
    }

    @Test
    fun picksTermsFlowAndOwner() {
        // Tapping the second term and then the finish item returns RESULT_OK with that term's id,
        // 2.
        val terms = open(caller, PayConditionActivity.newIntent(caller, 1L), PayConditionActivity::class.java)
        val termList = terms.findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).findViewById<android.support.v7.widget.RecyclerView>(R.id.recycler_view)
        backend.await { rows(termList).isNotEmpty() }
        val termRows = rows(termList)
        assertEquals(listOf("月结30天", "款到发货"), termRows.map { text(it, R.id.item_title) })
        tap(termRows[1])
        shadowOf(terms).clickMenuItem(R.id.finish)
        assertEquals(Activity.RESULT_OK, shadowOf(terms).resultCode)
        assertEquals(2L, shadowOf(terms).resultIntent.getLongExtra("id", 0))

        // The flow list asks for approval processes with type 1. A tap on a row sets the result
        // directly, without a menu action.
        val flows = open(caller, ReviewFlowListActivity.newIntent(caller, 1L, 1), ReviewFlowListActivity::class.java)
        backend.await { rows(flows.findViewById(R.id.recyclerView)).isNotEmpty() }
        val flowRows = rows(flows.findViewById(R.id.recyclerView))
        assertEquals(listOf("标准审核", "快速审核"), flowRows.map { text(it, R.id.itemName) })
        assertEquals("1", requests(backend, "/api/order/approval-processes").single().params["type"])
        tap(flowRows[1])
        val bean = shadowOf(flows).resultIntent.getParcelableExtra<ReviewFlowBean>("reviewFlowBean")
        assertEquals(2L, bean.sourceData.id)

        // Set from the listener once the dialog's positive button is pressed.
        var picked: Staff? = null
        OrderStaffDialog().show(caller, 51L, null, object : OrderStaffDialog.OnSelectStaffListener {
            override fun onSelectStaff(staff: Staff?) {
                picked = staff
            }
        })
        // Safe calls, because the dialog and its list may not exist yet while the staff are
        // loading.
        backend.await { (Screens.latestDialog() as? android.support.v7.app.AlertDialog)?.findViewById<android.support.v7.widget.RecyclerView>(R.id.recycler_view)?.let { rows(it).isNotEmpty() } == true }
        val dialog = Screens.latestDialog() as android.support.v7.app.AlertDialog
        val staffRows = rows(dialog.findViewById(R.id.recycler_view)!!)
        assertEquals(listOf("吴敏", "郑浩"), staffRows.map { text(it, R.id.title_text) })
        tap(staffRows[1])
        // The positive button passes the tapped staff member to the listener: 郑浩, with id 62.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(62L, picked!!.id)
    }
}

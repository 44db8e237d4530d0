/*
 * Covers the screen of purchase goods awaiting receipt; screen() starts it and waits until the two
 * lines are listed. One test reads the rows and the paging parameters of the first request.
 * Another narrows the list by the toolbar search, by a supplier picked from a popup list and by
 * start and end dates chosen in date dialogs. Each change issues a new request that keeps the
 * earlier filters. The last two tests open selection mode, pick lines and quantities, and either
 * send a take-delivery body or stop at a toast. pick drives a DatePickerDialog and idles the main
 * looper.
 */
package com.jaltero.modules.order

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.lastToast
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.requests
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.jaltero.modules.order.pendingreceive.ui.PendingReceiveActivity
import com.jaltero.ncui.input.NCNumberView
import com.jaltero.widgets.RefreshRecyclerView
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Purchase goods awaiting receipt (menu to_recive), searched and filtered, receiving selected lines. */
@RunWith(RobolectricTestRunner::class)
class PendingReceiveActivityTest {
    @get:Rule
    val backend = Backend()

    private fun screen(): PendingReceiveActivity {
        val caller = Screens.login(backend)
        caller.startActivity(PendingReceiveActivity.newIntent(caller))
        val screen = openStarted(caller, PendingReceiveActivity::class.java)
        // Waiting for exactly two rows guarantees that indexes 0 and 1 exist for the tests.
        backend.await { rows(screen.findViewById<RecyclerView>(R.id.pendingReceiveRv)).size == 2 }
        return screen
    }

    @Test
    fun listsTheLinesAwaitingReceipt() {
        val screen = screen()
        val sent = requests(backend, "/api/purchase/pending-receive").single().params
        // The first page is requested with offset 0 and a page size of 20, both sent as strings.
        assertEquals("0" to "20", sent["offset"] to sent["limit"])
        val rows = rows(screen.findViewById<RecyclerView>(R.id.pendingReceiveRv))
        assertEquals("PO-8001 | 华东钢材", rows[0].findViewById<TextView>(R.id.orderIdAndName).text.toString())
        // received / ordered in the purchase unit; overdue days while past the deadline
        assertEquals("5", rows[0].findViewById<TextView>(R.id.requestQuantity).text.toString())
        assertEquals("卷", rows[0].findViewById<TextView>(R.id.orderQuantityUnit).text.toString())
        // Integer division by 86400000 ms gives the whole elapsed days, which the receive date
        // cell shows while the deadline is past.
        val days = (System.currentTimeMillis() - 1577836800000L) / 86400000L
        assertEquals("逾期${days}天", rows[0].findViewById<TextView>(R.id.receiverDate).text.toString())
        assertEquals("个", rows[1].findViewById<TextView>(R.id.requestQuantityUnit).text.toString())
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.viewDetail).visibility)
    }

    @Test
    fun theListIsSearchedAndFilteredBySupplierAndDates() {
        val screen = screen()
        val swl = screen.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swl)
        // Waits until the count-th request has been made and the swipe refresh has stopped, so the
        // rows read next belong to that answer and not to the previous one.
        fun answered(count: Int) = backend.await { requests(backend, "/api/purchase/pending-receive").size == count && !swl.isRefreshing }
        fun lastQuery() = requests(backend, "/api/purchase/pending-receive").last().params

        // the toolbar search: a product's code or name
        val search = screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.app_bar_search).actionView as SearchView
        search.setQuery("M-20", true)
        answered(2)
        assertEquals("M-20", lastQuery()["search"])
        fun orders() = rows(screen.findViewById<RecyclerView>(R.id.pendingReceiveRv)).map { it.findViewById<TextView>(R.id.orderIdAndName).text.toString() }
        // Only the line matching M-20 stays after the search.
        assertEquals(listOf("PO-8002 | 苏州五金"), orders())

        // one supplier, chosen as the order list chooses a customer
        tap(screen.findViewById(R.id.supplier_btn))
        val suppliers = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
                .findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).recyclerView()
        // Five rows: an all-suppliers entry first, then the suppliers loaded into the popup list.
        backend.await { rows(suppliers).size == 5 }
        assertEquals("全部供应商", rows(suppliers)[0].findViewById<TextView>(R.id.item_title).text.toString())
        assertEquals("苏州五金", rows(suppliers)[2].findViewById<TextView>(R.id.item_title).text.toString())
        tap(rows(suppliers)[2])
        answered(3)
        // After the pick, the tick moves from the all-suppliers row to the chosen supplier.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(0, 2).map { rows(suppliers)[it].findViewById<View>(R.id.item_tick).visibility })
        // The supplier filter is sent as a bracketed list of ids, and the earlier search is kept
        // alongside it.
        assertEquals("[502]" to "M-20", lastQuery()["supplierIds"] to lastQuery()["search"])
        assertEquals("苏州五金", screen.findViewById<TextView>(R.id.supplier_btn).text.toString())

        // a date range, once both ends are picked and the start is not after the end
        pick(screen, R.id.start_date_btn, 2026, 11, 20)
        pick(screen, R.id.end_date_btn, 2026, 11, 1)
        // An end date before the start is refused with a toast and sends no request, which is why
        // the next awaited count is 4, not 5.
        assertEquals("开始时间不能大于结束时间", lastToast())
        pick(screen, R.id.end_date_btn, 2026, 11, 31)
        answered(4)
        assertEquals(listOf("2026-12-20", "2026-12-31", "[502]"), listOf("timeStart", "timeEnd", "supplierIds").map { lastQuery()[it] })
        assertEquals(listOf("PO-8002 | 苏州五金"), orders())
        // Moving the end date earlier sends a fifth request; the remaining line falls outside the
        // range and the list empties.
        pick(screen, R.id.end_date_btn, 2026, 11, 23)
        answered(5)
        assertEquals(emptyList<String>(), orders())
    }

    private fun pick(screen: PendingReceiveActivity, button: Int, year: Int, month: Int, day: Int) {
        tap(screen.findViewById(button))
        val dialog = Screens.latestDialog() as DatePickerDialog
        dialog.updateDate(year, month, day)
        // The date is applied only when the positive button is clicked; updateDate alone just
        // moves the picker.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the screen handle the chosen date before the next step reads it.
        Screens.idle()
    }

    @Test
    fun receivesTheSelectedLines() {
        val screen = screen()
        tap(screen.findViewById(R.id.toReceive))
        val list = screen.findViewById<RecyclerView>(R.id.selectedList)
        val lines = rows(list)
        // What is left to receive is offered: 20 ordered, 5 received.
        assertEquals(15.0, lines[0].findViewById<NCNumberView>(R.id.ncNumberView).number, 0.0)
        lines[0].findViewById<CheckBox>(R.id.checkBox).isChecked = true
        // The counter follows the checkbox when it is set directly, without a tap.
        assertEquals("已选1项", screen.findViewById<TextView>(R.id.selectedCount).text.toString())
        lines[0].findViewById<NCNumberView>(R.id.ncNumberView).setNumber(12.0)
        tap(screen.findViewById(R.id.takeDelivery))

        screen.findViewById<EditText>(R.id.logisticNumber).setText("SF2001")
        screen.findViewById<EditText>(R.id.commentEt).setText("外箱破损")
        // The receive date is prefilled, so its text is captured here and compared with the date
        // that is sent.
        val date = screen.findViewById<TextView>(R.id.receiveDate).text.toString()
        tap(screen.findViewById(R.id.confirm))
        // The second list request shows that the take-delivery call has finished and the list was
        // asked for again.
        backend.await { requests(backend, "/api/purchase/pending-receive").size == 2 }
        Screens.idle()

        val body = Screens.body(backend, "/api/purchase/take-delivery")
        assertEquals("SF2001", body["logisticsNumber"].asString)
        assertEquals("外箱破损", body["comment"].asString)
        assertEquals(date, body["receiveDate"].asString)
        val item = body["items"].asJsonArray.single().asJsonObject
        // Only the ticked line is sent, with id 301 and the 12 typed in, not the 15 offered.
        assertEquals(301L to 12.0, item["id"].asLong to item["quantity"].asDouble)
        // Received: the selection closes over the list asked again.
        assertEquals(null, screen.findViewById<View>(R.id.selectedList))
    }

    @Test
    fun theQuantityChecksBeforeReceiving() {
        val screen = screen()
        tap(screen.findViewById(R.id.toReceive))
        tap(screen.findViewById(R.id.takeDelivery))
        assertEquals("未选中任何条目", lastToast())
        val line = rows(screen.findViewById<RecyclerView>(R.id.selectedList))[1]
        line.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        line.findViewById<NCNumberView>(R.id.ncNumberView).setNumber(0.0)
        tap(screen.findViewById(R.id.takeDelivery))
        assertEquals("收发货数量不能为零", lastToast())
        // The receive form never opens, so its date field is absent.
        assertEquals(null, screen.findViewById<View>(R.id.receiveDate))
    }
}

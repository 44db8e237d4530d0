/*
 * Exercises the screen of goods awaiting delivery. screen() starts it from a logged-in caller and
 * waits until the grouped list has rows. Groups are due days, and their product lines stay hidden
 * until the header is tapped. The selection mode opened by toDeliver lets lines of a single
 * customer be ticked and checks the picks and quantities. It then starts the logistics screen for
 * a result, and a RESULT_OK from there makes the screen request the list again and leave selection
 * mode. children filters a group's views down to the product lines.
 */
package com.jaltero.modules.order

import android.support.v7.widget.RecyclerView
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.jaltero.activity.order.LogisticInfoActivity
import com.jaltero.activity.order.OrderProductItem
import com.jaltero.modules.order.pendingdelivery.ui.PendingDeliveryActivity
import com.jaltero.ncui.input.NCNumberView
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/** The goods awaiting delivery (menu to_deliver), picking lines of one customer and shipping them. */
@RunWith(RobolectricTestRunner::class)
class PendingDeliveryActivityTest {
    @get:Rule
    val backend = Backend()

    private fun screen(): PendingDeliveryActivity {
        val caller = Screens.login(backend)
        caller.startActivity(PendingDeliveryActivity.newIntent(caller))
        val screen = openStarted(caller, PendingDeliveryActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.pendingDeliveryRv)
        // The list request is answered asynchronously; returning before rows exist would hand the
        // tests an empty list.
        backend.await { rows(list).isNotEmpty() }
        return screen
    }

    /**
     * A child counts as a line only if it holds a productCodeAndName view, so headers and other
     * children are left out.
     */
    private fun children(group: View) = (group as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) }.filter { it.findViewById<View>(R.id.productCodeAndName) != null } }

    @Test
    fun listsTheLinesByDueDayWithTheOverdueDays() {
        val screen = screen()
        assertEquals(1, Screens.requests(backend, "/api/order/pending-delivery").size)
        val groups = rows(screen.findViewById(R.id.pendingDeliveryRv))
        assertEquals(listOf("2020-01-01", "2099-01-01"), groups.map { it.findViewById<TextView>(R.id.deliveryDate).text.toString() })
        // Whole days since the fixed instant: the millisecond gap divided by 86400000 and
        // truncated, which is the count the label is expected to show.
        val days = (System.currentTimeMillis() - 1577836800000L) / 86400000L
        assertEquals("逾期${days}天", groups[0].findViewById<TextView>(R.id.overdueLabel).text.toString())
        assertEquals(View.GONE, groups[1].findViewById<View>(R.id.overdueLabel).visibility)

        // A day's lines show when its header is tapped: order | customer, shipped / ordered in the sale unit.
        val lines = children(groups[0])
        assertTrue(lines.all { it.visibility == View.GONE })
        tap(groups[0].findViewById(R.id.headerBg))
        assertTrue(lines.all { it.visibility == View.VISIBLE })
        assertEquals("SO-7002 | 南方机械厂", lines[1].findViewById<TextView>(R.id.orderNumberAndCustomerName).text.toString())
        assertEquals("捆", lines[1].findViewById<TextView>(R.id.orderQuantityUnit).text.toString())
        assertEquals("4", lines[0].findViewById<TextView>(R.id.requestQuantity).text.toString())
    }

    @Test
    fun shipsTheLinesOfOneCustomerPicked() {
        val screen = screen()
        tap(screen.findViewById(R.id.toDeliver))
        val list = screen.findViewById<RecyclerView>(R.id.selectDeliveryRv)
        val lines = rows(list).flatMap { children(it) }
        // Three lines across all groups; the checks below rely on the first and third belonging to
        // one customer and the second to another.
        assertEquals(3, lines.size)

        // Nothing picked: nothing to ship.
        tap(screen.findViewById(R.id.deliver))
        assertEquals("未选中任何条目", lastToast())

        // The first pick shades the other customer's line; what is left is the quantity to ship.
        lines[0].findViewById<CheckBox>(R.id.checkBox).isChecked = true
        // The rows are read again after the tick instead of reusing lines, so the shading checked
        // is on the views the list shows now.
        val again = rows(list).flatMap { children(it) }
        assertEquals(View.VISIBLE, again[1].findViewById<View>(R.id.shadeView).visibility)
        assertEquals(View.GONE, again[2].findViewById<View>(R.id.shadeView).visibility)
        again[2].findViewById<CheckBox>(R.id.checkBox).isChecked = true
        // The third line is set to 2 while the first keeps the 6 it was offered, so the shipment
        // carries 6 for order product 1 and 2 for order product 8.
        again[2].findViewById<NCNumberView>(R.id.ncNumberView).setNumber(2.0)
        tap(screen.findViewById(R.id.deliver))

        // The logistics screen is started for a result, which is what allows receiveResult below
        // to feed RESULT_OK back to this screen.
        val logistic = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(LogisticInfoActivity::class.java.name, logistic.component!!.className)
        assertEquals(7001L, logistic.getLongExtra("orderId", 0))
        assertEquals("华东贸易有限公司", logistic.getStringExtra("customerName"))
        // The default is true, so the assertion passes only when the screen put false into the
        // intent explicitly.
        assertFalse(logistic.getBooleanExtra("isInventoryConfirm", true))
        val products = logistic.getParcelableArrayListExtra<OrderProductItem>("inventoryProduct")
        assertEquals(listOf(1L to BigDecimal.valueOf(6.0), 8L to BigDecimal.valueOf(2.0)), products.map { it.orderProductId to it.quantity })
        assertEquals("I-100", products[0].itemId)

        // Shipped: the list is asked again and the selection closes.
        shadowOf(screen).receiveResult(logistic, Activity.RESULT_OK, null)
        idle()
        // A second pending-delivery request proves the list was loaded again after the result.
        backend.await { Screens.requests(backend, "/api/order/pending-delivery").size == 2 }
        // findViewById returns null once the selection list has left the view hierarchy.
        assertEquals(null, screen.findViewById<View>(R.id.selectDeliveryRv))
    }

    @Test
    fun aZeroQuantityIsNotShipped() {
        val screen = screen()
        tap(screen.findViewById(R.id.toDeliver))
        val line = rows(screen.findViewById<RecyclerView>(R.id.selectDeliveryRv)).flatMap { children(it) }[0]
        line.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        line.findViewById<NCNumberView>(R.id.ncNumberView).setNumber(0.0)
        tap(screen.findViewById(R.id.deliver))
        assertEquals("收发货数量不能为零", lastToast())
        idle()
        // The zero quantity is refused with a toast before any activity is started.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }
}

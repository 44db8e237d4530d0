/*
 * Drives the order delivery tab under Robolectric against the Backend rule's server. Each test
 * first calls tab, which logs in, shows the fragment for order 7010, passes it a customer name and
 * an order status, and lets the backend settle before the view is read. The first test reads the
 * three containers: lines awaiting delivery, deliveries and voided deliveries. It then checks the
 * intents started by the ship button, by the delivery's popup menu and by its return button. The
 * other two tests check that nothing is started when no line is ticked or when the status is 1,
 * and that a toast is shown instead.
 */
package com.jaltero.modules.order

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.lastToast
import com.jaltero.Screens.requests
import com.jaltero.Screens.tap
import com.jaltero.Screens.text
import com.jaltero.activity.order.LogisticInfoActivity
import com.jaltero.activity.order.OrderProductItem
import com.jaltero.modules.order.entities.DeliveryRecordEntity
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Kotlin delivery tab: lines to ship, deliveries and voided ones; ship, modify and send back. */
@RunWith(RobolectricTestRunner::class)
class OrderDeliveryRecordFragmentTest {
    @get:Rule
    val backend = Backend()

    /**
     * Set by tab and used afterwards to read the activities the tab starts, so tab must run before
     * any assertion on started intents.
     */
    private lateinit var host: AppCompatActivity

    /** Hosts the tab of order 7010 and hands it the customer and order status, as the order detail does. */
    private fun tab(status: Int): View {
        host = Screens.login(backend)
        val fragment = Screens.show(OrderDeliveryRecordFragment.newInstance(7010), host)
        // Status 2 lets shipping go ahead in these tests and status 1 does not; settle follows so
        // that the record request has been answered when the view is read.
        fragment.setData("华东贸易有限公司", status)
        backend.settle()
        return fragment.view!!
    }

    /**
     * ViewGroup.getChildAt returns null for an index out of range, so a missing row shows up as a
     * failure in the caller that reads it.
     */
    private fun child(root: View, container: Int, index: Int = 0) = root.findViewById<LinearLayout>(container).getChildAt(index)

    @Test
    fun showsTheRecordsAndShipsModifiesAndSendsBack() {
        val root = tab(2)
        assertEquals("7010", requests(backend, "/api/order/delivery-record").single().params["id"])
        assertEquals("华东贸易有限公司" to "王芳 13700000001", text(root, R.id.company_text) to text(root, R.id.contact_text))
        val group = child(root, R.id.pending_delivery_item_container)
        assertEquals("2026-12-20交货", text(group, R.id.group_title))
        // The second line of the group has 5 ordered and 5 already applied, so nothing is left of
        // it; that is why the shipment below carries one line only.
        val line = child(group, R.id.products_container, 1)
        assertEquals(listOf("法兰盘【P-200】", "订购数：5箱", "已申请：5箱"), listOf(R.id.tvPdrName, R.id.tvOrderCount, R.id.tvDeliveryCount).map { text(line, it) })
        val delivery = child(root, R.id.delivery_item_container)
        assertEquals(listOf("FH010", "待财务审核", "物流公司：顺丰速运"), listOf(R.id.tvDrNumber, R.id.status_text, R.id.logistic_company_text).map { text(delivery, it) })
        val voided = child(root, R.id.abandon_item_container)
        assertEquals("FH011" to "废弃原因：客户取消", text(voided, R.id.item_number_text) to text(voided, R.id.item_abandon_text))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.delivery_view).visibility)

        // Ship: only the line with something left goes, with what is left.
        tap(root.findViewById(R.id.delivery_btn))
        val ship = shadowOf(host).nextStartedActivity
        assertEquals(LogisticInfoActivity::class.java.name, ship.component!!.className)
        val shipped = ship.getParcelableArrayListExtra<OrderProductItem>("inventoryProduct")!!
        assertEquals(listOf("I-100" to 6.0), shipped.map { it.itemId to it.quantity.toDouble() })
        assertEquals(listOf("物流信息", "王芳", "13700000001"), listOf("title", "contactName", "contactMobile").map { ship.getStringExtra(it) })
        assertEquals(7010L to true, ship.getLongExtra("orderId", 0) to ship.getBooleanExtra("isInventoryConfirm", false))

        // Modify the delivery's logistics from its menu.
        tap(delivery.findViewById(R.id.more_btn))
        // The menu opens in a popup window, so its item is looked up in the application's latest
        // popup rather than under the delivery row.
        tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.item_modify_logistic_layout))
        val modify = shadowOf(host).nextStartedActivity
        assertEquals(LogisticInfoActivity::class.java.name, modify.component!!.className)
        assertEquals("修改物流信息", modify.getStringExtra("title"))
        assertEquals("FH010", (modify.getSerializableExtra("record") as DeliveryRecordEntity.DeliveryRecord).logisticsNumber)

        // Send it back.
        tap(delivery.findViewById(R.id.return_btn))
        val back = shadowOf(host).nextStartedActivity
        assertEquals(ReturnOrderProductActivity::class.java.name, back.component!!.className)
        assertEquals(7010L to "FH010", back.getLongExtra("orderId", 0) to back.getStringExtra("number"))
    }

    @Test
    fun anUntickedLineIsNotShipped() {
        val root = tab(2)
        // the line with 6 left to ship, the only one with anything left, unticked
        child(child(root, R.id.pending_delivery_item_container), R.id.products_container).findViewById<CheckBox>(R.id.cbPdrCheck).performClick()
        tap(root.findViewById(R.id.delivery_btn))
        assertEquals("没有可发货出库的产品", lastToast())
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun anOrderNotYetApprovedIsNotShipped() {
        val root = tab(1)
        tap(root.findViewById(R.id.delivery_btn))
        // With status 1 the ship button only shows a toast naming the status, and the host gets no
        // started activity.
        assertEquals("当前订单是【财务审核】状态，无法发货", lastToast())
        assertNull(shadowOf(host).nextStartedActivity)
    }
}

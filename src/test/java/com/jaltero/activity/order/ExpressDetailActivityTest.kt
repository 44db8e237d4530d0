/*
 * Checks the express tracking screen opened two ways: by tapping the logistics block of order
 * 7001's first delivery record, and directly with company and shipment-number extras. A shared
 * helper waits until the list has rows and asserts that exactly one detail request went out,
 * carrying the carrier code as "name" and the shipment number as "id". It then returns the rows.
 * The first row is the shipment header; the rows after it are tracking records, newest first, or a
 * single placeholder.
 */
package com.jaltero.activity.order

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.open
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.requests
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An express shipment's tracking, opened from a delivery record's logistics block. */
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
@RunWith(RobolectricTestRunner::class)
class ExpressDetailActivityTest {
    @get:Rule
    val backend = Backend()

    /** The rows screen shows once loaded, after checking it asked for the carrier and number. */
    private fun tracking(screen: ExpressDetailActivity, companyId: String, orderId: String): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.list)
        // The helper waits on the rows, not on the request, because the list fills only after the
        // response is handled. single() below also fails if the screen asked more than once.
        backend.await { rows(list).isNotEmpty() }
        val sent = requests(backend, "/api/express/detail").single().params
        assertEquals(companyId to orderId, sent["name"] to sent["id"])
        return rows(list)
    }

    @Test
    fun aDeliverysLogisticsOpenItsRecordsNewestFirst() {
        val detail = Screens.orderDetail(backend, Screens.login(backend), 7001)
        tap(detail.findViewById<LinearLayout>(R.id.container_delivery).getChildAt(0).findViewById(R.id.item_logistic_layout))
        // Neither the carrier nor the number is passed by the test here: both must come from the
        // tapped delivery record.
        val rows = tracking(openStarted(detail, ExpressDetailActivity::class.java), "SF", "SF1001")
        assertEquals("物流公司：顺丰速运", rows[0].findViewById<TextView>(R.id.item_name).text.toString())
        assertEquals("物流单号：SF1001", rows[0].findViewById<TextView>(R.id.item_order).text.toString())
        // Rows after the header are the tracking records in the order shown, newest first.
        assertEquals(listOf("已签收，签收人：王芳", "派送中", "已揽收"), rows.drop(1).map { it.findViewById<TextView>(R.id.item_title).text.toString() })
        // Only the newest record is marked active.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), rows.drop(1).map { it.findViewById<View>(R.id.act_layout).visibility })
    }

    @Test
    fun aShipmentWithoutRecordsShowsThePlaceholder() {
        val caller = Screens.login(backend)
        val intent = Intent(caller, ExpressDetailActivity::class.java).putExtra("companyId", "YTO").putExtra("expressOrderId", "YT2002")
        val rows = tracking(open(caller, intent, ExpressDetailActivity::class.java), "YTO", "YT2002")
        // The result is the header plus one placeholder row when the server holds no records for
        // this shipment.
        assertEquals(2, rows.size)
        // With no records under the header, its bottom divider line is hidden.
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.bottom_line).visibility)
        assertEquals("暂无物流信息", (rows[1] as TextView).text.toString())
    }
}

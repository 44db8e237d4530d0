package com.jaltero.activity.order

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.open
import com.jaltero.Screens.requests
import com.jaltero.Screens.rows
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ORD-45 an express shipment's tracking (nothing opens the screen yet: started with its two extras). */
@RunWith(RobolectricTestRunner::class)
class ExpressDetailActivityTest {
    @get:Rule
    val backend = Backend()

    private fun tracking(companyId: String, orderId: String): List<View> {
        val caller = Screens.login(backend)
        val intent = Intent(caller, ExpressDetailActivity::class.java)
                .putExtra("companyId", companyId).putExtra("expressOrderId", orderId)
        val screen = open(caller, intent, ExpressDetailActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.list)
        backend.await { rows(list).isNotEmpty() }
        val sent = requests(backend, "/api/express/detail").single().params
        assertEquals(companyId to orderId, sent["name"] to sent["id"])
        return rows(list)
    }

    @Test
    fun showsTheRecordsNewestFirst() {
        val rows = tracking("SF", "SF1001")
        assertEquals("物流公司：顺丰速运", rows[0].findViewById<TextView>(R.id.item_name).text.toString())
        assertEquals("物流单号：SF1001", rows[0].findViewById<TextView>(R.id.item_order).text.toString())
        assertEquals(listOf("已签收，签收人：王芳", "派送中", "已揽收"), rows.drop(1).map { it.findViewById<TextView>(R.id.item_title).text.toString() })
        // Only the newest record is marked active.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), rows.drop(1).map { it.findViewById<View>(R.id.act_layout).visibility })
    }

    @Test
    fun aShipmentWithoutRecordsShowsThePlaceholder() {
        val rows = tracking("YTO", "YT2002")
        assertEquals(2, rows.size)
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.bottom_line).visibility)
        assertEquals("暂无物流信息", (rows[1] as TextView).text.toString())
    }
}

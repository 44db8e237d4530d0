/*
 * Tests PurchaseDetailActivity, which is started with an order id and a title as a task row would
 * start it. The tests check the company header, both product rows and the id sent to the detail
 * request. They also check the failure layout with the server's message, and that retry sends a
 * second request.
 */
package com.jaltero.activity.stocktask

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The products of a purchase order, opened from a task row's info icon. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class PurchaseDetailActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * Each call logs in again and starts a separate screen for the given order.
     */
    private fun open(orderId: Long): PurchaseDetailActivity {
        val host = Screens.login(backend)
        // as PurchaseIntoFragment.onTipClick builds it
        val intent = Intent(host, PurchaseDetailActivity::class.java)
        intent.putExtra("orderId", orderId)
        intent.putExtra("title", "CG20261101")
        return Screens.start(PurchaseDetailActivity::class.java, intent)
    }

    @Test
    fun showsTheCompanyAndEachProductWithItsStockAndQuantity() {
        val screen = open(301)
        // The list has no dedicated id, so the first list under the content view is taken.
        val list = Screens.firstList(screen.findViewById(android.R.id.content))!!
        backend.await { Screens.rows(list, R.id.item_title).size == 2 }

        assertEquals("CG20261101", screen.supportActionBar!!.title)
        // The company header is the list's first child, a plain TextView placed before the product
        // rows.
        assertEquals("示例工厂", (list.getChildAt(0) as TextView).text.toString())
        val (first, second) = Screens.rows(list, R.id.item_title).map { it.second }
        assertEquals("六角螺栓", Screens.text(first, R.id.item_title))
        assertEquals("LS-M8", Screens.text(first, R.id.item_code))
        assertEquals("M8*30 | 银色", Screens.text(first, R.id.item_attributes))
        // The stock count shows as a whole number, while the purchase quantity keeps its decimal.
        assertEquals("120个", Screens.text(first, R.id.item_stock_number))
        assertEquals("500.0个", Screens.text(first, R.id.item_purchase_number))
        assertEquals("备注：加急", Screens.text(first, R.id.item_comment))
        // no remark: the line is hidden; no attributes: blank
        assertEquals(View.GONE, second.findViewById<View>(R.id.item_comment).visibility)
        assertEquals("", Screens.text(second, R.id.item_attributes))
        // single also proves the detail was requested exactly once.
        assertEquals("301", Screens.requests(backend, "/api/purchase/detail").single().params["id"])
    }

    @Test
    fun anUnknownOrderShowsTheServersMessageAndRetries() {
        val screen = open(999)
        backend.await { screen.findViewById<View>(R.id.failed_layout).visibility == View.VISIBLE }
        assertEquals("记录不存在", Screens.text(screen.window.decorView, R.id.failed_text))

        // A retry must issue a new request, so the request count goes from 1 to 2.
        screen.findViewById<View>(R.id.retry_btn).performClick()
        Screens.idle()
        backend.await { Screens.requests(backend, "/api/purchase/detail").size == 2 }
    }
}

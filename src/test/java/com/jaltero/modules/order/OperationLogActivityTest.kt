/*
 * Opens the operation log of order 7001 (type 1) through OperationLogActivity.newIntent and checks
 * the rows against the Backend's entries and the paging parameters of the request. It then fires
 * the pull-to-refresh listener and checks that the first page is fetched again and replaces the
 * rows.
 */
package com.jaltero.modules.order

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.open
import com.jaltero.Screens.requests
import com.jaltero.Screens.rows
import com.jaltero.Screens.text
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat

/** An order's operation log, opened as the order detail's see_log_btn opens it. */
@RunWith(RobolectricTestRunner::class)
class OperationLogActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * Lazy, so the login runs inside the test body, after the Backend rule has been applied.
     */
    private val caller by lazy { Screens.login(backend) }

    private fun shown(list: RecyclerView) = rows(list).map {
        listOf(text(it, R.id.operator), text(it, R.id.operationTime), text(it, R.id.operationDetail))
    }

    @Test
    fun showsTheLogOfTheOrderAndReloadsOnPull() {
        val screen = open(caller, OperationLogActivity.newIntent(caller, 7001, 1), OperationLogActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rv)
        backend.await { list.adapter!!.itemCount > 0 }

        // Formats the expected times with the same pattern in the default time zone, so the
        // assertion holds in any zone.
        val time = SimpleDateFormat("MM-dd HH:mm")
        assertEquals(listOf(listOf("王磊", time.format(1764551520000L), "创建了订单"),
                listOf("李娜", time.format(1764555300000L), "修改了交货日期")), shown(list))
        // The first page starts at offset 0 with a page size of 16.
        assertEquals(mapOf("id" to "7001", "type" to "1", "offset" to "0", "limit" to "16"),
                requests(backend, "/api/order/operation-logs").single().params)

        // A pull reloads the first page and replaces the rows instead of adding to them.
        val swl = screen.findViewById<SwipeRefreshLayout>(R.id.swl)
        swl.isRefreshing = true
        // setRefreshing(true) does not notify the listener, so the private listener is read by
        // reflection and called directly, as a user's pull would call it.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(swl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The screen clears the refreshing flag once the reload has been handled.
        backend.await { !swl.isRefreshing }
        assertEquals(2, shown(list).size)
        // The second request again starts at offset 0, and the row count stays at 2, which shows
        // the rows were replaced rather than appended.
        assertEquals(listOf("0", "0"), requests(backend, "/api/order/operation-logs").map { it.params["offset"] })
    }
}

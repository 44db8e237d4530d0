/*
 * Drives ProductOperationLogActivity under Robolectric against the Backend rule, which records
 * each request so the tests can check the params the screen sent as well as the rows it shows.
 * Each test opens the log for one order id, waits with backend.await until the list or a state
 * view changes, then reads every row as one "operator | content | time" string. The cases cover
 * the first page, paging in steps of ten, an empty result, and a failed load that a tap repeats.
 */
package com.jaltero.modules.productiontask

import android.view.View
import com.google.gson.JsonObject
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.modules.procedure.widgets.EmptyLayout
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.ncui.list.NCListView
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A production order's operation log, opened from the detail's popup ("操作日志"). */
@RunWith(RobolectricTestRunner::class)
class ProductOperationLogActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * Signs in through Screens.login before opening the screen. The failure test skips this step
     * and builds a bare AppCompatActivity host instead.
     */
    private fun open(orderId: Long): ProductOperationLogActivity {
        val host = Screens.login(backend)
        return Screens.open(host, ProductOperationLogActivity.newIntent(host, orderId), ProductOperationLogActivity::class.java)
    }

    /**
     * Joins the operator, content and time views of each row in that order, so a row reads like
     * "管理员 | 创建生产单 | 2026-12-01 08:30" and a whole page compares as one list.
     */
    private fun entries(screen: ProductOperationLogActivity): List<String> {
        val list = screen.findViewById<NCListView>(R.id.ncListView).recyclerView()
        return Screens.rows(list).map { row ->
            listOf(R.id.tvOperator, R.id.tvContent, R.id.tvTime).joinToString(" | ") { Screens.text(row, it) }
        }
    }

    @Test
    fun theOrdersLogIsListed() {
        val screen = open(501)
        backend.await { entries(screen).isNotEmpty() }

        assertEquals(listOf("管理员 | 创建生产单 | 2026-12-01 08:30", "管理员 | 派发生产单 | 2026-12-01 09:00"), entries(screen))
        assertEquals(View.GONE, screen.findViewById<LoadingPage>(R.id.loading_progress).visibility)
        val call = Screens.requests(backend, "/api/production/bill/logs").single()
        // The first request asks for bill 501 from offset 0 with limit 10; that limit is the page
        // size the paging test builds on.
        assertEquals(mapOf("billId" to "501", "offset" to "0", "limit" to "10"), call.params)
    }

    @Test
    fun aFullPageOfTenLetsTheNextOneLoad() {
        val logs = backend.server.collection("productionBillLogs")
        // Adds twelve entries for bill 502, with ids 10 to 21, so the first page of 10 comes back
        // full and loadMore has more to ask for.
        for (i in 10..21) {
            logs.add(JsonObject().apply {
                addProperty("id", i)
                addProperty("billId", 502)
                addProperty("operatorName", "管理员")
                addProperty("content", "修改 $i")
                addProperty("createTime", "2026-12-03 10:$i")
            })
        }
        val screen = open(502)
        val list = screen.findViewById<NCListView>(R.id.ncListView)
        backend.await { list.adapter!!.itemCount == 10 }

        // The second request starts at offset 10 and brings in the last three rows, taking the
        // count from 10 to 13.
        list.loadMore()
        backend.await { list.adapter!!.itemCount == 13 }
        assertEquals("10", Screens.requests(backend, "/api/production/bill/logs").last().params["offset"])
    }

    @Test
    fun anOrderWithoutEntriesSaysSo() {
        val screen = open(999)
        backend.await { screen.findViewById<View>(R.id.empty_layout).visibility == View.VISIBLE }
        assertEquals("暂无生产单日志", Screens.text(screen.findViewById<EmptyLayout>(R.id.empty_layout), R.id.tv_tip))
    }

    @Test
    fun aFailedLoadShowsTheMessageAndATapRetries() {
        // not signed in: the stand-in refuses
        val host = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity::class.java).setup().get()
        val screen = Screens.open(host, ProductOperationLogActivity.newIntent(host, 501), ProductOperationLogActivity::class.java)
        val page = screen.findViewById<LoadingPage>(R.id.loading_progress)
        // When the request is refused, the loading page shows the server's message where the list
        // would be.
        backend.await { Screens.texts(page).contains("登录已失效，请重新登录") }

        Screens.tap(page)
        // Tapping the loading page sends the same request again, so the log endpoint has now been
        // called twice.
        backend.await { Screens.requests(backend, "/api/production/bill/logs").size == 2 }
    }
}

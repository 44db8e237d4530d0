/*
 * Each test opens ChartActivity from a host that is logged in unless told otherwise, and waits
 * until the statistic fragment shows its figures. It then fires onPageFinished on both chart
 * WebViews, so the fragment sends its javascript createChart calls, which are read back as the
 * last loaded URLs. Figures, pie slices and line series are compared with the backend's data. The
 * bill list, its paging, and the no-chart and failed-call messages are checked against the
 * requests the server logged.
 */
package com.jaltero.activity.chart

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.google.gson.JsonObject
import com.jaltero.Backend
import com.jaltero.activity.FragmentStatistic
import com.jaltero.newcorepro.R
import com.jaltero.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The order, production and purchase statistics, opened as the dashboard opens
 * them (ChartActivity with "type" 1 / 2 / 3 and the entry's name as "title"), drawn by
 * FragmentStatistic from the chart the stand-in holds.
 */
@RunWith(RobolectricTestRunner::class)
class ChartActivityTest {
    @get:Rule
    val backend = Backend()

    private fun open(type: Int, title: String, login: Boolean = true): ChartActivity {
        // Passing login false gives a host with no session, which
        // aFailedCallShowsTheServersMessage uses to get the server's 401 message.
        val host = if (login) Screens.login(backend)
        else Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // as IndexMenuFragment's dashboard entries order_stat / production_stat / po_stat do
        val intent = Intent(host, ChartActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("title", title)
        host.startActivity(intent)
        val started = shadowOf(host).nextStartedActivity
        // setup() runs the lifecycle, so the screen's first requests go out before the test waits
        // on them.
        return Robolectric.buildActivity(ChartActivity::class.java, started).setup().get()
    }

    /** Waits for the statistic and its bills; the chart pages report that they have loaded. */
    private fun awaitStatistic(activity: ChartActivity): View {
        // chart_orders_title turning visible is taken as the sign that the statistic has arrived
        // and been shown.
        backend.await { activity.findViewById<View>(R.id.chart_orders_title).visibility == View.VISIBLE }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.chart_container) as FragmentStatistic
        val view = fragment.view!!
        for (id in listOf(R.id.pie_webview, R.id.line_webview)) {
            val web = view.findViewById<WebView>(id)
            // Robolectric's WebView runs no page, so onPageFinished is called by hand. After it,
            // lastLoadedUrl holds the createChart javascript.
            assertEquals("file:///android_asset/chart.html", shadowOf(web).lastLoadedUrl)
            shadowOf(web).webViewClient.onPageFinished(web, "file:///android_asset/chart.html")
        }
        return view
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun pie(view: View) = shadowOf(view.findViewById<WebView>(R.id.pie_webview)).lastLoadedUrl

    /** The values and labels of the line chart's createChart call. */
    private fun line(view: View): Pair<List<String>, List<String>> {
        val url = shadowOf(view.findViewById<WebView>(R.id.line_webview)).lastLoadedUrl
        // The lazy groups and the $ anchor pick the two arrays that end the call, values first and
        // labels second. For example, ...,[1.0,2.0],["12.01","12.02"]); gives 1.0, 2.0 and 12.01,
        // 12.02 once the quotes are trimmed.
        val m = Regex("""\[(.*?)],\[(.*?)]\);$""").find(url)!!
        // An empty array must give an empty list, whereas split would return one empty string.
        fun items(s: String) = if (s.isEmpty()) emptyList() else s.split(",").map { it.trim('"') }
        return Pair(items(m.groupValues[1]), items(m.groupValues[2]))
    }

    private fun click(view: View, id: Int) {
        // performClick returns false when the view has no click listener, so an unwired button
        // fails here.
        assertTrue(view.findViewById<View>(id).performClick())
        Screens.idle() // ButterKnife takes the next click once the looper has idled
    }

    /** The last n days, oldest first, as the chart labels them. */
    private fun days(n: Int) = (n - 1 downTo 0).map {
        SimpleDateFormat("MM.dd").format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -it) }.time)
    }

    /**
     * The months run the same way, oldest first, in "yyyy.MM", ending with the current month.
     */
    private fun months(n: Int) = (n - 1 downTo 0).map {
        SimpleDateFormat("yyyy.MM").format(Calendar.getInstance().apply { add(Calendar.MONTH, -it) }.time)
    }

    private fun orderRows(activity: ChartActivity): List<String> {
        // The list is laid out 20000 pixels tall so the RecyclerView creates every bill, not only
        // those a phone screen fits. Each row is then joined from its five fields with " | ".
        return Screens.rows(activity.findViewById<RecyclerView>(R.id.chart_order_list), 1080, 20000).map {
            listOf(R.id.order_code, R.id.order_name, R.id.order_deadline, R.id.order_amount, R.id.order_status)
                    .joinToString(" | ") { id -> text(it, id) }
        }
    }

    @Test
    fun orderStatisticsShowTheFiguresThePieAndTheRangeTheUserPicks() {
        val activity = open(1, "订单统计")
        val view = awaitStatistic(activity)

        assertEquals("订单统计", activity.supportActionBar!!.title)
        assertEquals("订单统计", text(view, R.id.title_text))
        // amounts with two decimals, half up; the open orders as a whole number
        assertEquals(listOf("￥128456.35", "￥356780.50", "￥1283400.00"),
                listOf(R.id.money_tag1, R.id.money_tag2, R.id.money_tag3).map { text(view, it) })
        assertEquals(listOf("本月", "本季度", "本年"), listOf(R.id.date_tag1, R.id.date_tag2, R.id.date_tag3).map { text(view, it) })
        assertEquals("10", text(view, R.id.total_text))
        // 10 open orders, 3 overdue, 2 due within 3 days: 5 neither
        assertEquals("javascript:createChart('pie','进行中订单数量统计', '', '进行中订单数量统计','order', [5,3,2]);", pie(view))

        // the last 30 days first, from the 90-day series
        assertTrue(view.findViewById<Button>(R.id.filter_btn1).isSelected)
        // The order series holds 1000 + 10 * i for i from 0 to 89, so the 30-day range is i from
        // 60 to 89, that is 1600.0 to 1890.0.
        assertEquals(Pair((60..89).map { "${1000 + 10 * it}.0" }, days(30)), line(view))

        click(view, R.id.filter_btn2)
        assertEquals(Pair((0..89).map { "${1000 + 10 * it}.0" }, days(90)), line(view))
        assertEquals(listOf(false, true, false), listOf(R.id.filter_btn1, R.id.filter_btn2, R.id.filter_btn3)
                .map { view.findViewById<Button>(it).isSelected })

        click(view, R.id.filter_btn3)
        // The monthly series is 30000 + 1000 * i for i from 0 to 11, that is 30000.0 to 41000.0.
        assertEquals(Pair((0..11).map { "${30000 + 1000 * it}.0" }, months(12)), line(view))
        assertTrue(shadowOf(view.findViewById<WebView>(R.id.line_webview)).lastLoadedUrl
                .startsWith("javascript:createChart('line','订单金额统计', '（单位￥）', '订单金额', 'order', "))

        // the chart's open orders below, from the stand-in
        assertEquals(listOf(
                "SO20261201 | 华东机械有限公司 | 交期 2026-12-10 | ￥25800.00 | 已逾期",
                "SO20261202 | 南方五金厂 | 交期 2026-12-17 | ￥12345.68 | 3天内到期",
                "SO20261203 | 北辰设备公司 | 交期 2027-01-05 | ￥8600.50 | 进行中"), orderRows(activity))
        // Three bills are fewer than the page of 30, so no further page is offered.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.chart_load_more).visibility)
        val calls = backend.server.requests()
        // Calls go out in this order: the account's chart list, then the chart by id, then its
        // bills. The order chart has id 11 in the backend's data.
        assertEquals(listOf("/api/statistics/charts", "/api/statistics/chart", "/api/statistics/chart/orders"), calls.map { it.path })
        assertEquals("11", calls[1].params["chartId"])
        assertEquals(mapOf("chartId" to "11", "offset" to "0", "limit" to "30"), calls[2].params)
    }

    @Test
    fun productionStatisticsHaveTwoRangesOfQuantities() {
        val activity = open(2, "生产统计")
        val view = awaitStatistic(activity)

        // Production figures are whole quantities, with no ￥ and no decimals.
        assertEquals(listOf("120", "800", "3000"), listOf(R.id.money_tag1, R.id.money_tag2, R.id.money_tag3).map { text(view, it) })
        assertEquals(listOf("今日", "本周", "本月"), listOf(R.id.date_tag1, R.id.date_tag2, R.id.date_tag3).map { text(view, it) })
        assertEquals("8", text(view, R.id.total_text))
        // The slices add up to the total of 8: 5 + 1 + 2.
        assertEquals("javascript:createChart('pie','进行中生产单数量统计', '', '进行中生产单数量统计','production', [5,1,2]);", pie(view))
        // 7 days and 30 days only
        assertEquals(View.GONE, view.findViewById<View>(R.id.filter_btn2).visibility)
        assertEquals(listOf("近7天", "近30天"), listOf(R.id.filter_btn1, R.id.filter_btn3).map { text(view, it) })
        // The production series ends at 129, so 7 days are 123 to 129 and 30 days are 100 to 129.
        assertEquals(Pair((123..129).map { "$it.0" }, days(7)), line(view))

        click(view, R.id.filter_btn3)
        assertEquals(Pair((100..129).map { "$it.0" }, days(30)), line(view))
        // a refresh redraws the range selected
        (activity.supportFragmentManager.findFragmentById(R.id.chart_container) as FragmentStatistic).doRefresh()
        // Thirty points rather than seven show that the refresh kept the range picked before it.
        assertEquals(30, line(view).first.size)

        // production bills show quantities
        assertEquals(listOf(
                "MO20261201 | 不锈钢支架 | 交期 2026-12-12 | 500 | 已逾期",
                "MO20261202 | 铝合金外壳 | 交期 2026-12-20 | 1200 | 进行中"), orderRows(activity))
        // The production chart has id 12.
        assertEquals("12", backend.server.requests().single { it.path == "/api/statistics/chart/orders" }.params["chartId"])
    }

    @Test
    fun purchaseStatisticsGoBackTwelveMonths() {
        val activity = open(3, "采购统计")
        val view = awaitStatistic(activity)

        assertEquals(listOf("￥45678.90", "￥120345.68", "￥480000.00"), listOf(R.id.money_tag1, R.id.money_tag2, R.id.money_tag3).map { text(view, it) })
        assertEquals("javascript:createChart('pie','进行中采购单数量统计', '', '进行中采购单数量统计','purchase', [3,2,1]);", pie(view))
        // The purchase series is 500 + 5 * i, so 30 days run from 800.0 to 945.0.
        assertEquals(Pair((60..89).map { "${500 + 5 * it}.0" }, days(30)), line(view))
        click(view, R.id.filter_btn2)
        assertEquals(Pair((0..89).map { "${500 + 5 * it}.0" }, days(90)), line(view))
        click(view, R.id.filter_btn3)
        assertEquals(Pair((0..11).map { "${15000 + 500 * it}.0" }, months(12)), line(view))
    }

    @Test
    fun aFullPageOfBillsOffersTheNextPage() {
        // Twenty-eight more bills for chart 11, on top of its three, make 31: one more than a page
        // of 30.
        val orders = backend.server.collection("chartOrders")
        for (i in 1..28) {
            orders.add(JsonObject().apply {
                addProperty("id", 1000 + i)
                addProperty("chartId", 11)
                // "%02d" pads the number, so the codes run from SO-X01 to SO-X28.
                addProperty("code", "SO-X%02d".format(i))
                addProperty("name", "客户$i")
                addProperty("amount", i)
                addProperty("status", 0)
            })
        }
        val activity = open(1, "订单统计")
        awaitStatistic(activity)
        // Exactly 30 bills is a full page, which is what makes the next-page button appear.
        assertEquals(30, orderRows(activity).size)
        val more = activity.findViewById<Button>(R.id.chart_load_more)
        assertEquals(View.VISIBLE, more.visibility)

        more.performClick()
        // The second page brings only the one remaining bill, fewer than 30, so the button hides
        // again.
        backend.await { more.visibility == View.GONE }
        assertEquals(31, orderRows(activity).size)
        // No deadline was given, so that field is empty. The amount 28 prints as ￥28.00, and
        // status 0 shows as 进行中.
        assertEquals("SO-X28 | 客户28 |  | ￥28.00 | 进行中", orderRows(activity).last())
        // The next page starts at offset 30, the number of bills already shown.
        assertEquals("30", backend.server.requests().last { it.path == "/api/statistics/chart/orders" }.params["offset"])
    }

    @Test
    fun aChartTheAccountHasNotIsSaid() {
        backend.server.collection("statisticCharts").remove(2) // no purchase chart for this account
        val purchase = open(3, "采购统计")
        // With no matching chart in the account's list, the screen shows a message, adds no
        // fragment and never asks for the chart itself.
        backend.await { purchase.findViewById<View>(R.id.chart_message).visibility == View.VISIBLE }
        assertEquals("暂无该统计", text(purchase.window.decorView, R.id.chart_message))
        assertNull(purchase.supportFragmentManager.findFragmentById(R.id.chart_container))
        assertTrue(backend.server.requests().none { it.path == "/api/statistics/chart" })
    }

    @Test
    fun aFailedCallShowsTheServersMessage() {
        // not logged in: the stand-in's 401 message
        val anonymous = open(1, "订单统计", login = false)
        // The text is the server's own message, and the screen stays open instead of closing.
        backend.await { anonymous.findViewById<View>(R.id.chart_message).visibility == View.VISIBLE }
        assertEquals("登录已失效，请重新登录", text(anonymous.window.decorView, R.id.chart_message))
        assertFalse(anonymous.isFinishing)
    }
}

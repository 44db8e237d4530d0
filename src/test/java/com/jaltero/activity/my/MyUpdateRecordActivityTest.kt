/*
 * Tests MyUpdateRecordActivity against the Backend rule's server, starting from the records it
 * already holds and adding or changing some per test. openScreen logs in, opens the screen and
 * waits until the first process-records request has filled rows or the empty message shows. The
 * helpers lay the list out tall, read product names, simulate a drag and feed a scan result back
 * through ZXingActivity's result. Each test then compares the parameters the server logged with
 * the rows shown.
 */
package com.jaltero.activity.my

import com.jaltero.Screens
import com.jaltero.Screens.login
import com.jaltero.Screens.open
import com.jaltero.Screens.idle
import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.activity.ZXingActivity
import com.jaltero.newcorepro.R
import com.miguelcatalan.materialsearchview.MaterialSearchView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * IndexMyFragment's "报工记录" row opens MyUpdateRecordActivity: my work reports of the last
 * 30 days, 30 a page, narrowed by a search text or a scanned code.
 */
@RunWith(RobolectricTestRunner::class)
class MyUpdateRecordActivityTest {
    @get:Rule
    val backend = Backend()
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun openScreen(): MyUpdateRecordActivity {
        login(backend)
        val screen = open(host, Intent(host, MyUpdateRecordActivity::class.java), MyUpdateRecordActivity::class.java)
        // With && binding tighter than ||, loading ends either on a request plus a record row
        // beyond the header or on the empty message, so the helper also works when nothing
        // matches.
        backend.await { recordRequests().isNotEmpty() && screen.list().adapter!!.itemCount > 1 || emptyShown(screen) }
        return screen
    }

    /**
     * Filtering by path leaves out login and other calls, so the sizes count only list loads.
     */
    private fun recordRequests() = backend.server.requests().filter { it.path == "/api/production/my/process-records" }

    private fun MyUpdateRecordActivity.list() = findViewById<RecyclerView>(R.id.recyclerview)

    /**
     * The ?. handles an empty view not yet inflated. It counts as shown only with exactly 暂无报工记录
     * and a visible parent.
     */
    private fun emptyShown(screen: MyUpdateRecordActivity) =
            screen.findViewById<TextView>(R.id.text)?.let { it.text == "暂无报工记录" && (it.parent as View).visibility == View.VISIBLE } ?: false

    private fun scan(screen: MyUpdateRecordActivity, code: String) {
        // The request count taken before the scan makes the wait below end only on a new request.
        val asked = recordRequests().size
        screen.findViewById<View>(R.id.qr_scan).performClick()
        idle()
        // The scan button starts ZXingActivity for a result; Robolectric records that intent
        // instead of running the scanner.
        val scanIntent = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ZXingActivity::class.java.name, scanIntent.intent.component!!.className)
        // Hands the scanned text back with RESULT_OK in the content extra.
        shadowOf(screen).receiveResult(scanIntent.intent, Activity.RESULT_OK, Intent().putExtra("content", code))
        backend.await { recordRequests().size > asked && !isRefreshing(screen) }
    }

    private fun isRefreshing(screen: MyUpdateRecordActivity) =
            screen.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing

    /** Lays the list out tall enough to hold every row, so each row has its view. */
    private fun MyUpdateRecordActivity.layOut(): RecyclerView = list().also { Screens.rows(it, 480, 20000) }

    /** The product of each record row (the header row left out). */
    private fun MyUpdateRecordActivity.rowNames(): List<String> {
        val list = layOut()
        return (1 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.name_text).text.toString()
        }
    }

    /** A finger drags the list up, as at its end. */
    private fun MyUpdateRecordActivity.dragUp() {
        val list = layOut()
        // All events share one down time; the finger moves 500 pixels up, from y 800 to 300, and
        // then lifts, ending the gesture.
        val t = android.os.SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200f, 800f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200f, 300f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200f, 300f, 0))
        // Lets work posted by the gesture run before the caller checks requests.
        idle()
    }

    @Test
    fun listsTheLast30DaysWithQuantityAndQcState() {
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Dating the first record today at 08:15 makes its time show as 今天 08:15.
        backend.server.collection("myProcessRecords")[0].asJsonObject.addProperty("createTime", "$today 08:15:00")
        val screen = openScreen()
        assertEquals("报工记录", screen.supportActionBar!!.title)
        // Three records in the server's order; the first and third are the same product.
        assertEquals(listOf("A100  法兰盘", "B200  轴套", "A100  法兰盘"), screen.rowNames())

        val sent = recordRequests().single().params
        val day = SimpleDateFormat("yyyy-MM-dd")
        // 30 days back by the day field; start and end go as dates with no time part.
        val monthAgo = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -30) }.time
        assertEquals(mapOf("start" to day.format(monthAgo), "end" to today, "offset" to "0", "limit" to "30"), sent)

        val list = screen.list()
        val first = list.findViewHolderForAdapterPosition(1)!!.itemView
        // Attribute values are joined with " | ".
        assertEquals("304不锈钢 | DN50", first.findViewById<TextView>(R.id.attributes_text).text.toString())
        assertEquals("120", first.findViewById<TextView>(R.id.quantity_text).text.toString())
        assertEquals("件", first.findViewById<TextView>(R.id.unit_text).text.toString())
        assertEquals("今天 08:15", first.findViewById<TextView>(R.id.time_text).text.toString())
        // A record with QC done shows its yield, 98.5.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.rate_layout).visibility)
        assertEquals("98.5", first.findViewById<TextView>(R.id.rate_text).text.toString())
        // Position 2 awaits QC, so it shows the pending layout and hides the rate.
        val pending = list.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals(View.VISIBLE, pending.findViewById<View>(R.id.pending_qc_layout).visibility)
        assertEquals(View.GONE, pending.findViewById<View>(R.id.rate_layout).visibility)
    }

    @Test
    fun aSearchTextAndEachFormOfScannedCodeNarrowTheList() {
        val screen = openScreen()
        val searchView = screen.findViewById<MaterialSearchView>(R.id.search_view)
        searchView.showSearch()
        // With submit set to true, setQuery fires the search at once.
        searchView.setQuery("B200", true)
        backend.await { recordRequests().size == 2 && !isRefreshing(screen) }
        assertEquals("B200", recordRequests().last().params["search"])
        assertEquals(listOf("B200  轴套"), screen.rowNames())

        // "#!code", "code|serial" and "codeId|1|code|quantity" all search the product code
        for ((code, searched) in listOf("#!B200" to "B200", "A100|SN0001" to "A100", "QR1001|1|A100|5" to "A100")) {
            // Each scan must reduce the code to the product code and restart at offset 0, even
            // right after a search or another scan.
            scan(screen, code)
            assertEquals(searched, recordRequests().last().params["search"])
            assertEquals("0", recordRequests().last().params["offset"])
        }
        // The last scan searched A100, which matches records 1 and 3.
        assertEquals(listOf("A100  法兰盘", "A100  法兰盘"), screen.rowNames())
    }

    @Test
    fun aFullPageLoadsTheNextWhenDraggedAndNoMatchSaysSo() {
        val records = backend.server.collection("myProcessRecords")
        // 31 copies with new ids make 34 records: a full page of 30, then 4.
        for (i in 1..31) {
            // Reparsing the JSON text gives an independent object, so changing processingId leaves
            // records[0] untouched.
            val copy = JsonParser().parse(records[0].toString()).asJsonObject
            copy.addProperty("processingId", 9100 + i)
            records.add(copy)
        }
        val screen = openScreen()
        assertEquals(30, screen.rowNames().size)

        screen.dragUp()
        backend.await { recordRequests().size == 2 && !isRefreshing(screen) }
        // Dragging at the end of a full page asks for the next page from offset 30; the 4 left
        // make 34 rows.
        assertEquals("30", recordRequests().last().params["offset"])
        assertEquals(34, screen.rowNames().size)

        // a short page was the last: dragging again asks for nothing more
        screen.dragUp()
        // No wait is needed: dragUp has already run posted work, and the count stays at two.
        assertEquals(2, recordRequests().size)

        val searchView = screen.findViewById<MaterialSearchView>(R.id.search_view)
        searchView.showSearch()
        searchView.setQuery("Z999", true)
        // Z999 matches nothing, so the empty message shows and no row beyond the header remains.
        backend.await { recordRequests().size == 3 && emptyShown(screen) }
        assertEquals(emptyList<String>(), screen.rowNames())
    }
}

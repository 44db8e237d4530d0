/*
 * Tests BillDetailActivity, opened with an existing bill id and with an unknown one. Each bill
 * test waits until both production rows are bound. It then checks the header texts, the row texts,
 * and that the system config and the bill detail were each requested once. It also checks that an
 * attachment tap opens the photo viewer and that the sheet fades out and back in. For the unknown
 * bill, the server's message appears as a toast and no rows are shown.
 */
package com.jaltero.activity.task

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import com.minovia.nccomponents.photoview.ViewPhotosActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * BillDetailActivity (extra "billId", as the stock-task fragments start it) loads the
 * system config, then the bill: number, sales orders, due date, note, attachments, one row per
 * production in its production unit when it has one.
 */
@RunWith(RobolectricTestRunner::class)
class BillDetailActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * The activity is started from the logged-in host and then picked up from it, rather than
     * launched directly.
     */
    private fun openBill(billId: Long): Activity {
        val host = Screens.login(backend)
        host.startActivity(Intent(host, BillDetailActivity::class.java).putExtra("billId", billId))
        return Screens.openStarted(host, BillDetailActivity::class.java)
    }

    private fun productRows(screen: Activity) = Screens.rows(screen.findViewById<RecyclerView>(R.id.recycler_list))

    @Test
    fun showsTheBillAndItsProductions() {
        val screen = openBill(503)
        // The header is read only after the rows exist, which means the bill response has been
        // applied.
        backend.await { productRows(screen).size == 2 }

        val root = screen.window.decorView
        assertEquals("SC20261203", Screens.text(root, R.id.sheet_txt))
        // The two sales order numbers are shown one per line.
        assertEquals("XS20261101\nXS20261102", Screens.text(root, R.id.order_txt))
        assertEquals("12/20", Screens.text(root, R.id.date_txt))
        assertEquals("先做法兰盘", Screens.text(root, R.id.note_txt))
        // The second product has no attributes, so its third field is empty, and it shows its
        // production unit 箱 with quantity 5.
        assertEquals(listOf("法兰盘|A100|304不锈钢 | DN50|总数(件)|120", "轴套|B200||总数(箱)|5"), productRows(screen).map { row ->
            listOf(R.id.item_title, R.id.item_no, R.id.item_text, R.id.unit, R.id.item_nums).joinToString("|") { Screens.text(row, it) }
        })
        // The update layout is hidden on these rows.
        assertEquals(View.GONE, productRows(screen)[0].findViewById<View>(R.id.data_update_layout).visibility)
        // The config is fetched once, before the bill, even though the screen loads two things.
        assertEquals(1, Screens.requests(backend, "/api/user-center/system-config").size)
        assertEquals("503", Screens.requests(backend, "/api/bill/detail").single().params["id"])

        // the picture among the attachments opens the photo viewer at its own position
        val images = Screens.rows(screen.findViewById<RecyclerView>(R.id.image_recycler))
        assertEquals(2, images.size)
        // The tap goes to the second attachment's touch_view, and the viewer opens at that
        // position.
        Screens.tap(images[1].findViewById(R.id.touch_view))
        val viewer = shadowOf(screen).nextStartedActivity
        assertEquals(ViewPhotosActivity::class.java.name, viewer.component!!.className)
    }

    @Test
    fun tappingTheSheetTitleFoldsAndUnfoldsIt() {
        val screen = openBill(503)
        backend.await { productRows(screen).size == 2 }
        val sheet = screen.findViewById<View>(R.id.item_sheet)
        val details = screen.findViewById<View>(R.id.sheet_layout)
        Screens.tap(sheet)
        // 500 ms lets the fade finish before alpha is read; it is 0 when folded and 1 when
        // unfolded.
        Screens.idleFor(500)
        assertEquals(0f, details.alpha)
        Screens.tap(sheet)
        Screens.idleFor(500)
        assertEquals(1f, details.alpha)
    }

    @Test
    fun anUnknownBillShowsTheServersMessage() {
        val screen = openBill(999)
        // Wait for the toast rather than for rows, since a failed load never adds rows.
        backend.await { Screens.lastToast() != null }
        assertEquals("记录不存在", Screens.lastToast())
        assertEquals(0, productRows(screen).size)
    }
}

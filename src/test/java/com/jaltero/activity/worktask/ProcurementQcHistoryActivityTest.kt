/*
 * Robolectric tests drive the procurement QC history screen against the server that the Backend
 * rule provides. Each test opens the screen through openScreen, which logs in, starts it with
 * recordId 1001 and unit "个", and waits until the list has rows. The tests then read the rows
 * through rows and check the recorded requests, the intents each tap starts and the result code
 * left when the screen closes. The three cases are the loaded rows and their detail taps, deleting
 * the row not yet received, and cancelling a delete.
 */
package com.jaltero.activity.worktask

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.activity.CommonTextActivity
import com.jaltero.activity.CommonTextListActivity
import com.jaltero.activity.customer.ShowAttachInfoActivity
import com.jaltero.bean.AttachInfo
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * "检验历史" in the procurement QC opens ProcurementQcHistoryActivity (recordId,
 * unit): each inspection of the line, 30 a page; one whose goods were not yet received can be
 * deleted, and the QC screen then reloads.
 */
@RunWith(RobolectricTestRunner::class)
class ProcurementQcHistoryActivityTest {
    /**
     * The rule gives each test its own server and request log, which Screens.requests and
     * backend.await read.
     */
    @get:Rule
    val backend = Backend()
    /**
     * A bare activity, built and set up per test instance, is the caller that starts the screen
     * and so receives its result.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * The steps run in order: log in, start the screen, then block in backend.await until rows
     * exist, so callers always see the first page already bound.
     */
    private fun openScreen(): ProcurementQcHistoryActivity {
        Screens.login(backend)
        // as ProcurementQcDetailActivity.onHistoryClick builds it
        val intent = Intent(host, ProcurementQcHistoryActivity::class.java).putExtra("recordId", 1001L).putExtra("unit", "个")
        val screen = Screens.open(host, intent, ProcurementQcHistoryActivity::class.java)
        backend.await { rows(screen).isNotEmpty() }
        return screen
    }

    /**
     * The rows are the bound item views of the screen's R.id.recyclerview, as Screens.rows
     * collects them.
     */
    private fun rows(screen: Activity) = Screens.rows(screen.findViewById<RecyclerView>(R.id.recyclerview))

    @Test
    fun showsEachInspectionAndItsDetails() {
        val screen = openScreen()
        // single() also proves the screen asked for history exactly once; the params give recordId
        // 1001 as "1001", offset 0 and a page size of 30.
        val history = Screens.requests(backend, "/api/procurement/qc/history").single().params
        assertEquals(mapOf("id" to "1001", "offset" to "0", "limit" to "30"), history)
        // the precision comes from the system config, asked first
        assertEquals(1, Screens.requests(backend, "/api/user-center/system-config").size)

        // The history holds two inspections: an update first and a return second.
        val (update, returned) = rows(screen)
        assertEquals(listOf("陈静", "2026-12-02 09:00", "60", "更新(个)"),
                listOf(R.id.item_title, R.id.item_date, R.id.item_qualified_text, R.id.unit).map { Screens.text(update, it) })
        // The update row hides its unqualified, comment and images sections, while the return row
        // fills all three.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), listOf(R.id.item_unqualified, R.id.item_comment, R.id.item_images).map { update.findViewById<View>(it).visibility })
        // The unqualified items show joined, each followed by ";", and the images show as a count,
        // here "1张".
        assertEquals(listOf("刘洋", "5", "退货(个)", "外观;尺寸;", "划痕", "1张"),
                listOf(R.id.item_title, R.id.item_qualified_text, R.id.unit, R.id.item_unqualified_text, R.id.item_comment_text, R.id.item_images_text).map { Screens.text(returned, it) })

        // nextStartedActivity takes the started intents in order, so each tap is checked against
        // the intent it started just before.
        Screens.tap(returned.findViewById(R.id.item_unqualified))
        val failed = shadowOf(screen).nextStartedActivity
        assertEquals(CommonTextListActivity::class.java.name, failed.component!!.className)
        // The row shows "外观;尺寸;", but the list screen receives the two items separately, without
        // the separators.
        assertEquals(listOf("外观", "尺寸"), failed.getStringArrayListExtra("textList"))
        Screens.tap(returned.findViewById(R.id.item_comment))
        val comment = shadowOf(screen).nextStartedActivity
        assertEquals(CommonTextActivity::class.java.name, comment.component!!.className)
        assertEquals("划痕", comment.getStringExtra("text"))
        Screens.tap(returned.findViewById(R.id.item_images))
        val images = shadowOf(screen).nextStartedActivity
        assertEquals(ShowAttachInfoActivity::class.java.name, images.component!!.className)
        assertEquals("划痕.png", images.getParcelableArrayListExtra<AttachInfo>("attachFiles")!![0].name)
    }

    @Test
    fun onlyAnInspectionNotYetReceivedCanBeDeleted() {
        val screen = openScreen()
        // The first row's goods were received and the second's were not, so only the second offers
        // delete.
        val (received, pending) = rows(screen)
        assertEquals(View.GONE, received.findViewById<View>(R.id.item_delete).visibility)
        assertEquals(View.VISIBLE, pending.findViewById<View>(R.id.item_delete).visibility)

        // Delete asks first; only the positive button sends the request, and waiting for one row
        // left also waits for the reload.
        Screens.tap(pending.findViewById(R.id.item_delete))
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        backend.await { rows(screen).size == 1 }

        // The DELETE uses the same path as the history load, so last() picks it out; 502 is the id
        // of the pending inspection.
        val delete = Screens.requests(backend, "/api/procurement/qc/history").last()
        assertEquals("DELETE", delete.method)
        assertEquals("502", delete.params["id"])
        assertEquals("陈静", Screens.text(rows(screen)[0], R.id.item_title))

        // leaving tells the QC screen to reload
        screen.onBackPressed()
        // Screens.result gives the result code and data as a pair; a delete makes leaving return
        // RESULT_OK.
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
    }

    @Test
    fun leavingWithoutADeleteChangesNothing() {
        val screen = openScreen()
        Screens.tap(rows(screen)[1].findViewById(R.id.item_delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Idling runs any queued main-thread work, so a stray request or reload would have taken
        // effect before the rows are counted.
        Screens.idle()
        assertEquals(2, rows(screen).size)
        screen.onBackPressed()
        // With nothing deleted, the screen leaves RESULT_CANCELED, so the QC screen has no reason
        // to reload.
        assertEquals(Activity.RESULT_CANCELED, Screens.result(screen).first)
    }
}

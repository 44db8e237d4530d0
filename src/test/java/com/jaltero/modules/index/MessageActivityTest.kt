/*
 * Tests the message list screen under Robolectric against the Backend rule. Each test starts from
 * list(), which logs in, opens MessageActivity and waits for four messages to show. Tests then act
 * through Screens helpers and check two things: the rows on screen, and the requests the backend
 * logged, such as the id sent to the read endpoint or a DELETE on messages. One click on the "all"
 * menu item enters selection mode, and a second click opens the bottom sheet of bulk actions, so
 * the order of these clicks matters.
 */
package com.jaltero.modules.index

import android.app.Application
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.support.design.widget.BottomSheetDialog

/** The message list, marking read, deleting, and a message's jump to its document. */
@RunWith(RobolectricTestRunner::class)
class MessageActivityTest {
    @get:Rule
    val backend = Backend()
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Returns both the activity and its list. Waiting for exactly four rows keeps the later
     * index-based taps, such as rows[0] and rows[3], from landing on a list that is still loading.
     */
    private fun list(): Pair<MessageActivity, RecyclerView> {
        val caller = Screens.login(backend)
        val screen = Screens.open(caller, MessageActivity.newIntent(caller), MessageActivity::class.java)
        // firstList finds the RecyclerView inside the refresh container, and the !! stops the test
        // at once if there is none.
        val list = Screens.firstList(screen.findViewById(R.id.refreshRecyclerView))!!
        backend.await { Screens.rows(list).size == 4 }
        return screen to list
    }

    /**
     * Reads each row's nameTv in display order, so a title check also pins the order of the list.
     */
    private fun titles(list: RecyclerView) = Screens.rows(list).map { it.findViewById<TextView>(R.id.nameTv).text.toString() }

    /** Which rows show the read icon. */
    private fun read(list: RecyclerView) = Screens.rows(list)
            .map { shadowOf(it.findViewById<ImageView>(R.id.msgIcon).drawable).createdFromResId == R.mipmap.ic_message_read }

    @Test
    fun selectedMessagesAreMarkedRead() {
        val (screen, list) = list()
        assertEquals(listOf("订单待审核", "检验任务", "生产任务", "系统通知"), titles(list))
        // Only the first two messages start unread, so reading row 0 changes just the first entry:
        // [false, false, true, true] becomes [true, false, true, true].
        assertEquals(listOf(false, false, true, true), read(list))
        assertEquals("系统消息", screen.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).title)

        // The first click on this menu item enters selection mode, in which the read button stays
        // disabled until a row is picked.
        shadowOf(screen).clickMenuItem(R.id.all)
        assertFalse(screen.findViewById<View>(R.id.readBtn).isEnabled)
        Screens.tap(Screens.rows(list)[0])
        // In selection mode a tap selects the row instead of opening it, and the action bar title
        // counts the selection.
        assertEquals("已选1条", screen.supportActionBar!!.title)
        Screens.tap(screen.findViewById(R.id.readBtn))
        backend.await { Screens.requests(backend, "/api/message/read").isNotEmpty() }
        // The selected row's id goes as the id parameter, and single() also fails if a second read
        // request was sent.
        assertEquals("1", Screens.requests(backend, "/api/message/read").single().params["id"])
        backend.await { read(list)[0] }
        assertEquals(listOf(true, false, true, true), read(list))
        // Once the read completes, the actionView strip is hidden.
        backend.await { screen.findViewById<View>(R.id.actionView).visibility == View.GONE }
    }

    @Test
    fun theBottomSheetReadsOrDeletesThemAll() {
        val (screen, list) = list()
        shadowOf(screen).clickMenuItem(R.id.all)
        // A second click of the same item, made while already in selection mode, opens the bottom
        // sheet instead.
        shadowOf(screen).clickMenuItem(R.id.all)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        Screens.tap(sheet.findViewById<View>(R.id.readAllBtn)!!)
        backend.await { read(list).all { it } }
        // Read-all sends the read request with no id parameter, unlike the read of one selected
        // row.
        assertEquals(null, Screens.requests(backend, "/api/message/read").single().params["id"])

        shadowOf(screen).clickMenuItem(R.id.all)
        shadowOf(screen).clickMenuItem(R.id.all)
        Screens.tap((ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.deleteAllBtn)!!)
        // nothing goes before the user confirms
        val confirm = ShadowDialog.getLatestDialog() as com.jaltero.widgets.ClearMessageDialog
        assertTrue(Screens.texts(confirm.window!!.decorView).contains("确定清空所有消息吗？"))
        assertTrue(Screens.requests(backend, "/api/message/messages").none { it.method == "DELETE" })
        Screens.tap(confirm.findViewById<View>(R.id.confirm))
        // The list empties only after the confirm button is tapped.
        backend.await { Screens.rows(list).isEmpty() }
    }

    @Test
    fun aMessageOpensReadAndJumpsToItsDocument() {
        val (screen, list) = list()
        // Outside selection mode a tap opens MessageDetailActivity, and opening it is what sends
        // the read request for message 1.
        Screens.tap(Screens.rows(list)[0])
        val detail = Screens.openStarted(screen, MessageDetailActivity::class.java)
        assertEquals("订单 SO-0001 待您审核", Screens.text(detail.window.decorView, R.id.messageContentTv))
        backend.await { Screens.requests(backend, "/api/message/read").isNotEmpty() }
        assertEquals("1", Screens.requests(backend, "/api/message/read").single().params["id"])
        // an order message has no jump; a QC task message opens its task
        assertEquals(View.GONE, detail.findViewById<View>(R.id.goBtn).visibility)

        Screens.tap(Screens.rows(list)[1])
        val qc = Screens.openStarted(screen, MessageDetailActivity::class.java)
        assertEquals(View.VISIBLE, qc.findViewById<View>(R.id.goBtn).visibility)
        Screens.tap(qc.findViewById(R.id.goBtn))
        // goBtn starts the task screen, so the test reads it from the application's shadow and
        // compares only the simple class name.
        val task = shadowOf(app).nextStartedActivity
        assertEquals("ProcedureQcDetailActivity", task.component!!.className.substringAfterLast('.'))
    }

    @Test
    fun deletingFromTheDetailClosesIt() {
        val (screen, list) = list()
        Screens.tap(Screens.rows(list)[3])
        val detail = Screens.openStarted(screen, MessageDetailActivity::class.java)
        // The detail's confirm menu item comes from the procedure module's R and asks before
        // deleting.
        shadowOf(detail).clickMenuItem(com.jaltero.procedure.R.id.confirm)
        val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // After the positive button the detail finishes, shows a toast, and the single DELETE
        // carries the fourth message's id.
        backend.await { detail.isFinishing }
        assertEquals("删除成功", lastToast())
        assertEquals("4", Screens.requests(backend, "/api/message/messages").single { it.method == "DELETE" }.params["id"])
    }
}

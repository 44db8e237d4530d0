/*
 * Exercises the order comment screens. comments() opens OrderCommentActivity with two parcelled
 * comments, order id 7001 and type 1, and optionally the simple flag. addComment() opens
 * OrderAddCommentActivity directly with any type and id. The tests check how rows render and
 * whether the add menu item is visible. They also check which endpoint a save posts to for each
 * type, and that a successful save finishes both screens with RESULT_OK so the order detail shows
 * the new comment.
 */
package com.jaltero.activity.order

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import com.jaltero.Screens.open
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.requests
import com.jaltero.Screens.returnResult
import com.jaltero.Screens.rows
import com.jaltero.Screens.text
import com.jaltero.bean.OrderComment
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenu

/**
 * An order's comments, opened as the order detail opens them (the comments,
 * the order id, type 1), and a new comment sent from OrderAddCommentActivity.
 */
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
@RunWith(RobolectricTestRunner::class)
class OrderCommentTest {
    @get:Rule
    val backend = Backend()

    private val caller by lazy { Screens.login(backend) }

    private fun comments(simple: Boolean = false): OrderCommentActivity {
        val intent = Intent(caller, OrderCommentActivity::class.java)
        // The second comment has a null time, which the list is expected to show as an empty
        // string.
        intent.putParcelableArrayListExtra("orderComment", arrayListOf(
                OrderComment("请尽快发货", "王磊", "华东贸易有限公司", "2026-12-01 09:30:00"),
                OrderComment("包装加固", "李娜", "示例工厂", null)))
        intent.putExtra("orderId", 7001L)
        intent.putExtra("type", 1)
        // The simple extra is added only when requested, so the default case leaves it absent
        // rather than false.
        if (simple) intent.putExtra("simple", true)
        return open(caller, intent, OrderCommentActivity::class.java)
    }

    private fun addComment(type: Int, orderId: Long): OrderAddCommentActivity {
        val intent = Intent(caller, OrderAddCommentActivity::class.java)
        intent.putExtra("orderId", orderId)
        intent.putExtra("type", type)
        return open(caller, intent, OrderAddCommentActivity::class.java)
    }

    @Test
    fun readsTheCommentsAndAddsOne() {
        val screen = comments()
        // Each row is reduced to the customer line (name and company joined by a space), the time
        // and the comment text. The full timestamp is expected shown without year or seconds.
        val shown = rows(screen.findViewById<RecyclerView>(R.id.recycler_view)).map {
            listOf(text(it, R.id.item_customer), text(it, R.id.item_time), text(it, R.id.item_comment))
        }
        assertEquals(listOf(listOf("王磊 华东贸易有限公司", "12-01 09:30", "请尽快发货"),
                listOf("李娜 示例工厂", "", "包装加固")), shown)
        // Showing the list must not post anything to the save endpoint.
        assertTrue(requests(backend, "/api/order/comment/modify").isEmpty())

        shadowOf(screen).clickMenuItem(R.id.add)
        // Takes the activity that the add menu click started and drives it directly.
        val add = openStarted(screen, OrderAddCommentActivity::class.java)
        add.mCommentEdit.setText("周五前交货")
        shadowOf(add).clickMenuItem(R.id.finish)
        // Polls until the save response has finished the add screen.
        backend.await { add.isFinishing }

        assertEquals("备注已保存", lastToast())
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        val sent = requests(backend, "/api/order/comment/modify").single()
        // Type 1 goes to the order endpoint, with the id sent as the string form of the long.
        assertEquals(mapOf("id" to "7001", "comment" to "周五前交货"), sent.params)

        // The comment list closes with RESULT_OK so that the detail reloads; it shows the new comment.
        returnResult(screen, add)
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The detail is loaded fresh from the backend, so the comment is read back from server
        // state.
        val detail = Screens.orderDetail(backend, caller, 7001)
        assertEquals("周五前交货", text(detail.window.decorView, R.id.comment))
    }

    @Test
    fun aSimpleViewOffersNoAdd() {
        val screen = comments(simple = true)
        val menu = RoboMenu(screen)
        // The menu is built by calling onCreateOptionsMenu on a RoboMenu, so the add item's
        // visibility can be inspected.
        screen.onCreateOptionsMenu(menu)
        assertFalse(menu.findItem(R.id.add).isVisible)
    }

    @Test
    fun anEmptyCommentIsNotSentAndAPurchaseCommentGoesToThePurchase() {
        val empty = addComment(1, 7001)
        shadowOf(empty).clickMenuItem(R.id.finish)
        // No request is expected here, so running pending main-thread work is enough for the
        // validation toast to appear.
        idle()
        assertEquals("请输入备注内容", lastToast())
        assertFalse(empty.isFinishing)

        // Type 2 sends the comment to the purchase endpoint under id 301, and nothing goes to the
        // order endpoint.
        val purchase = addComment(2, 301)
        purchase.mCommentEdit.setText("到货后通知")
        shadowOf(purchase).clickMenuItem(R.id.finish)
        backend.await { purchase.isFinishing }
        assertEquals(mapOf("id" to "301", "comment" to "到货后通知"), requests(backend, "/api/purchase/comment").single().params)
        assertTrue(requests(backend, "/api/order/comment/modify").isEmpty())
    }

    @Test
    fun aFailedSaveShowsTheServerMessageAndStays() {
        // The backend rejects id 9999. The test waits for the server's message as a toast, and the
        // screen stays open.
        val screen = addComment(1, 9999)
        screen.mCommentEdit.setText("备注")
        shadowOf(screen).clickMenuItem(R.id.finish)
        backend.await { lastToast() == "记录不存在" }
        assertFalse(screen.isFinishing)
    }
}

/*
 * Checks EditTagActivity and AddTagActivity for production order 501 under the Backend rule.
 * openTags launches the tag list with two existing tags. An added name is sent through
 * AddTagActivity, whose RESULT_OK is handed back to the tag screen, and that screen then also
 * finishes with RESULT_OK. A long press plus confirmation deletes a tag and reloads the order's
 * detail to refresh the list. AddTagActivity filters and trims the name before any request, and
 * when opened with a third argument it returns the name without calling the server.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.Tag
import com.jaltero.newcorepro.R
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The tags of a production order, opened from its detail's tag area. */
@RunWith(RobolectricTestRunner::class)
class ProductionOrderTagsTest {
    @get:Rule
    val backend = Backend()

    private fun openTags(host: Activity): EditTagActivity {
        // as ProductionOrderDetailActivity's tag area builds it, with the bill's tags
        val tags = arrayListOf(Tag(61, "加急"), Tag(62, "样品"))
        // The two tags have ids 61 and 62; the delete test expects 61 to be sent for 加急.
        return Screens.open(host, EditTagActivity.newIntent(host, tags, 501L), EditTagActivity::class.java)
    }

    /**
     * Lays the rows out through Screens.rows first, so the titles can be read from
     * tvProcedureName.
     */
    private fun tagNames(screen: Activity) =
            Screens.titles(screen.findViewById<RecyclerView>(R.id.recyclerView).also { Screens.rows(it) }, R.id.tvProcedureName)

    @Test
    fun aNewTagIsAddedToTheOrderAndTheDetailIsToldToReload() {
        val host = Screens.login(backend)
        val tags = openTags(host)
        assertEquals(listOf("加急", "样品"), tagNames(tags))

        shadowOf(tags).clickMenuItem(R.id.addTag)
        val add = Screens.openStarted(tags, AddTagActivity::class.java)
        add.findViewById<EditText>(R.id.etTag).setText("返工")
        shadowOf(add).clickMenuItem(R.id.addTag)
        backend.await { add.isFinishing }

        assertEquals(Activity.RESULT_OK, Screens.result(add).first)
        val call = Screens.requests(backend, "/api/tags/bill").single()
        // The add request sends the bill id, type "6", and the new name inside a JSON array of
        // names.
        assertEquals(mapOf("billId" to "501", "type" to "6", "tags" to "[\"返工\"]"), call.params)
        // the tag screen closes with RESULT_OK too, so the detail reloads the order: it carries the new tag
        Screens.returnResult(tags, add)
        // Handing AddTagActivity's result back makes the tag screen finish with RESULT_OK as well.
        assertEquals(Activity.RESULT_OK, Screens.result(tags).first)
        val detail = backend.answersAfterTheFirstFrame {
            Screens.open(host, ProductionOrderDetailActivity.newInstance(host, 501L, "SC20261201", 1, 1), ProductionOrderDetailActivity::class.java)
        }
        backend.settle()
        val flow = detail.findViewById<TagFlowLayout>(R.id.tagsFlow)
        // The detail's flow layout lists the chips in order, with the added tag last.
        assertEquals(listOf("加急", "样品", "返工"), (0 until flow.childCount).map { (flow.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun aLongPressDeletesTheTagAndTheOrderIsLoadedAgain() {
        val host = Screens.login(backend)
        val tags = openTags(host)
        // Screens.rows with a view id gives pairs of name and row, and the row for 加急 is picked by
        // its name.
        val row = Screens.rows(tags.findViewById(R.id.recyclerView), R.id.tvProcedureName).first { it.first == "加急" }.second

        assertTrue(row.performLongClick())
        val dialog = Screens.latestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the delete is confirmed, a detail request for the bill follows, and the test waits
        // until it has been made.
        backend.await { Screens.requests(backend, "/api/production/bill/detail").isNotEmpty() }

        val delete = Screens.requests(backend, "/api/tags/bill/delete").single()
        // The delete sends tag ids instead of names, here "[61]" for 加急.
        assertEquals(mapOf("billId" to "501", "type" to "6", "tags" to "[61]"), delete.params)
        assertEquals("501", Screens.requests(backend, "/api/production/bill/detail").single().params["id"])
        // the list now shows the order's tags as reloaded: the deleted one is gone
        backend.settle()
        // After the reload the list shows only 样品, and the tag screen stays open.
        assertEquals(listOf("样品"), tagNames(tags))
        assertFalse(tags.isFinishing)
    }

    @Test
    fun aTagNameLosesForbiddenCharactersIsCutAtTenAndMustNotBeBlank() {
        val host = Screens.login(backend)
        val add = Screens.open(host, AddTagActivity.newIntent(host, 501L), AddTagActivity::class.java)
        val name = add.findViewById<EditText>(R.id.etTag)

        // The / : * ? characters are dropped from the field as the text is set.
        name.setText("a/b:c*d?e")
        assertEquals("abcde", name.text.toString())
        // Twelve characters are cut to the first ten, and a toast reports the overflow.
        name.setText("一二三四五六七八九十壹贰")
        assertEquals("一二三四五六七八九十", name.text.toString())
        assertEquals("超出指定长度", Screens.lastToast())

        // A name made only of spaces counts as blank: it shows a toast, the screen stays open, and
        // no request is sent.
        name.setText("  ")
        shadowOf(add).clickMenuItem(R.id.addTag)
        Screens.idle()
        assertEquals("请输入标签名", Screens.lastToast())
        assertFalse(add.isFinishing)
        assertTrue(Screens.requests(backend, "/api/tags/bill").isEmpty())
    }

    @Test
    fun aRefusedTagLeavesTheScreenOpenWithTheServersMessage() {
        // not signed in: the stand-in refuses the call
        val host = org.robolectric.Robolectric.buildActivity(android.support.v7.app.AppCompatActivity::class.java).setup().get()
        val add = Screens.open(host, AddTagActivity.newIntent(host, 501L), AddTagActivity::class.java)
        add.findViewById<EditText>(R.id.etTag).setText("返工")
        shadowOf(add).clickMenuItem(R.id.addTag)
        backend.await { Screens.lastToast() != null }

        // The server's refusal reaches the user as a toast, and the screen does not finish.
        assertEquals("登录已失效，请重新登录", Screens.lastToast())
        assertFalse(add.isFinishing)
    }

    @Test
    fun fromAnotherScreenTheNameGoesBackWithoutACall() {
        val host = Screens.login(backend)
        // With a third argument of 1, the screen returns the name in the "tag" extra with
        // RESULT_OK and sends no request.
        val add = Screens.open(host, AddTagActivity.newIntent(host, 501L, 1), AddTagActivity::class.java)
        add.findViewById<EditText>(R.id.etTag).setText("返工")
        shadowOf(add).clickMenuItem(R.id.addTag)

        val (code, data) = Screens.result(add)
        assertEquals(Activity.RESULT_OK, code)
        assertEquals("返工", data!!.getStringExtra("tag"))
        assertTrue(Screens.requests(backend, "/api/tags/bill").isEmpty())
    }
}

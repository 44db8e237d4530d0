/*
 * Exercises ReturnMaterialActivity and its ConsumeMaterial4PrActivity variant for finished order
 * 501, opened with from = 1. open picks the matching newIntent by class and waits for the loading
 * view. rows, row and shown read the material list: shown renders each row as an optional tick
 * mark, the trimmed name and the quantity box text. sure idles before tapping the confirm button,
 * and lastBody parses the newest request body sent to a path. The tests cover a partial return
 * with quantity limits and the follow-up dialog, returning everything, the nothing-ticked and
 * empty cases, and consuming all remainders, then reading the usage history.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import com.jaltero.widgets.RefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A finished production order's remaining materials, returned or consumed. */
@RunWith(RobolectricTestRunner::class)
class ReturnMaterialActivityTest {
    @get:Rule
    val backend = Backend()

    // as CheckOrderFinish / the order detail build them: the order, from = 1 (finishing it)
    private fun <T : ReturnMaterialActivity> open(type: Class<T>, orderId: Long): T {
        val host = Screens.login(backend)
        // Only ConsumeMaterial4PrActivity gets its own newIntent; any other class receives
        // ReturnMaterialActivity's intent, opened as the requested type.
        val intent = if (type == ConsumeMaterial4PrActivity::class.java) ConsumeMaterial4PrActivity.newIntent(host, orderId, 1)
        else ReturnMaterialActivity.newIntent(host, orderId, 1)
        val screen = Screens.open(host, intent, type)
        backend.await { screen.findViewById<View>(R.id.loadingView).visibility == View.GONE }
        return screen
    }

    private fun rows(screen: Activity): List<View> = Screens.rows(Screens.firstList(screen.findViewById<RefreshRecyclerView>(R.id.rlyMaterialList))!!)

    /**
     * Names are trimmed before comparing, and first throws if no row matches.
     */
    private fun row(screen: Activity, name: String) = rows(screen).first { Screens.text(it, R.id.tvName).trim() == name }

    private fun shown(screen: Activity) = rows(screen).map { r ->
        val tick = r.findViewById<CheckBox>(R.id.checkBox)?.let { if (it.isChecked) "[x] " else "[ ] " } ?: ""
        tick + Screens.text(r, R.id.tvName).trim() + (r.findViewById<EditText>(R.id.etQuantity)?.let { " " + it.text } ?: "")
    }

    private fun sure(screen: Activity) {
        Screens.idleFor(600)
        Screens.tap(screen.findViewById(R.id.btnSure))
    }

    /**
     * Reads only the newest request to path, so earlier calls to the same path are ignored.
     */
    private fun lastBody(path: String) = Screens.body(Screens.requests(backend, path).last())

    @Test
    fun theRemainingMaterialsAreReturnedWithinWhatRemains() {
        val screen = open(ReturnMaterialActivity::class.java, 501L)
        assertEquals("501", Screens.requests(backend, "/api/production/bill/plan-materials").single().params["workOrderId"])
        // a procedure without materials is left out
        assertEquals(listOf("按单料", "[ ] 车削", "[ ] M-01 圆钢 12.5", "[ ] M-02 螺栓 20", "调拨料", "[ ] 钻孔", "[ ] M-03 切削液 3"), shown(screen))
        // Nothing is ticked on load, so the confirm button starts disabled.
        assertFalse(screen.findViewById<View>(R.id.btnSure).isEnabled)

        // ticking 车削 ticks its materials; none of 钻孔
        Screens.tap(row(screen, "车削"))
        // The filter keeps rows with a tick mark and drops the 钻孔 row itself. This leaves 车削 with
        // both of its materials ticked and M-03 untouched.
        assertEquals(listOf("[x] 车削", "[x] M-01 圆钢 12.5", "[x] M-02 螺栓 20", "[ ] M-03 切削液 3"), shown(screen).filter { it.startsWith("[") && !it.contains("钻孔") })
        assertTrue(screen.findViewById<View>(R.id.btnSure).isEnabled)
        // Ticking one procedure does not tick select-all while another procedure stays unticked.
        assertFalse(screen.findViewById<CheckBox>(R.id.cbSelectedAll).isChecked)

        // a quantity of 0 is refused; more than remains is cut to what remains
        val bolts = row(screen, "M-02 螺栓").findViewById<EditText>(R.id.etQuantity)
        // A 0 is refused before sending: the toast appears and no return-material request is
        // recorded.
        bolts.setText("0")
        sure(screen)
        assertEquals("物料数量不能为0", Screens.lastToast())
        assertTrue(Screens.requests(backend, "/api/production/bill/return-material").isEmpty())
        // Typing 50 for bolts with 20 remaining is clamped in the box itself, before any confirm.
        bolts.setText("50")
        assertEquals("20", bolts.text.toString())
        // 8 is a valid partial return of the 20 bolts and leaves 12, which the reloaded list shows
        // afterwards.
        bolts.setText("8")
        sure(screen)
        backend.await { Screens.lastToast() == "还料成功" }
        val sent = lastBody("/api/production/bill/return-material")
        assertEquals("501", Screens.requests(backend, "/api/production/bill/return-material").last().params["workOrderId"])
        // Each byOrder entry is rendered as itemId, procedureId, warehouseId and quantity. M-01
        // goes out at its full 12.5 and M-02 at the entered 8, both under procedure 31 and
        // warehouse 41.
        assertEquals(listOf("M-01 31 41 12.5", "M-02 31 41 8.0"), sent.getAsJsonArray("byOrder").map { it.asJsonObject }
                .map { "${it["itemId"].asString} ${it["procedureId"].asLong} ${it["warehouseId"].asLong} ${it["quantity"].asDouble}" })
        // Nothing in the 调拨料 section was ticked, so allocate is an empty array.
        assertEquals(0, sent.getAsJsonArray("allocate").size())

        // materials remain after the return: what is not returned stays in use, unless the user stops here
        backend.await { org.robolectric.shadows.ShadowDialog.getLatestDialog() != null }
        assertEquals(2, Screens.requests(backend, "/api/production/bill/plan-materials").size)
        // the reloaded list offers what is left: the bolts not returned and the cutting fluid
        assertEquals(listOf("按单料", "[ ] 车削", "[ ] M-02 螺栓 12", "调拨料", "[ ] 钻孔", "[ ] M-03 切削液 3"), shown(screen))
        val alert = Screens.latestDialog() as AlertDialog
        assertTrue(alert.isShowing)
        // The negative button stops here: the screen finishes without returning the rest.
        Screens.tap(alert.getButton(AlertDialog.BUTTON_NEGATIVE))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun returningAllThatIsLeftEndsTheScreenWithTheOrder() {
        val screen = open(ReturnMaterialActivity::class.java, 501L)
        // Tapping the select-all label ticks every row, which enables confirm.
        Screens.tap(screen.findViewById(R.id.tvSelectedAll))
        assertTrue(screen.findViewById<View>(R.id.btnSure).isEnabled)
        sure(screen)
        backend.await { screen.isFinishing }
        assertEquals("还料成功", Screens.lastToast())
        // nothing is left to return, so the order can be finished
        val (code, data) = Screens.result(screen)
        // With nothing left, the screen finishes with RESULT_OK and hands back the order id under
        // orderId, here 501.
        assertEquals(Activity.RESULT_OK, code)
        assertEquals(501L, data!!.getLongExtra("orderId", 0))
    }

    @Test
    fun nothingTickedIsRefusedAndAnOrderWithoutRemaindersSaysSo() {
        val screen = open(ReturnMaterialActivity::class.java, 501L)
        // The button is forced on so that the empty-selection check in the confirm handler is
        // reached, since nothing is ticked.
        screen.findViewById<View>(R.id.btnSure).isEnabled = true
        sure(screen)
        assertEquals("物料不能为空", Screens.lastToast())

        // Order 502 has no remainders: the empty layout shows and the screen stays open rather
        // than finishing.
        val empty = open(ReturnMaterialActivity::class.java, 502L)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.llEmptyLayout).visibility)
        assertFalse(empty.isFinishing)
    }

    @Test
    fun allRemainingMaterialsAreConsumed() {
        val screen = open(ConsumeMaterial4PrActivity::class.java, 501L)
        assertEquals("消耗物料", screen.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).title)
        // The consume variant has its own title and hides the rlTypeLayout that the return screen
        // shows.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rlTypeLayout).visibility)
        // Each row shows its consumable remainder with its unit, here 12.5 kg of M-01.
        assertEquals("可耗 12.5kg", Screens.text(row(screen, "M-01 圆钢"), R.id.tvRemain))

        // the box itself, as the label above
        Screens.tap(screen.findViewById(R.id.cbSelectedAll))
        // Tapping the checkbox itself, not only its label, also selects everything.
        assertTrue(screen.findViewById<CheckBox>(R.id.cbSelectedAll).isChecked)
        assertTrue(screen.findViewById<View>(R.id.btnSure).isEnabled)
        sure(screen)
        backend.await { screen.isFinishing }
        assertEquals("耗料成功", Screens.lastToast())
        val sent = lastBody("/api/production/bill/consume-material")
        assertEquals(501, sent["orderId"].asInt)
        // The consume body uses the lowercase keys byorder and itemid, unlike the return body's
        // byOrder and itemId. It sends full remainders: 12.5 and 20 by order, and 3 by allocation.
        assertEquals(listOf("M-01 12.5", "M-02 20.0"), sent.getAsJsonArray("byorder").map { "${it.asJsonObject["itemid"].asString} ${it.asJsonObject["quantity"].asDouble}" })
        assertEquals(listOf("M-03 3.0"), sent.getAsJsonArray("allocate").map { "${it.asJsonObject["itemid"].asString} ${it.asJsonObject["quantity"].asDouble}" })

        // 用料历史 then lists what was consumed, each material with its quantity
        val history = Screens.open(screen, MaterialHistoryActivity.newIntent(screen, 501L), MaterialHistoryActivity::class.java)
        val uses = Screens.firstList(history.findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view))!!
        // Only rows with tvStaffName count as usage entries, and five of them are awaited.
        backend.await { Screens.rows(uses).count { it.findViewById<View>(R.id.tvStaffName) != null } == 5 }
        // The third usage entry opens MaterialHisListActivity, whose single row is the consumed 圆钢
        // at 12.5 with status 未确认.
        Screens.tap(Screens.rows(uses).filter { it.findViewById<View>(R.id.tvStaffName) != null }[2])
        val list = Screens.openStarted(history, MaterialHisListActivity::class.java)
        val row = Screens.rows(list.findViewById<android.support.v7.widget.RecyclerView>(R.id.rvMaterialList)).single()
        assertEquals("圆钢 12.5 未确认", listOf(R.id.tvMaterialName, R.id.tvQuantity, R.id.tvStatus).joinToString(" ") { Screens.text(row, it) })
    }
}

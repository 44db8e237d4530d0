/*
 * Tests SelectGroupStockInActivity started for product P100 in warehouse 1, line "line-3", type 2
 * and an earlier batch with id 23. The four batches come from the batch items request. The earlier
 * batch starts selected, and the rows show expiry tags. Tapping another batch moves the single
 * selection, and confirm returns it together with the caller's keys.
 */
package com.jaltero.activity.stocktask

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.Backend
import com.jaltero.bean.StockBatchItem
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** Picking the one batch a return (or stock-in) goes into (no caller left). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class SelectGroupStockInActivityTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun thePreviousBatchIsPreselectedAndTheTappedOneComesBack() {
        val host = Screens.login(backend)
        val intent = Intent(host, SelectGroupStockInActivity::class.java)
        intent.putExtra("rootItemId", "P100")
        intent.putExtra("warehouseId", 1L)
        intent.putExtra("id", "line-3")
        intent.putExtra("type", 2)
        // Only the id and number are set; the id is what picks the preselected row.
        intent.putExtra("batchItem", StockBatchItem(id = 23, number = "B20261201"))
        val screen = Screens.start(SelectGroupStockInActivity::class.java, intent)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // All four batches must be bound before rows are read by index.
        backend.await { Screens.rows(list, R.id.item_title).size == 4 }

        assertEquals("选择批次", screen.supportActionBar!!.title)
        // With type 2 the header and row labels use the return wording checked below.
        assertEquals("本次还料数", Screens.text(screen.window.decorView, R.id.text1))
        val rows = Screens.rows(list, R.id.item_title).map { it.second }
        // The third row is batch 23, so it starts selected.
        assertTrue(rows[2].isSelected)
        assertEquals("可还料数", Screens.text(rows[2], R.id.item_qualified_text))
        // expiry: expired without days left, expiring soon with them, fine without a tag
        assertEquals("已过期", Screens.text(rows[0], R.id.item_tag))
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.item_left_day).visibility)
        assertEquals("即将过期", Screens.text(rows[1], R.id.item_tag))
        assertEquals("还剩20天", Screens.text(rows[1], R.id.item_left_day))
        assertEquals(View.GONE, rows[3].findViewById<View>(R.id.item_tag).visibility)
        val sent = Screens.requests(backend, "/api/inventory/batch/items").single().params
        // The type extra is passed on unchanged as a request parameter.
        assertEquals("2", sent["type"])
        // only this product's batches in this warehouse
        assertEquals("[{\"itemId\":\"P100\",\"warehouseId\":1}]", sent["text"])

        Screens.tap(list, R.id.item_title, "B20261210")
        // The tap also refreshes the return_text field, which is expected to show 10 here.
        assertEquals("10", Screens.text(screen.window.decorView, R.id.return_text))
        val after = Screens.rows(list, R.id.item_title).map { it.second }
        // Only one batch can be selected: the earlier one loses its mark when another is tapped.
        assertFalse(after[2].isSelected)
        assertTrue(after[3].isSelected)

        shadowOf(screen).clickMenuItem(R.id.confirm)
        val (code, data) = Screens.result(screen)
        assertEquals(Activity.RESULT_OK, code)
        // The pick comes back as a one-element list under "mGroups", even though only one batch
        // can be chosen.
        val picked = data!!.getParcelableArrayListExtra<StockBatchItem>("mGroups")!!
        assertEquals(listOf(24L), picked.map { it.id })
        assertEquals("B20261210", picked.single().number)
        // rootItemId and id are echoed so the caller can match the result to its line.
        assertEquals("P100", data.getStringExtra("rootItemId"))
        assertEquals("line-3", data.getStringExtra("id"))
    }
}

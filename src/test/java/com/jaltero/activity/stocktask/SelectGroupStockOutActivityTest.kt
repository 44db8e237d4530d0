package com.jaltero.activity.stocktask

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import com.jaltero.Backend
import com.jaltero.bean.StockBatchItem
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * Picking the batches a stock-out is drawn from. The quantity is spread over the checked
 * batches first-in first-out (in the order the server lists them, oldest first): each takes what
 * it holds until the quantity is covered.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class SelectGroupStockOutActivityTest {
    @get:Rule
    val backend = Backend()

    private lateinit var list: RecyclerView

    /** As LogisticInfoActivity's batch button builds it, with the line's quantity when given. */
    private fun open(quantity: Double? = null, picked: ArrayList<StockBatchItem>? = null): SelectGroupStockOutActivity {
        val host = Screens.login(backend)
        val intent = Intent(host, SelectGroupStockOutActivity::class.java)
        intent.putExtra("rootItemId", "P100")
        intent.putExtra("orderProductId", 77L)
        intent.putExtra("warehouseId", 1L)
        intent.putExtra("unit", "个")
        quantity?.let { intent.putExtra("quantity", it) }
        picked?.let { intent.putParcelableArrayListExtra("batchList", it) }
        val screen = Screens.start(SelectGroupStockOutActivity::class.java, intent)
        list = screen.findViewById(R.id.recyclerView)
        backend.await { Screens.rows(list, R.id.item_title).size == 4 }
        return screen
    }

    /** Each row as "number:qualified(allotted):checked". */
    private fun allotment(): List<String> = Screens.rows(list, R.id.item_title).map { (number, row) ->
        "$number:${Screens.text(row, R.id.item_qualified)}:${row.findViewById<CheckBox>(R.id.item_check).isChecked}"
    }

    @Test
    fun theQuantityIsTakenFromTheOldestBatchesFirst() {
        val screen = open(quantity = 10.0)

        // 6 from the oldest, nothing from the empty one, the last 4 from the next
        assertEquals(listOf("B20261101:6(6):true", "B20261115:0(0):false", "B20261201:8(4):true", "B20261210:10(0):false"),
                allotment())
        assertEquals("10.0/10.0", Screens.text(screen.window.decorView, R.id.total_qualified_txt))
        val request = Screens.requests(backend, "/api/inventory/batch/items").single()
        assertEquals("[{\"rootItemId\":\"P100\",\"warehouseId\":1}]", request.params["text"])
        assertEquals("1", request.params["type"])

        // expired and expiring batches are tagged
        val rows = Screens.rows(list, R.id.item_title).map { it.second }
        assertEquals("已过期", Screens.text(rows[0], R.id.item_tag))
        assertEquals("还剩-2天", Screens.text(rows[0], R.id.item_left_day))
        assertEquals("即将过期", Screens.text(rows[1], R.id.item_tag))
        assertEquals("还剩20天", Screens.text(rows[1], R.id.item_left_day))
        assertEquals(View.GONE, rows[2].findViewById<View>(R.id.item_tag).visibility)
    }

    @Test
    fun uncheckingAndCheckingSpreadsTheQuantityAgain() {
        val screen = open(quantity = 10.0)

        // the oldest batch is left out: the next one gives all its 8 and 2 are missing
        Screens.tap(list, R.id.item_title, "B20261101")
        Screens.idleFor(400)
        assertEquals(listOf("B20261101:6(0):false", "B20261115:0(0):false", "B20261201:8(8):true", "B20261210:10(0):false"),
                allotment())
        assertEquals("8.0/10.0", Screens.text(screen.window.decorView, R.id.total_qualified_txt))

        // a later batch makes up the rest
        Screens.tap(list, R.id.item_title, "B20261210")
        Screens.idleFor(400)
        assertEquals(listOf("B20261101:6(0):false", "B20261115:0(0):false", "B20261201:8(8):true", "B20261210:10(2):true"),
                allotment())
        assertEquals("10.0/10.0", Screens.text(screen.window.decorView, R.id.total_qualified_txt))

        shadowOf(screen).clickMenuItem(R.id.confirm)
        val (code, data) = Screens.result(screen)
        assertEquals(Activity.RESULT_OK, code)
        assertEquals("P100", data!!.getStringExtra("rootItemId"))
        assertEquals(77L, data.getLongExtra("orderProductId", 0))
        assertEquals(listOf("B20261201", "B20261210"), data.getParcelableArrayListExtra<StockBatchItem>("mGroups")!!.map { it.number })
    }

    @Test
    fun anEarlierPickIsCheckedAgainAndWithoutAQuantityNothingIsAllotted() {
        val earlier = StockBatchItem(id = 24, number = "B20261210")
        open(picked = arrayListOf(earlier))
        // without a quantity the earlier batch is checked, nothing allotted
        assertEquals(listOf("B20261101:6(0):false", "B20261115:0(0):false", "B20261201:8(0):false", "B20261210:10(0):true"),
                allotment())
    }
}

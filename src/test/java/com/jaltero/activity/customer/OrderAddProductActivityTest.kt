/*
 * Drives OrderAddProductActivity under Robolectric against the Backend rule's server, reading each
 * /api/materials/items query it sends and the products it lists. picker() opens the screen with
 * the extras NewOrderActivity uses and stores it in the screen field that every other helper
 * reads, so picker() must run first in each test. A search or a filter sends a new query, and
 * awaitList waits until both the pull-to-refresh and the progress layout have finished before rows
 * are read. The list's first row is the search row, so products() skips it.
 */
package com.jaltero.activity.customer

import com.jaltero.Screens
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens.idle
import com.jaltero.Screens.open
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.jaltero.bean.CartProduct
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/**
 * The catalogue product picker, opened as NewOrderActivity opens it (customer, client type
 * 1, from "order"): search, filter by category, tick products with a number, confirm.
 */
@RunWith(RobolectricTestRunner::class)
class OrderAddProductActivityTest {
    /**
     * JUnit rule whose server answers the product and filter queries.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Set only by picker(); the helpers below fail if it was never called.
     */
    private lateinit var screen: OrderAddProductActivity

    private fun picker(): OrderAddProductActivity {
        val caller = Screens.login(backend)
        val intent = Intent(caller, OrderAddProductActivity::class.java)
        intent.putExtra("customerId", 51L)
        intent.putExtra("clientType", 1)
        intent.putExtra("from", "order")
        // Assigned before awaitList, because awaitList reads the field.
        screen = open(caller, intent, OrderAddProductActivity::class.java)
        awaitList()
        return screen
    }

    /**
     * Calls idle on each poll to run posted main-thread work, so the refresh state can settle
     * during the wait.
     */
    private fun awaitList() = backend.await {
        idle()
        !screen.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing &&
                screen.findViewById<View>(com.jaltero.procedure.R.id.layout_progress).visibility == View.GONE
    }

    private fun list() = screen.findViewById<RecyclerView>(R.id.recycler_view)

    /** The product rows (the search row comes first), by name. */
    private fun products() = rows(list()).drop(1).associateBy { it.findViewById<TextView>(R.id.item_title).text.toString() }

    /**
     * Text of a child TextView of a row, by id.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Parameters of the most recent product query; last throws if none was sent.
     */
    private fun lastQuery() = backend.server.requests().last { it.path == "/api/materials/items" }.params

    @Test
    fun ticksProductsWithTheNumberWantedAndHandsThemBack() {
        picker()
        val asked = lastQuery()
        // The first page is page 0 of 30 items, for customer 51 and client type 1.
        assertEquals(listOf("51", "1", "0", "30"), listOf("customerId", "type", "page", "size").map { asked[it] })
        val shown = products()
        // associateBy keeps insertion order, so the keys follow the row order on screen.
        assertEquals(listOf("不锈钢螺栓", "碳钢螺母", "深沟球轴承", "304不锈钢棒"), shown.keys.toList())
        val bolt = shown.getValue("不锈钢螺栓")
        // A row shows the category in brackets, the code, the attribute values joined by a bar,
        // and the price after the currency sign.
        assertEquals(listOf("[紧固件]", "LS-M8", "M8 | 304", "￥1.50"),
                listOf(R.id.item_category, R.id.item_code, R.id.item_attributes, R.id.item_price).map { bolt.text(it) })
        assertEquals("￥--", shown.getValue("304不锈钢棒").text(R.id.item_price)) // no sale price
        // The number box stays hidden until the row is ticked.
        assertEquals(View.GONE, bolt.findViewById<View>(R.id.item_num_layout).visibility)

        // confirming with nothing ticked only says so
        shadowOf(screen).clickMenuItem(R.id.confirm)
        assertEquals("请选择产品", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        // Ticking shows the number box together with the product's unit.
        bolt.findViewById<CheckBox>(R.id.item_check).performClick()
        assertEquals(View.VISIBLE, bolt.findViewById<View>(R.id.item_num_layout).visibility)
        assertEquals("个", bolt.text(R.id.item_unit))
        // The bolt gets 3 typed in; the bearing is ticked without typing anything and comes back
        // with 1.
        bolt.findViewById<View>(R.id.number_view).findViewById<EditText>(R.id.edit_number).setText("3")
        shown.getValue("深沟球轴承").findViewById<CheckBox>(R.id.item_check).performClick()
        shadowOf(screen).clickMenuItem(R.id.confirm)

        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Sorted by item id so the checks do not depend on the order of the result.
        val picked = shadowOf(screen).resultIntent.getParcelableArrayListExtra<CartProduct>("products").sortedBy { it.item_id }
        assertEquals(listOf("M-1001", "M-2001"), picked.map { it.item_id })
        // BigDecimal.equals compares scale too, so valueOf(3.0), which is 3.0, would not equal a
        // plain 3.
        assertEquals(listOf(BigDecimal.valueOf(3.0), BigDecimal.valueOf(1.0)), picked.map { it.number })
        assertEquals(BigDecimal("1.5"), picked[0].price)
        // Attribute values are keyed by the attribute's name.
        assertEquals(mapOf("规格" to "M8", "材质" to "304"), picked[0].attributes)
        assertEquals(BigDecimal.valueOf(-1), picked[0].discount)
    }

    @Test
    fun searchesByTheKeyword() {
        picker()
        // The keyword box sits inside the first row of the list.
        val search = rows(list())[0].findViewById<EditText>(R.id.search_edit)
        tap(rows(list())[0].findViewById(R.id.input)) // the user taps the search row: the keyword box takes focus
        assertTrue(search.isFocused)
        shadowOf(screen).setCurrentFocus(search) // Robolectric keeps the activity's focus apart
        search.setText("ZC-6204")
        // The IME search action sends the query; awaitList waits for the new rows.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        awaitList()

        assertEquals("ZC-6204", lastQuery()["search"])
        assertEquals(listOf("深沟球轴承"), products().keys.toList())
        // the clear button empties the keyword and lists everything again
        tap(rows(list())[0].findViewById(R.id.clear))
        awaitList()
        // After clearing, the query has no search parameter at all, not an empty one.
        assertEquals(null, lastQuery()["search"])
        assertEquals(4, products().size)
    }

    @Test
    fun filtersByCategory() {
        picker()
        shadowOf(screen).clickMenuItem(R.id.filter)
        // The popup is read by reflection from the private mFilterWindow field.
        val popup = OrderAddProductActivity::class.java.getDeclaredField("mFilterWindow")
                .apply { isAccessible = true }.get(screen) as PopupWindow
        assertTrue(popup.isShowing)
        val filter = popup.contentView
        val groups = filter.findViewById<RecyclerView>(R.id.recycler_category)
        val values = filter.findViewById<RecyclerView>(R.id.recycler_value)
        // the groups: material types (-2), categories (-1), then each attribute
        assertEquals(listOf("分类", "类型", "材质"), rows(groups).map { it.text(R.id.item_title) })
        // The values of the first group, with the all option first.
        assertEquals(listOf("全部", "成品", "原料"), rows(values).map { (it as TextView).text.toString() })

        // The second group lists the categories; value index 2 is the second category, after the
        // all option and the first category.
        tap(rows(groups)[1])
        assertEquals(listOf("全部", "紧固件", "轴承", "钢材"), rows(values).map { (it as TextView).text.toString() })
        tap(rows(values)[2])
        assertTrue(rows(values)[2].isSelected)
        tap(filter.findViewById(R.id.ok_btn))
        awaitList()

        assertFalse(popup.isShowing)
        // That choice sends categoryId 2 and leaves only the one product in that category.
        assertEquals("2", lastQuery()["categoryId"])
        assertEquals(listOf("深沟球轴承"), products().keys.toList())
    }
}

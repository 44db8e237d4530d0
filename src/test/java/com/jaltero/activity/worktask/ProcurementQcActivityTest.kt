/*
 * Tests ProcurementQcActivity against the Backend rule. openScreen logs in, opens the activity
 * from a bare AppCompatActivity, and waits until both the order cards and the tags request have
 * arrived. Filters sit behind the "more" menu item, whose popup rows are picked by index.
 * reloadAfter runs an action and returns the params of the list request it caused, so each test
 * can check what went to the list endpoint. The last test goes through the detail screen and back
 * to check that a submit reloads from the first page.
 */
package com.jaltero.activity.worktask

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import com.miguelcatalan.materialsearchview.MaterialSearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The "采购检验" menu, task card or push opens ProcurementQcActivity: the purchase orders
 * waiting for incoming QC, 30 a page, with search, category, tag, supplier and sort filters.
 */
@RunWith(RobolectricTestRunner::class)
class ProcurementQcActivityTest {
    @get:Rule
    val backend = Backend()
    /**
     * The plain host activity starts each screen under test; detail results are routed back to it
     * through Screens.returnResult.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun listRequests() = Screens.requests(backend, "/api/procurement/qc/list")

    private fun openScreen(): ProcurementQcActivity {
        Screens.login(backend)
        val screen = Screens.open(host, Intent(host, ProcurementQcActivity::class.java), ProcurementQcActivity::class.java)
        // The wait also covers the tags request, because the tag popup reads those tags when it
        // opens.
        backend.await { cards(screen).isNotEmpty() && Screens.requests(backend, "/api/tags").isNotEmpty() }
        return screen
    }

    private fun cards(screen: ProcurementQcActivity) =
            Screens.rows(screen.findViewById<RecyclerView>(R.id.recyclerview))

    private fun orderTitles(screen: ProcurementQcActivity) = cards(screen).map { Screens.text(it, R.id.item_title) }

    /** The rows of the popup last shown (the "more" menu or a filter). */
    private fun popupRows(): ViewGroup =
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.container)

    /**
     * Judging by the tests, index 0 of the "more" popup is the inspection filter, 1 tags, 2
     * suppliers and 3 sort.
     */
    private fun more(screen: ProcurementQcActivity, index: Int) {
        shadowOf(screen).clickMenuItem(R.id.action_more)
        Screens.tap(popupRows().getChildAt(index))
    }

    /**
     * Counts list requests before the action and waits for a higher count; an action that triggers
     * no reload leaves await without a match.
     */
    private fun reloadAfter(action: () -> Unit): Map<String, String> {
        val asked = listRequests().size
        action()
        backend.await { listRequests().size > asked }
        return listRequests().last().params
    }

    @Test
    fun ordersShowTheirLinesInspectedOfOrdered() {
        val screen = openScreen()

        assertEquals(listOf("华东轴承", "恒力密封"), orderTitles(screen))
        val first = cards(screen)[0]
        // The text is the order number, two spaces, then the creation time.
        assertEquals("CG20261201  2026-12-01 09:00", Screens.text(first, R.id.item_text))
        val lines = first.findViewById<ViewGroup>(R.id.item_product_container)
        // two lines with one divider between them
        assertEquals(3, lines.childCount)
        val bearing = lines.getChildAt(0)
        assertEquals("轴承6205", Screens.text(bearing, R.id.item_title))
        assertEquals("[M501]", Screens.text(bearing, R.id.item_code))
        // 60 + 5 + 5 of 100, in the purchase unit; unqualified counts the returning 5 too
        assertEquals("70/100箱", Screens.text(bearing, R.id.item_quantity))
        assertEquals("60", Screens.text(bearing, R.id.item_qualified))
        // Unqualified 5 plus returning 5 gives 10.
        assertEquals("10", Screens.text(bearing, R.id.unqualified_text))
        // A line with no comment hides its comment view.
        assertEquals(View.GONE, bearing.findViewById<View>(R.id.item_comment).visibility)
        // the seal is fully inspected: greyed, its own unit, its comment shown
        val seal = lines.getChildAt(2)
        assertEquals("50/50个", Screens.text(seal, R.id.item_quantity))
        // A fully inspected line draws its quantity in the disabled text color.
        assertEquals(screen.resources.getColor(R.color.disable_text_color),
                seal.findViewById<TextView>(R.id.item_quantity).currentTextColor)
        assertEquals("加急", Screens.text(seal, R.id.item_comment_text))

        val first30 = listRequests().single().params
        // The first page is newest first, filter 0, offset 0 and limit 30.
        assertEquals(mapOf("sortType" to "create_time", "sortOrder" to "desc", "filter" to "0", "offset" to "0", "limit" to "30"), first30)
        val gate = Screens.requests(backend, "/api/user-center/module/version").single().params
        // Opening the screen also asks for the module version under this alias.
        assertEquals(mapOf("alias" to "procurement_qc_task", "version" to "1.0"), gate)
        // Tags are requested with type 5.
        assertEquals("5", Screens.requests(backend, "/api/tags").single().params["type"])
    }

    @Test
    fun searchAndFiltersReloadFromTheFirstPage() {
        val screen = openScreen()

        val searched = reloadAfter {
            // setQuery with submit true fires the search listener, which reloads with the "search"
            // parameter.
            screen.findViewById<MaterialSearchView>(R.id.search_view).apply { showSearch() }.setQuery("CG20261202", true)
        }
        assertEquals("CG20261202", searched["search"])
        assertEquals(listOf("恒力密封"), orderTitles(screen))

        // a PDA scan of "#!KEY" searches KEY
        val scanned = reloadAfter {
            // The scanner broadcast's action and extra key are the ones the screen's receiver
            // listens for.
            RuntimeEnvironment.getApplication().sendBroadcast(Intent("com.android.server.scannerservice.broadcast").putExtra("scannerdata", "#!CG20261201"))
        }
        assertEquals("CG20261201", scanned["search"])
        assertEquals(listOf("华东轴承"), orderTitles(screen))

        // 已检验 leaves out CG20261201, whose lines still wait; 未检验 shows it again
        assertEquals("2", reloadAfter { more(screen, 0); Screens.tap(popupRows().getChildAt(2)) }["filter"])
        assertEquals(emptyList<String>(), orderTitles(screen))
        assertEquals("1", reloadAfter { more(screen, 0); Screens.tap(popupRows().getChildAt(1)) }["filter"])
        assertEquals(listOf("华东轴承"), orderTitles(screen))

        // tags of purchase orders only; the chosen ones go as a JSON array
        more(screen, 1)
        val tags = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val flow = tags.findViewById<ViewGroup>(R.id.tags_flow)
        // Only two tags are offered for purchase orders.
        assertEquals(listOf("加急", "样品"), (0 until flow.childCount).map { (flow.getChildAt(it) as TextView).text.toString() })
        Screens.tap(flow.getChildAt(0))
        // The first tag has id 31 and goes out as a one-element JSON array.
        assertEquals("[31]", reloadAfter { Screens.tap(tags.findViewById(R.id.ok_btn)) }["tagIds"])

        // suppliers: "全部供应商" first, then the stand-in's suppliers
        more(screen, 2)
        val suppliers = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val list = suppliers.findViewById<RecyclerView>(R.id.recycler_view)
        // The supplier list loads asynchronously into the popup, so the test waits for all five
        // rows.
        backend.await { Screens.rows(list).size == 5 }
        assertEquals(listOf("全部供应商", "华东钢材", "苏州五金", "华东轴承", "恒力密封"), Screens.rows(list).map { Screens.text(it, R.id.item_title) })
        // The suppliers request carries id 2.
        assertEquals("2", Screens.requests(backend, "/api/enterprises/suppliers").single().params["id"])
        // Row 0 is the "all suppliers" entry, so row 3 is the third supplier, whose id 7 is sent.
        val bySupplier = reloadAfter { Screens.tap(Screens.rows(list)[3]) }
        assertEquals("[7]", bySupplier["supplierIds"])
        // The chosen supplier row stays selected after the reload.
        assertTrue(Screens.rows(list)[3].isSelected)

        // Row 1 of the sort popup switches to ascending order.
        val oldestFirst = reloadAfter { more(screen, 3); Screens.tap(popupRows().getChildAt(1)) }
        assertEquals("asc", oldestFirst["sortOrder"])
        // every filter stays applied, and paging starts over
        assertEquals(listOf("CG20261201", "[7]", "[31]", "1", "0"),
                listOf("search", "supplierIds", "tagIds", "filter", "offset").map { oldestFirst[it] })
    }

    @Test
    fun aLineOpensItsInspectionAndASubmitReloads() {
        val screen = openScreen()
        val bearing = cards(screen)[0].findViewById<ViewGroup>(R.id.item_product_container).getChildAt(0)
        // Tapping a product line opens the detail screen with that line's id (1001).
        Screens.tap(bearing)
        val detail = Screens.openStarted(screen, ProcurementQcDetailActivity::class.java)
        assertEquals(1001L, detail.intent.getLongExtra("id", 0))
        backend.await { Screens.requests(backend, "/api/procurement/qc/detail").isNotEmpty() }
        assertEquals("1001", Screens.requests(backend, "/api/procurement/qc/detail").single().params["id"])

        // the detail passes the 30 still pending; nothing is left to inspect, so the order is 已检验
        val asked = listRequests().size
        // Ticking all items and passing exactly the 30 pending makes this a pass for the whole
        // remainder.
        detail.findViewById<CheckBox>(R.id.test_select_all).performClick()
        detail.findViewById<View>(R.id.number_input).findViewById<EditText>(R.id.edit_number).setText("30")
        shadowOf(detail).clickMenuItem(R.id.confirm)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        backend.await { detail.isFinishing }
        // Handing the detail's result back is what triggers the list reload.
        Screens.returnResult(screen, detail)
        backend.await { listRequests().size > asked }
        assertEquals("0", listRequests().last().params["offset"])
        // With filter 2 applied after the submit, both orders are listed.
        reloadAfter { more(screen, 0); Screens.tap(popupRows().getChildAt(2)) }
        assertEquals(listOf("华东轴承", "恒力密封"), orderTitles(screen))
    }
}

/*
 * Runs ProductionOrderListActivity against the bills seeded in the Backend rule, checking both the
 * rows drawn and the params of each /api/production/bills request, read back through lastList.
 * Opening first requests the module version, then a first page of 30 sorted by create_time, newest
 * first. The search box, a scan result, the filter drawer and the sort popup each change those
 * params and reload the rows. Row buttons drive dispatch, delete, finish and void, and finish
 * passes a complete check that can lead to a confirmation, a remainder dialog or a blocking toast
 * before the finish call.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.activity.ZXingActivity
import com.jaltero.newcorepro.R
import com.jaltero.widgets.RefreshRecyclerView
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

/**
 * The production order list, opened as the main menu opens it
 * (ProductionOrderListActivity.newInstance): browsing (search, scan, state / tag / date filters,
 * sort, paging, the module version gate), then delete, finish and void per row, and which actions
 * each state offers.
 */
@RunWith(RobolectricTestRunner::class)
class ProductionOrderListActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * Signs in, opens the list and settles, so the version and first-page requests are answered
     * before a test reads anything.
     */
    private fun openList(): ProductionOrderListActivity {
        val host = Screens.login(backend)
        val screen = Screens.open(host, ProductionOrderListActivity.newInstance(host), ProductionOrderListActivity::class.java)
        backend.settle()
        return screen
    }

    private fun list(screen: Activity) = screen.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)

    /** Every row of the list, laid out on a screen tall enough for a page. */
    private fun rows(screen: Activity): List<View> =
            Screens.rows(list(screen).recyclerView(), 1080, 60000).filter { it.findViewById<View>(R.id.tvNumber) != null }

    /**
     * rows lays the RecyclerView out at 1080 by 60000 pixels so a whole page gets bound, then
     * keeps only the views that have a tvNumber; the numbers here come out in list order.
     */
    private fun numbers(screen: Activity) = rows(screen).map { Screens.text(it, R.id.tvNumber) }

    /**
     * single throws if the number is on no row or on more than one.
     */
    private fun row(screen: Activity, number: String) = rows(screen).single { Screens.text(it, R.id.tvNumber) == number }

    /**
     * Maps each visible action button to its label in a fixed order, so a row offering dispatch
     * and delete reads ["派发", "删除"].
     */
    private fun shown(row: View) = listOf(R.id.btnPending to "派发", R.id.btnDelete to "删除", R.id.btnFinish to "完成", R.id.btnDiscard to "作废")
            .filter { row.findViewById<View>(it.first).visibility == View.VISIBLE }.map { it.second }

    private fun lastList() = Screens.requests(backend, "/api/production/bills").last().params

    private fun confirm() {
        (Screens.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        backend.settle()
    }

    /**
     * Submits the text through the IME search action, then settles so the reloaded page is in
     * place before the caller reads rows.
     */
    private fun search(screen: Activity, text: String) {
        val box = screen.findViewById<EditText>(R.id.tvSearch)
        box.setText(text)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        backend.settle()
    }

    /**
     * Finds the popup TextView whose text matches, then climbs its parents until it reaches one
     * with a click listener, which is the view the tap must go to.
     */
    private fun popupItem(text: String): View {
        val content = shadowOf(RuntimeEnvironment.application).latestPopupWindow.contentView
        var view: View = Screens.find<TextView>(content) { it.text.toString() == text }!!
        while (!view.hasOnClickListeners()) view = view.parent as View
        return view
    }

    @Test
    fun ordersAreSearchedScannedFilteredSortedAndPaged() {
        val screen = openList()
        // The version check sends the alias production_task and version 1.3.
        assertEquals(mapOf("alias" to "production_task", "version" to "1.3"), Screens.requests(backend, "/api/user-center/module/version").single().params)
        // The default page request is offset 0, limit 30, sorted by create_time in descending
        // order, with date type 0.
        assertEquals(mapOf("offset" to "0", "limit" to "30", "order" to "desc", "sort" to "create_time", "type" to "0"), lastList())
        // newest first (the stand-in's ids grow with creation)
        assertEquals(listOf("SC20261220", "SC20261306", "SC20261305", "SC20261304", "SC20261303", "SC20261302", "SC20261301",
                "SC20261221", "SC20261204", "SC20261203", "SC20261202", "SC20261201"), numbers(screen))
        val first = row(screen, "SC20261303")
        assertEquals("生产中", Screens.text(first, R.id.tvState))
        assertEquals("法兰盘 120件，轴套 50个", Screens.text(first, R.id.tvProducts))
        assertEquals("加急", Screens.text(first, R.id.tvTags))

        // The search text goes out as the search param, and only the matching order is left.
        search(screen, "SC20261303")
        assertEquals("SC20261303", lastList()["search"])
        assertEquals(listOf("SC20261303"), numbers(screen))

        // a scanned production code searches for the number it carries
        Screens.tap(screen.findViewById(R.id.scanLayout))
        val scan = shadowOf(screen).nextStartedActivity
        assertEquals(ZXingActivity::class.java.name, scan.component!!.className)
        // The scan result carries "#!" in front of the number; the list ends up searching for
        // SC20261305 alone.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("content", "#!SC20261305"))
        backend.settle()
        assertEquals(listOf("SC20261305"), numbers(screen))

        // filter: orders in production tagged 加急
        search(screen, "")
        Screens.openFilter(screen)
        val drawer = screen.findViewById<View>(R.id.filterDrawer)
        val tags = Screens.rows(drawer.findViewById(R.id.tagRecyclerView))
        assertEquals(listOf("进口", "易损", "加急", "样品"), tags.map { Screens.text(it, R.id.tagView) })
        Screens.tap(tags[2].findViewById(R.id.tagView))
        // Tapping "all" and then "in production" leaves only the in-production state, which is
        // sent as status "4". The 加急 tag is sent as its id list "[61]".
        listOf(R.id.statusAllBtn, R.id.statusDoingBtn).forEach { Screens.tap(drawer.findViewById(it)) }
        Screens.tap(drawer.findViewById(R.id.finish_btn))
        backend.settle()
        assertEquals("4" to "[61]", lastList()["status"] to lastList()["tags"])
        assertEquals(listOf("SC20261303", "SC20261203"), numbers(screen))

        // sort by planned completion, oldest first
        Screens.tap(screen.findViewById(R.id.floatingActionButton))
        // Choosing the planned-completion ascending item switches to sort due_date, order asc, and
        // the status filter stays at "4".
        Screens.tap(popupItem("计划完成正序"))
        backend.settle()
        assertEquals("due_date" to "asc", lastList()["sort"] to lastList()["order"])
        assertEquals("4", lastList()["status"])
        assertEquals(listOf("SC20261203", "SC20261303"), numbers(screen))
    }

    @Test
    fun aFullPageLetsTheNextPageAppendAndAFreshSearchReplacesTheRows() {
        val bills = backend.server.collection("productionBills")
        val template = bills.last().asJsonObject
        (1..25).forEach { n ->
            bills.add(template.deepCopy().apply { addProperty("id", 700 + n); addProperty("number", "SC2027%04d".format(n)) })
        }
        // The 12 seeded bills plus 25 copies give 37, of which the first page shows 30.
        val screen = openList()
        assertEquals(30, list(screen).adapter!!.itemCount)
        scrollToEnd(screen)
        // Scrolling to the end asks for offset 30 with limit 30 and appends the remaining 7,
        // taking the count from 30 to 37.
        assertEquals("30" to "30", lastList()["offset"] to lastList()["limit"])
        assertEquals(37, list(screen).adapter!!.itemCount)
        // A new search replaces the rows rather than appending to them.
        search(screen, "SC20261301")
        assertEquals(listOf("SC20261301"), numbers(screen))

        // clearing a search that answered less than a page pages on again
        search(screen, "")
        // After clearing the search the list is back to a full first page of 30, and the next
        // scroll asks from offset 30 again.
        assertEquals(30, list(screen).adapter!!.itemCount)
        scrollToEnd(screen)
        assertEquals("30", lastList()["offset"])
        assertEquals(37, list(screen).adapter!!.itemCount)
    }

    /** The list stops scrolling at its last row. */
    private fun scrollToEnd(screen: Activity) {
        // Binds the rows first so the layout exists. Reflection then calls RecyclerView's
        // non-public dispatchOnScrollStateChanged with SCROLL_STATE_IDLE, which runs the list's
        // scroll listeners as if a scroll had just stopped.
        rows(screen)
        RecyclerView::class.java.getDeclaredMethod("dispatchOnScrollStateChanged", Int::class.java)
                .apply { isAccessible = true }.invoke(list(screen).recyclerView(), RecyclerView.SCROLL_STATE_IDLE)
        backend.settle()
    }

    @Test
    fun theDateFilterNeedsAModeAndBothDatesInOrder() {
        val screen = openList()
        Screens.openFilter(screen)
        val drawer = screen.findViewById<View>(R.id.filterDrawer)
        // Tapping a date button before choosing the by-start or by-end mode only shows a toast.
        Screens.tap(drawer.findViewById(R.id.start_date_btn))
        assertEquals("请选择按开始日期或按结束日期", Screens.lastToast())

        Screens.tap(drawer.findViewById(R.id.btByStartTime))
        // With a mode chosen but no dates, the finish button refuses with a toast.
        Screens.tap(drawer.findViewById(R.id.finish_btn))
        assertEquals("请选择开始时间和结束时间", Screens.lastToast())

        // DatePicker months count from 0, so month 11 is December. A start of 2026-12-20 with an
        // end of 2026-12-01 is refused because the start is after the end.
        pick(drawer, R.id.start_date_btn, 2026, 11, 20)
        pick(drawer, R.id.end_date_btn, 2026, 11, 1)
        assertEquals("2026-12-20", Screens.text(drawer, R.id.start_date_text))
        Thread.sleep(1100)
        Screens.tap(drawer.findViewById(R.id.finish_btn))
        assertEquals("开始时间不能大于结束时间", Screens.lastToast())

        // An end of 2026-12-31 is accepted, and the request then carries type 1 for by-start-date,
        // plus start and end.
        pick(drawer, R.id.end_date_btn, 2026, 11, 31)
        Thread.sleep(1100)
        Screens.tap(drawer.findViewById(R.id.finish_btn))
        backend.settle()
        assertEquals(listOf("1", "2026-12-20", "2026-12-31"), listOf("type", "start", "end").map { lastList()[it] })
    }

    private fun pick(drawer: View, button: Int, year: Int, month: Int, day: Int) {
        Thread.sleep(1100)
        Screens.tap(drawer.findViewById(button))
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Sets the date on the dialog and presses its positive button, so the chosen date reaches
        // the drawer's text view.
        dialog.updateDate(year, month, day)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.idle()
    }

    @Test
    fun eachStateOffersItsActionsAndPendingOrdersAreDispatched() {
        val screen = openList()
        // Each state shows its own buttons: pending offers dispatch and delete, not-prepared and
        // in-production offer finish and void, and voided offers delete.
        assertEquals(listOf("派发", "删除"), shown(row(screen, "SC20261301")))
        assertEquals(listOf("完成", "作废"), shown(row(screen, "SC20261302")))
        assertEquals(listOf("完成", "作废"), shown(row(screen, "SC20261303")))
        // A finished order hides its whole operate layout, not just its buttons.
        assertEquals(View.GONE, row(screen, "SC20261304").findViewById<View>(R.id.operateLayout).visibility)
        assertEquals(listOf("删除"), shown(row(screen, "SC20261305")))

        Screens.tap(row(screen, "SC20261301").findViewById(R.id.btnPending))
        val dispatch = shadowOf(screen).nextStartedActivity
        assertEquals(DispatchTaskActivityNew::class.java.name, dispatch.component!!.className)
        assertEquals(listOf(601L, "SC20261301", 0), listOf(dispatch.getLongExtra("billId", 0), dispatch.getStringExtra("title"), dispatch.getIntExtra("taskStatus", -1)))

        // a tap on the row opens the order's detail
        Screens.tap(row(screen, "SC20261303"))
        // The row tap passes the id, the number and both flags (1 and 1 for order 603), which the
        // detail reads back.
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(ProductionOrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(listOf(603L, "SC20261303", 1, 1), listOf(detail.getLongExtra("orderId", 0), detail.getStringExtra("orderNumber"),
                detail.getIntExtra("is_material_prepared", 0), detail.getIntExtra("is_processing", 0)))
    }

    @Test
    fun aVoidedOrderIsDeletedAfterConfirming() {
        val screen = openList()
        // The delete button asks for confirmation first. Once confirmed, the delete request goes
        // out and the row leaves the list.
        Screens.tap(row(screen, "SC20261305").findViewById(R.id.btnDelete))
        assertEquals("确定删除生产单 [SC20261305] ？", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        confirm()
        assertEquals("605", Screens.requests(backend, "/api/production/bill/delete").single().params["id"])
        assertEquals("删除成功", Screens.lastToast())
        assertFalse(numbers(screen).contains("SC20261305"))
    }

    @Test
    fun finishingAnOrderWithRemainingMaterialOffersReturnConsumeOrFinish() {
        val screen = openList()
        // For 603 the complete check shows the remainder dialog, whose consume choice is visible
        // because this order allows it.
        Screens.tap(row(screen, "SC20261303").findViewById(R.id.btnFinish))
        backend.settle()
        assertEquals("603", Screens.requests(backend, "/api/production/bill/complete/check").single().params["id"])
        // the remainder dialog: return, consume (the order allows it), finish anyway, cancel
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tvGo_con).visibility)
        // tvReminder finishes without returning or consuming, through the finish confirmation; the
        // row's state then changes in place.
        Screens.tap(dialog.findViewById(R.id.tvReminder))
        assertEquals("是否确认完成生产单SC20261303", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        confirm()
        assertEquals("603", Screens.requests(backend, "/api/production/bill/finish").single().params["id"])
        assertEquals("操作成功", Screens.lastToast())
        assertEquals("已完成", Screens.text(row(screen, "SC20261303"), R.id.tvState))
    }

    @Test
    fun returningTheRemainderFinishesTheOrderAndBlockersStopFinishing() {
        val screen = openList()
        Screens.tap(row(screen, "SC20261303").findViewById(R.id.btnFinish))
        backend.settle()
        // tvGo picks return: ReturnMaterialActivity opens with from set to 1, and an OK result
        // carrying the order id sends the finish call.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvGo))
        val back = shadowOf(screen).nextStartedActivity
        assertEquals(ReturnMaterialActivity::class.java.name, back.component!!.className)
        assertEquals(603L to 1, back.getLongExtra("orderId", 0) to back.getIntExtra("from", 0))
        shadowOf(screen).receiveResult(back, Activity.RESULT_OK, Intent().putExtra("orderId", 603L))
        backend.settle()
        assertEquals("603", Screens.requests(backend, "/api/production/bill/finish").single().params["id"])

        // unfinished QC tasks block finishing
        Screens.tap(row(screen, "SC20261306").findViewById(R.id.btnFinish))
        // For 606 the check reports unfinished QC tasks. The toast joins both messages with a
        // newline, and no finish request follows, so the count stays at the one from the earlier
        // finish.
        backend.settle()
        assertEquals("有未完成的检验入库任务\n有未完成的待检验任务[\"车削\"],不能完成生产单", Screens.lastToast())
        assertEquals(1, Screens.requests(backend, "/api/production/bill/finish").size)
    }

    @Test
    fun unfinishedIssuingIsConfirmedBeforeFinishing() {
        val screen = openList()
        // 602 still has unfinished issuing, so a first confirmation asks whether to stop issuing.
        // Confirming it leads to the finish confirmation because no material remains.
        Screens.tap(row(screen, "SC20261302").findViewById(R.id.btnFinish))
        backend.settle()
        assertEquals("有未完成的备料出库任务，是否确定不再进行备料出库？",
                ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        confirm()
        // no remainder: straight to the finish confirmation
        assertEquals("是否确认完成生产单SC20261302", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        confirm()
        assertEquals("602", Screens.requests(backend, "/api/production/bill/finish").single().params["id"])
        assertEquals("已完成", Screens.text(row(screen, "SC20261302"), R.id.tvState))
    }

    @Test
    fun voidingOpensTheOrderDetailOnceTheCheckPasses() {
        val screen = openList()
        // Void from the list runs the abandon check. When the check passes, the list opens the
        // order's detail instead of acting here, and no finish request is sent.
        Screens.tap(row(screen, "SC20261303").findViewById(R.id.btnDiscard))
        backend.settle()
        assertEquals("603", Screens.requests(backend, "/api/production/bill/abandon/check").single().params["id"])
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(ProductionOrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(603L, detail.getLongExtra("orderId", 0))
        assertTrue(Screens.requests(backend, "/api/production/bill/finish").isEmpty())
    }
}

/*
 * Tests ProcedureQcDetailActivity, the QC task of one report, against the Backend rule's data for
 * processings 9101, 9102 and 9103. The screen has three pager tabs: progress, report and machines.
 * open() builds the screen as the task list would, waits for the pager adapter, and idles so the
 * pages hold the loaded values. Report tests tick the QcCheckItemViews in qc_container, set the
 * quantity and remarks, and press the report button through submit(). They then read the request
 * to executions: its quantity, status, staffId and the qcItems JSON. After a successful report the
 * screen fetches the processing again, so tests wait for that second request before checking
 * counts.
 */
package com.jaltero.modules.inspection

import android.app.Activity
import android.content.DialogInterface
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.modules.comm.SelectUpdateStaffsActivity
import com.jaltero.modules.inspection.views.QcCheckItemView
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberView
import com.jaltero.widgets.RefreshRecyclerView
import com.jaltero.widgets.hfrecyclerview.HeaderAndFooterRecyclerView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/** One report's QC task, its machines, and reporting its inspection. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class QcReportTest {
    @get:Rule
    val backend = Backend()

    /** As ProcedureQcTaskActivity.onItemClick opens it. */
    private fun open(processingId: Long, qcMethod: String?): ProcedureQcDetailActivity {
        val host = Screens.login(backend)
        val screen = Screens.open(host, ProcedureQcDetailActivity.newIntent(host, processingId, qcMethod), ProcedureQcDetailActivity::class.java)
        // The adapter being set marks the loaded detail, and idle() lets the pages bind before
        // callers read them.
        backend.await { screen.findViewById<ViewPager>(R.id.viewpager).adapter != null }
        Screens.idle()
        return screen
    }

    /**
     * Filters the whole request log by path suffix, so an executions request for any processing
     * counts. Callers use single() to catch a double submit.
     */
    private fun executions() = backend.server.requests().filter { it.path.endsWith("/executions") }

    private fun items(screen: Activity): List<QcCheckItemView> {
        // Every child of qc_container is cast to QcCheckItemView, one per item of the QC standard
        // in display order.
        val container = screen.findViewById<LinearLayout>(R.id.qc_container)
        return (0 until container.childCount).map { container.getChildAt(it) as QcCheckItemView }
    }

    /** Taps the report button (which takes one tap a second). */
    private fun submit(screen: Activity) {
        // Sleeping 1100 ms, just past the one-second guard, lets a second submit in the same test
        // through, as the quantity test needs.
        Thread.sleep(1100)
        Screens.tap(screen.findViewById(R.id.update_btn))
    }

    /** The value input of a measured item (the report renumbers the inputs' ids). */
    private fun valueOf(item: QcCheckItemView) = item.findViewById<LinearLayout>(R.id.result_layout).getChildAt(0) as EditText

    @Test
    fun aReportsTaskShowsProgressReportAndMachineTabsAndOpensOnTheReport() {
        val screen = open(9101, "all")
        val pager = screen.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(3, pager.adapter!!.count)
        // The three tabs come in a fixed order: progress, report, machines.
        assertEquals(listOf("进度", "报工", "设备"), (0 until 3).map { pager.adapter!!.getPageTitle(it).toString() })
        // 7 wait for inspection: straight to the report tab
        assertEquals(1, pager.currentItem)
        val root = screen.window.decorView
        assertEquals("李娜", Screens.text(root, R.id.man_name_text))
        assertEquals("报工10", Screens.text(root, R.id.qc_number_text))
        // 3 of the 10 reported pieces are inspected, so the red count is 10 - 3 = 7 waiting.
        assertEquals("3/10件", Screens.text(root, R.id.qc_total_number_text))
        assertEquals("7", Screens.text(root, R.id.red_number_text))
        assertEquals("首件已自检", Screens.text(root, R.id.remark_text))
        assertEquals("SC20261201", Screens.text(root, R.id.bill_number_text))
        // The inspectable count shown equals the 7 waiting.
        assertEquals("可检验7件", Screens.text(root, R.id.quantity_message))
        // a measured item fixes the quantity at 1
        assertEquals("1件", Screens.text(root, R.id.qc_number1))
        assertEquals("管理员", Screens.text(root, R.id.staff_name_text))
        // The qcMethod given to newIntent reaches the detail request as a query parameter.
        assertEquals("all", Screens.requests(backend, "/api/qc/processings/9101").single().params["qcMethod"])
    }

    @Test
    fun theMachinesOfTheTaskAndSettingOnesStatus() {
        val screen = open(9101, "all")
        // Turning the pager to the machines page and idling lets that page build its list.
        screen.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        Screens.idle()
        val machines = Screens.firstList(screen.findViewById(R.id.refresh_recycler_view))!!
        backend.await { Screens.rows(machines).size == 2 }
        // Each pair holds a row's name text and the row's view.
        val rows = Screens.rows(machines, R.id.name_text)
        assertEquals(listOf("数控车床1号", "数控车床2号"), rows.map { it.first })
        val producing = rows[0].second
        assertEquals("生产中", Screens.text(producing, R.id.time_status_text))
        assertEquals("01:02:05", Screens.text(producing, R.id.time_text))
        assertEquals("暂停", Screens.text(producing, R.id.production_btn))
        // A producing machine hides its debug button.
        assertEquals(View.GONE, producing.findViewById<View>(R.id.debug_btn).visibility)
        // a machine taken by another task: every action is off, its task can be opened
        val taken = rows[1].second
        assertEquals("已被占用", Screens.text(taken, R.id.status_text))
        assertFalse(taken.findViewById<View>(R.id.debug_btn).isEnabled)
        assertEquals(View.VISIBLE, taken.findViewById<View>(R.id.another_task_btn).visibility)
        val query = Screens.requests(backend, "/api/production/procedure-machines").single().params
        // The machine query carries the task's section ids, 1 and 7001.
        assertEquals("1", query["procedureSectionId"])
        assertEquals("7001", query["productsPSectionId"])

        // pausing a producing machine sends 3, after the confirmation
        Screens.tap(producing.findViewById(R.id.production_btn))
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(confirm.isShowing)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        backend.await { Screens.lastToast() == "操作成功" }
        val sent = Screens.requests(backend, "/api/production/procedure-machines/status").single().params
        assertEquals("1", sent["machineId"])
        assertEquals("3", sent["machineStatus"])
        // After success the machine list is fetched a second time. The first row then shows as
        // paused, and its button offers production instead of pause.
        backend.await { Screens.requests(backend, "/api/production/procedure-machines").size == 2 }
        backend.await { Screens.text(Screens.rows(machines, R.id.name_text)[0].second, R.id.time_status_text) == "暂停中" }
        assertEquals("生产", Screens.text(Screens.rows(machines, R.id.name_text)[0].second, R.id.production_btn))
    }

    @Test
    fun moreThanFiveWaitingSnsOpenTheirFullList() {
        val screen = open(9102, "all")
        val waiting = screen.findViewById<View>(R.id.pend_qc_sn)
        assertEquals("6", Screens.text(waiting, R.id.pend_qc_number_text))
        // Six waiting SNs is more than five, so the inline SN container stays GONE. Tapping the
        // counter opens QcSnActivity instead.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.pend_qc_sn_container).visibility)
        Screens.tap(waiting)
        val sns = Screens.openStarted(screen, QcSnActivity::class.java)
        assertEquals("待检验SN列表", sns.supportActionBar!!.title)
        val list = sns.findViewById<RecyclerView>(R.id.recycler_view)
        Screens.rows(list)
        // The count header sits in the HeaderAndFooterRecyclerView's header container, not among
        // the rows, which hold only the six SNs.
        val header = (list as HeaderAndFooterRecyclerView).headerContainer.getChildAt(0) as TextView
        assertEquals("待检验  6", header.text.toString())
        assertEquals(listOf("SN2001", "SN2002", "SN2003", "SN2004", "SN2005", "SN2006"), Screens.titles(list, R.id.title_text))
    }

    @Test
    fun aPassingReportSendsQuantityInspectorItemsAndReloads() {
        val screen = open(9103, "all")
        // The quantity is set on the NumberView itself, not typed.
        screen.findViewById<NumberView>(R.id.update_number_view).number = 3.0
        // Ticking every item makes the report a pass, sent as status 0.
        items(screen).forEach { it.findViewById<CheckBox>(R.id.item_check).performClick() }
        screen.findViewById<EditText>(R.id.remark_edit).setText("抽检合格")
        submit(screen)

        backend.await { Screens.lastToast() == "检验报工成功" }
        val sent = executions().single()
        assertEquals("/api/qc/processings/9103/executions", sent.path)
        // The quantity may come as a decimal such as "3.0", so only the part before the point is
        // compared.
        assertEquals("3", sent.params["quantity"]!!.substringBefore('.'))
        assertEquals("0", sent.params["status"])
        assertEquals("1", sent.params["staffId"])
        assertEquals("抽检合格", sent.params["comments"])
        val checked = JsonParser().parse(sent.params["qcItems"]).asJsonArray
        // The checked items go in display order, with ids 3 and 4, and none is waived.
        assertEquals(listOf(3, 4), checked.map { it.asJsonObject["id"].asInt })
        assertTrue(checked.all { it.asJsonObject["waived"].asInt == 0 })
        // The second request for the processing is the reload after the report.
        backend.await { Screens.requests(backend, "/api/qc/processings/9103").size == 2 }
        // the reloaded report counts the 3 passed of 5, and 2 still wait
        assertEquals("3/5个", Screens.text(screen.window.decorView, R.id.qc_total_number_text))
        assertEquals("2", Screens.text(screen.window.decorView, R.id.red_number_text))
        screen.onBackPressed()
        screen.finish()
        // After a successful report the screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
    }

    @Test
    fun theQuantityMustBeAboveZeroAndWithinWhatWaits() {
        val screen = open(9103, "all")
        items(screen).forEach { it.findViewById<CheckBox>(R.id.item_check).performClick() }
        val number = screen.findViewById<NumberView>(R.id.update_number_view)
        number.number = 0.5
        Screens.tap(number.findViewById(R.id.sub_btn)) // the minus button stops at the minimum, 0
        // The minus button does not go below 0, and 0 is then rejected by the above-zero check.
        assertEquals(0.0, number.number, 0.0)
        submit(screen)
        assertEquals("检验报工数量需大于0", Screens.lastToast())
        // Report 9103 has 5 waiting, which the passing test confirms with 3/5 inspected and 2
        // left, so 6 is over the limit.
        number.number = 6.0
        submit(screen)
        assertEquals("检验数量超过最多可检验数", Screens.lastToast())
        // Neither rejected attempt reaches the backend.
        assertTrue(executions().isEmpty())
    }

    @Test
    fun aLonePointIsNoQuantity() {
        val screen = open(9103, "all")
        items(screen).forEach { it.findViewById<CheckBox>(R.id.item_check).performClick() }
        // Typing "." straight into the number edit, past the setter, gives no quantity and meets
        // the same above-zero check.
        screen.findViewById<NumberView>(R.id.update_number_view).findViewById<EditText>(R.id.number_edit).setText(".")
        submit(screen)
        assertEquals("检验报工数量需大于0", Screens.lastToast())
        assertTrue(executions().isEmpty())
    }

    @Test
    fun aFailedItemAsksWhatToDoAndAMeasuredValueOutOfLimitsFails() {
        val screen = open(9101, "all")
        // Report 9101's standard has two items: a check item and a measured diameter.
        val (look, diameter) = items(screen)
        look.findViewById<CheckBox>(R.id.item_check).performClick()
        // the measured item is ticked only by a value within its limits
        assertFalse(diameter.findViewById<CheckBox>(R.id.item_check).isEnabled)
        // 50.05 lies within 49.9 to 50.1 and ticks the item; 50.3 is above 50.1 and unticks it.
        valueOf(diameter).setText("50.05")
        assertTrue(diameter.findViewById<CheckBox>(R.id.item_check).isChecked)
        valueOf(diameter).setText("50.3")
        assertFalse(diameter.findViewById<CheckBox>(R.id.item_check).isChecked)
        // With an item failed, submit opens a dialog listing the failed items instead of sending.
        submit(screen)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("外径", Screens.text(dialog.findViewById<LinearLayout>(R.id.unavailable_items)!!.getChildAt(0), R.id.unvaliable_text))
        // Choosing item_stock_in leads to a request with status 2 and the quantity held at 1 by
        // the measured item.
        Screens.tap(dialog.findViewById(R.id.item_stock_in)!!)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        backend.await { executions().isNotEmpty() }
        val sent = executions().single().params
        assertEquals("2", sent["status"])
        assertEquals("1", sent["quantity"])
        val results = JsonParser().parse(sent["qcItems"]).asJsonArray.map { it.asJsonObject }
        // The failed item is sent with waived set to 1 and its measured 50.3.
        assertEquals(1, results[1]["waived"].asInt)
        assertEquals(50.3, results[1]["result"].asDouble, 0.0)
    }

    @Test
    fun aRepairOfAScannedSnShowsOnItsHistoryCardWithItsSnAndTheSnNoLongerWaits() {
        val screen = open(9102, "all")
        // the inspector the picker offers
        Screens.tap(screen.findViewById(R.id.item_update_people))
        val picker = Screens.openStarted(screen, SelectUpdateStaffsActivity::class.java)
        // recyclerView() takes the list out of the picker's RefreshRecyclerView.
        val staffs = picker.findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).recyclerView()
        backend.await { Screens.titles(staffs, R.id.title_text).contains("刘洋") }
        Screens.tap(staffs, R.id.title_text, "刘洋")
        // returnResult hands the picker's result back to the detail, setting 刘洋 as the inspector.
        Screens.returnResult(screen, picker)
        Screens.tap(screen.findViewById(R.id.sn_scan_btn))
        val scanner = Screens.openStarted(screen, QcTaskQRScanActivity::class.java)
        // handleDecode returns true for an accepted code; SN2001 is one of report 9102's waiting
        // SNs.
        assertTrue(scanner.handleDecode("c1|1|B200|1|SN2001|SC20261202", "QR_CODE"))
        // The confirm menu item ends scanning and sets the result that the next line hands back.
        scanner.onOptionsItemSelected(RoboMenuItem(com.jaltero.procedure.R.id.confirm))
        Screens.returnResult(screen, scanner)
        // 外观 passes, 尺寸 fails: sent to repair (the dialog's default)
        items(screen)[0].findViewById<CheckBox>(R.id.item_check).performClick()
        submit(screen)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        backend.await { Screens.requests(backend, "/api/qc/processings/9102").size == 2 }
        // The 6 SNs that were waiting, less the scanned SN2001, leave 5.
        assertEquals("5", Screens.text(screen.window.decorView, R.id.pend_qc_number_text))

        shadowOf(screen).clickMenuItem(com.jaltero.procedure.R.id.history)
        val history = Screens.openStarted(screen, ProcedureQcHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.recycler_view)
        backend.await { Screens.rows(list).size == 1 }
        val card = Screens.rows(list).single()
        // The picked inspector heads the staff line, followed by two spaces.
        assertTrue(Screens.text(card, R.id.unqualified_staff_info_text).startsWith("刘洋  "))
        assertEquals("次品·返修", Screens.text(card, R.id.textView9))
        assertEquals("未确认", Screens.text(card, R.id.type_text))
        val results = card.findViewById<LinearLayout>(R.id.qualified_failed_items_container)
        // Each item's text is three lines: the characteristic, its requirement, and the actual
        // result.
        assertEquals(listOf("质量特性：外观\n检验要求：无毛刺\n实际结果：合格", "质量特性：尺寸\n检验要求：符合图纸\n实际结果：不合格"),
                (0 until results.childCount).map { Screens.text(results.getChildAt(it), R.id.qc_item_text) })
        // the card's SN码 lists the SN sent with it
        Screens.tap(card.findViewById(R.id.unqualified_more_sn))
        val sns = Screens.firstList(Screens.openStarted(history, QcHistorySnActivity::class.java).findViewById(R.id.refresh_recycler_view))!!
        backend.await { Screens.rows(sns).size == 2 }
        // Two rows: the group header and the one SN sent with the report.
        assertEquals(listOf("SN2001"), Screens.titles(sns, R.id.title_text))
    }

    @Test
    fun aMeasuredItemWithOnlyALowerLimitPassesAboveIt() {
        // Removing maxValue from the backend's stored standard before opening leaves the measured
        // item with only a lower limit.
        backend.server.collection("qcDetails").map { it.asJsonObject }.single { it["processingId"].asLong == 9101L }
                .getAsJsonObject("qcInfo").getAsJsonObject("qcStandard").getAsJsonArray("qcItems")[1].asJsonObject.remove("maxValue")
        val screen = open(9101, "all")
        val (look, diameter) = items(screen)
        look.findViewById<CheckBox>(R.id.item_check).performClick()
        valueOf(diameter).setText("50.3")
        // 50.3, which failed when the upper limit was 50.1, now ticks.
        assertTrue(diameter.findViewById<CheckBox>(R.id.item_check).isChecked)
        submit(screen)
        backend.await { Screens.lastToast() == "检验报工成功" }
        // With every item passing, the status is 0.
        assertEquals("0", executions().single().params["status"])
    }
}

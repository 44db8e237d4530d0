/*
 * Robolectric tests of the procedure task detail screen and its repair variant, run against the
 * server held by the Backend rule. Each test logs in through Screens and opens a screen in one of
 * three ways: by intent, through the QC task list's help button, or through an ARouter postcard.
 * It then waits with backend.await until the asynchronous load has filled a view. Finally it acts
 * through Screens taps and menu clicks and checks view text, intent extras and the requests the
 * server recorded. Some tests edit the server's collections before login so the screen loads other
 * records.
 */
package com.jaltero.procedure.module

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.SystemConfig
import com.jaltero.modules.inspection.ProcedureQcTaskActivity
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar

/** The QC list's help button and the procedure task detail (/procedure/ProcessDetailsActivity) it opens: report work on a task. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class ProcessDetailsActivityTest {
    /**
     * Supplies the server and its recorded requests; await polls until a condition holds, so every
     * check after a network call goes through it.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Only the first test turns use_help_worker on, and this resets the config after every test so
     * that setting does not reach the tests that follow.
     */
    @After
    fun resetConfig() = SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig())

    /**
     * Reads a view's text by id from the whole window, so it also finds views inside panels and
     * toolbars.
     */
    private fun text(screen: Activity, id: Int) = Screens.text(screen.window.decorView, id)

    /**
     * Sets all three fields every time, so a second call replaces what the first one left;
     * comments defaults to empty.
     */
    private fun report(screen: Activity, qualified: String, defective: String, comments: String = "") {
        screen.findViewById<EditText>(R.id.etQualified).setText(qualified)
        screen.findViewById<EditText>(R.id.etDefective).setText(defective)
        screen.findViewById<EditText>(R.id.etReportComments).setText(comments)
        // the button takes one tap in half a second
        Screens.idleFor(600)
        Screens.tap(screen.findViewById(R.id.btnReport))
    }

    @Test
    fun anInspectorReportsWorkOnProductionsBehalfAndTheQcListReloads() {
        val host = Screens.login(backend)
        SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig(use_help_worker = true))
        // The QC list is opened as the host that later receives the detail screen's result.
        val qcTasks = Screens.open(host, ProcedureQcTaskActivity.newIntent(host, 1L, 1), ProcedureQcTaskActivity::class.java)
        val list = Screens.firstList(qcTasks.findViewById(R.id.refresh_recycler_view))!!
        // Both conditions are needed so that single() below sees the loaded task row and not an
        // empty list; it fails if more than one row has a code_text.
        backend.await { Screens.rows(list).isNotEmpty() && Screens.rows(list, R.id.code_text).isNotEmpty() }
        val task = Screens.rows(list, R.id.code_text).single().second
        assertEquals(View.VISIBLE, task.findViewById<View>(R.id.help_work_btn).visibility)

        // the help button goes through ARouter to the procedure task of that bill and product
        Screens.tap(task.findViewById(R.id.help_work_btn))
        // The detail screen is started for a result, which is what lets returnResult below trigger
        // the list's reload.
        val started = shadowOf(qcTasks).peekNextStartedActivityForResult()
        assertEquals(7001L, started.intent.getLongExtra("productsPSectionId", 0))
        assertEquals(501L, started.intent.getLongExtra("productionOrderId", 0))
        // rootItemId travels as a String, unlike the two Long ids.
        assertEquals("301", started.intent.getStringExtra("rootItemId"))
        val screen = Screens.openStarted(qcTasks, ProcessDetailsActivity::class.java)
        backend.await { text(screen, R.id.tvProgress).isNotEmpty() }
        assertEquals("A100 | 法兰盘", text(screen, R.id.tvProductionCodeName))
        assertEquals("SC20261201", text(screen, R.id.tvBillNumber))
        assertEquals("8/20件", text(screen, R.id.tvProgress))

        report(screen, "5", "1", "代报工")
        backend.await { Screens.lastToast() == "报工成功" }
        // single fails if the screen sent no POST or more than one.
        val sent = Screens.requests(backend, "/api/production/job-bookings").single { it.method == "POST" }.params
        assertEquals(listOf("7001", "501", "301", "5", "1", "代报工"),
                listOf("worPtId", "workOrderNumberId", "itemId", "qualifiedQty", "unQualifiedQty", "comments").map { sent[it] })
        // A successful report clears the quantity field.
        assertEquals("", text(screen, R.id.etQualified))
        // Progress is 8 before the report and adds both counts: 8 + 5 qualified + 1 defective =
        // 14.
        assertEquals("14/20件", text(screen, R.id.tvProgress))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)

        Screens.returnResult(qcTasks, screen)
        // The first request was the initial load, so a second one is the reload that the RESULT_OK
        // return causes.
        backend.await { Screens.requests(backend, "/api/qc/tasks").size == 2 }
    }

    @Test
    fun forARepairQc3OpensTheRepairTaskAndReportsOnIt() {
        val host = Screens.login(backend)
        // ProcedureQcTaskActivity.onHelpUpdateClick, isRepair: the repair id goes as repairId
        val postcard = ARouter.getInstance().build("/procedure/RepairProcessDetailsActivity").withLong("repairId", 1L)
        // completion resolves the route path to its destination class, which the Intent below
        // needs.
        LogisticsCenter.completion(postcard)
        val screen = Screens.start(RepairProcessDetailsActivity::class.java, Intent(host, postcard.destination).putExtras(postcard.extras))
        backend.await { text(screen, R.id.tvProgress).isNotEmpty() }
        assertEquals("A200 | 轴套", text(screen, R.id.tvProductionCodeName))
        assertEquals("1/3个", text(screen, R.id.tvProgress))

        // With both quantities empty, the screen only shows the toast and sends nothing.
        report(screen, "", "")
        assertEquals("请输入报工数量", Screens.lastToast())
        report(screen, "2", "")
        backend.await { Screens.lastToast() == "报工成功" }
        val sent = Screens.requests(backend, "/api/production/repair-job-bookings").single().params
        // A blank defective field is sent as "0".
        assertEquals(listOf("1", "2", "0"), listOf(sent["repairId"], sent["qualifiedQty"], sent["unQualifiedQty"]))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun aReportNeedsAQuantityAndTheTasksReportsOpenFromTheMenu() {
        val host = Screens.login(backend)
        // the scan screen names the product itemId
        val intent = ProcessDetailsActivity.newIntentN(host, 7002L, 502L, null, true)
        val screen = Screens.open(host, intent, ProcessDetailsActivity::class.java)
        backend.await { text(screen, R.id.tvProgress).isNotEmpty() }
        assertTrue(screen.findViewById<View>(R.id.etQualified).isFocused)

        report(screen, "0", "")
        assertEquals("请输入报工数量", Screens.lastToast())
        // A negative qualified count is refused even when the defective count is positive.
        report(screen, "-2", "3")
        assertEquals("请输入报工数量", Screens.lastToast())
        // Neither refused report reached the server.
        assertEquals(0, Screens.requests(backend, "/api/production/job-bookings").size)

        // without the caller's product, the task's own is reported
        report(screen, "", "2")
        backend.await { Screens.lastToast() == "报工成功" }
        // With no itemId given, the task's own item, 302, is reported.
        assertEquals("302", Screens.requests(backend, "/api/production/job-bookings").single().params["itemId"])

        shadowOf(screen).clickMenuItem(R.id.action_history)
        val history = Screens.openStarted(screen, ProcessTaskHistoryActivity::class.java)
        assertEquals(7002L, history.intent.getLongExtra("productsPSectionId", 0))
        // The history receives the task id and the unit used in the progress text.
        assertEquals("个", history.intent.getStringExtra("unit"))
        // the report just made is listed, by whom and when
        val list = history.findViewById<RecyclerView>(R.id.rvItems)
        backend.await { Screens.rows(list).isNotEmpty() }
        val staff = Screens.text(Screens.rows(list).single(), R.id.staff_text)
        // The assert message is the actual text, so a failure shows what the row held.
        assertTrue(staff, staff.startsWith("管理员  今天 "))
    }

    @Test
    fun aReportOfThisDayAYearAgoShowsItsDateNotToday() {
        val yearAgo = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }.time
        // createTime is in seconds, so the millisecond time is divided by 1000; worPtId 7002 ties
        // the record to the task opened below.
        backend.server.collection("procedureJobBookings").add(JsonParser().parse(
                """{"id": 9, "worPtId": 7002, "staffName": "张三", "createTime": ${yearAgo.time / 1000}, "qualifiedQty": 1, "unQualifiedQty": 0, "qfdState": 2, "qfdTagName": "待审核", "uqfdState": 2, "uqfdTagName": "待审核"}"""))
        val host = Screens.login(backend)
        val screen = Screens.open(host, ProcessDetailsActivity.newIntentN(host, 7002L, 502L, null, true), ProcessDetailsActivity::class.java)
        backend.await { text(screen, R.id.tvProgress).isNotEmpty() }
        shadowOf(screen).clickMenuItem(R.id.action_history)
        val list = Screens.openStarted(screen, ProcessTaskHistoryActivity::class.java).findViewById<RecyclerView>(R.id.rvItems)
        backend.await { Screens.rows(list).isNotEmpty() }
        // A date outside today is shown as month-day and time with no year, in the test JVM's
        // default time zone.
        assertEquals("张三  " + SimpleDateFormat("MM-dd HH:mm").format(yearAgo), Screens.text(Screens.rows(list).single(), R.id.staff_text))
    }

    @Test
    fun theReportsOfATaskWithABlankProductionUnitShowItsUnit() {
        // Blanks punit on the item of the second product record.
        backend.server.collection("procedureProducts")[1].asJsonObject.getAsJsonObject("item").addProperty("punit", "")
        val host = Screens.login(backend)
        val screen = Screens.open(host, ProcessDetailsActivity.newIntentN(host, 7002L, 502L, null, true), ProcessDetailsActivity::class.java)
        backend.await { text(screen, R.id.tvProgress).isNotEmpty() }
        shadowOf(screen).clickMenuItem(R.id.action_history)
        // The unit passed on is still "个", the same as in the other history test.
        assertEquals("个", Screens.openStarted(screen, ProcessTaskHistoryActivity::class.java).intent.getStringExtra("unit"))
    }

    @Test
    fun theMachinesPanelShowsTheTasksMachinesAndSetsAStatus() {
        val host = Screens.login(backend)
        val screen = Screens.open(host, ProcessDetailsActivity.newIntentN(host, 7001L, 501L, "301"), ProcessDetailsActivity::class.java)
        val machines = screen.findViewById<RecyclerView>(R.id.rcMachine)
        // Waits for both machines, since the panel loads after the screen opens.
        backend.await { Screens.rows(machines).size == 2 }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.processFacility).visibility)
        assertEquals(listOf("数控车床1号", "数控车床2号"), Screens.titles(machines, R.id.tvProcessMachineName))
        val producing = Screens.rows(machines)[0]
        assertEquals("生产", Screens.text(producing, R.id.tvProcessMachineStatus))
        // held 3725 s when loaded; the panel's countdown adds the seconds since
        assertTrue(Screens.text(producing, R.id.tvProcessMachineTime).startsWith("1:02:0"))
        Screens.idleFor(10_000)
        assertTrue(Screens.text(producing, R.id.tvProcessMachineTime).startsWith("1:02:1"))
        // A machine that is already producing gets no produce button.
        assertEquals(View.GONE, producing.findViewById<View>(R.id.btnMachineProduce).visibility)
        // the second machine is taken by another task: no status buttons
        assertEquals(View.GONE, Screens.rows(machines)[1].findViewById<View>(R.id.btnMachineStop).visibility)

        Screens.tap(producing.findViewById(R.id.btnMachinePause))
        // The confirmation is a support AlertDialog, and a positive click sends the status change.
        val dialog = Screens.latestDialog() as android.support.v7.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        backend.await { Screens.lastToast() == "设置成功" }
        val sent = Screens.requests(backend, "/api/production/procedure-machines/status").single().params
        // Pausing machine 1 sends status 3.
        assertEquals("1" to "3", sent["machineId"] to sent["machineStatus"])
        // After the status is set, the machine list is requested again, and the row shows the new
        // status from that reload.
        backend.await { Screens.requests(backend, "/api/production/procedure-machines").size == 2 }
        backend.await { Screens.text(Screens.rows(machines)[0], R.id.tvProcessMachineStatus) == "暂停" }

        // a machine's history, and its records on this task
        Screens.tap(Screens.rows(machines)[0])
        val history = Screens.openStarted(screen, ProductionProcessHistoryActivity::class.java)
        val logs = history.findViewById<android.widget.ListView>(R.id.lvItems)
        backend.await { logs.adapter != null }
        assertEquals("数控车床1号", history.supportActionBar!!.title)
        // The history screen asks for the tapped machine's operate logs.
        assertEquals("/api/production/machines/1/operate-logs", backend.server.requests().last().path)
        Screens.tap(Screens.rows(machines)[0].findViewById(R.id.tvLookMoreRecord))
        // nextStartedActivity takes the intent off the queue, so it reads the start caused by the
        // tap just before it.
        val records = shadowOf(screen).nextStartedActivity
        assertEquals(ProcedureMachineOperateRecordActivity::class.java.name, records.component!!.className)
        assertEquals(7001L, records.getLongExtra("worPtId", 0))
    }

    @Test
    fun theFlowPanelShowsTheProceduresBeforeAndWhereTheWorkGoes() {
        val host = Screens.login(backend)
        val screen = Screens.open(host, ProcessDetailsActivity.newIntentN(host, 7001L, 501L, "301"), ProcessDetailsActivity::class.java)
        backend.await { screen.findViewById<View>(R.id.processFlow).visibility == View.VISIBLE }
        // Procedure 303 belongs to task 7001, and single checks that the flow was loaded once.
        assertEquals("/api/production/work-order-procedures/303", Screens.requests(backend, "/api/production/work-order-procedures/303").single().path)
        val rows = screen.findViewById<android.view.ViewGroup>(R.id.llContainer)
        assertEquals(listOf("下料", "车削"), Screens.titles(rows, R.id.tvFlowProcedureName))
        // The first earlier procedure produced 20 and passed on 18.
        assertEquals("已生产 20，已流转 18", Screens.text(rows.getChildAt(0), R.id.tvFlowQuantity))
        assertEquals("流向·装配", text(screen, R.id.tvStreamName))
        // The staff names are joined with no separator.
        assertEquals("王强李娜", text(screen, R.id.tvStaffName))

        // the earlier procedure opens its flow record
        Screens.tap(rows.getChildAt(0))
        val flow = Screens.openStarted(screen, ProcedureProcessFlowDetailActivity::class.java)
        backend.await { Screens.text(flow.window.decorView, R.id.tvFlowStaff).isNotEmpty() }
        assertEquals("下料 → 车削", Screens.text(flow.window.decorView, R.id.tvFlowRoute))
        // 18 matches the transferred count shown on the first flow row.
        assertEquals("18", Screens.text(flow.window.decorView, R.id.tvFlowDetailQuantity))
    }
}

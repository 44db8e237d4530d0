/*
 * Drives the live machine detail screen against the fake server held by the Backend rule. Each
 * test logs in and opens the screen for module M-01 and machine 11 with the task from task(), then
 * waits until the task count, module status and stop button texts are filled. The server's stored
 * JSON collections are the shared state: tests edit liveMachines or iotModules before open() to
 * pick a case, and read machine() afterwards to see what a request stored. Requests are checked
 * through the server log, which clearLog empties so that later checks see only what one step
 * caused. The later tests follow the screens the detail starts: reporting, records, operation logs
 * and automatic reporting settings.
 */
package com.jaltero.procedure.module

import android.app.Activity
import android.content.DialogInterface
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import com.jaltero.procedure.module.entities.MachineTaskEntity
import com.jaltero.procedure.module.view.SwitchProductionBottomDialog
import lecho.lib.hellocharts.view.LineChartView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.math.BigDecimal

/**
 * The live machine detail as the machine list opens it for machine 11 of
 * procedure 5 working on WO-101 (procedure task 401), and the screens it leads to.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceModuleDetailActivityTest {
    /**
     * JUnit builds a new test instance for every test, so each test gets its own Backend rule.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Both are set only by open(); a test that never calls it must not use screen, text() or
     * view().
     */
    private lateinit var host: Activity
    private lateinit var screen: DeviceModuleDetailActivity

    /**
     * The current task handed to the screen: worPtId 401 is the procedure task that reports and
     * records are keyed on, and worOrderId 101 is sent as the work order id when reporting.
     */
    private fun task() = MachineTaskEntity(worOrderId = 101, worOrderNumber = "WO-101",
            worProcedureId = 301, worPtId = 401, itemId = 201, itemCode = "P-201", itemName = "外壳", unit = "个",
            totalQuantity = BigDecimal(100), producedNum = BigDecimal("40.00"), defectiveQuantity = BigDecimal(2),
            planStartTime = 1765756800, planEndTime = 1765843200, comments = "注意毛刺", qcMethodType = 0, headQcStatus = 1)

    /**
     * Returns the first stored live machine as the live JsonObject, so addProperty on it changes
     * what the server hands out from then on; read after a request, it shows what the server
     * stored.
     */
    private fun machine() = backend.server.collection("liveMachines")[0].asJsonObject

    /**
     * The order matters: login yields the host, settle lets the opening requests run, and the
     * await keeps every assertion from running before the loaded data has reached those three
     * views.
     */
    private fun open(): DeviceModuleDetailActivity {
        host = Screens.login(backend)
        screen = Screens.open(host, DeviceModuleDetailActivity.newIntent(host, "M-01", 11, "注塑机1号", 5, task()),
                DeviceModuleDetailActivity::class.java)
        backend.settle()
        backend.await { text(R.id.tvTasksCount).isNotEmpty() && text(R.id.tvModuleStatus).isNotEmpty() && text(R.id.debugStopBtn).isNotEmpty() }
        return screen
    }

    private fun text(id: Int) = Screens.text(screen.window.decorView, id)
    private fun <T : View> view(id: Int) = screen.findViewById<T>(id)
    /**
     * Each logged request as method plus path, so containsAll and isEmpty can check calls without
     * regard to their query parameters.
     */
    private fun paths() = backend.server.requests().map { it.method + " " + it.path }

    /**
     * Clicks the positive button of the newest AlertDialog, then idles so that the click's work
     * has run before the next assertion.
     */
    private fun confirm() {
        (Screens.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.idle()
    }

    @Test
    fun theLiveDetailShowsConnectionStatusTaskOutputAndChartsAndPollsEveryMinute() {
        open()
        assertEquals("注塑机1号", screen.supportActionBar!!.title)
        assertEquals("连接成功", text(R.id.tvModuleStatus))
        assertEquals("WO-101", text(R.id.tvOrderNumAndName))
        assertEquals("P-201 | 外壳", text(R.id.tvProductionCodeAndName))
        // Module output 40 of 100; 40 of the task's 100 done; WO-102 is the one task to switch to.
        assertEquals("40/100", text(R.id.tv_total_quantity))
        assertEquals("40", text(R.id.tv_quantity))
        assertEquals("共1条", text(R.id.tvTasksCount))
        assertEquals("WO-102", text(R.id.tv_switch_num))
        // Paused machine: debug/stop and produce buttons.
        assertEquals("停止", text(R.id.debugStopBtn))
        assertEquals("生产", text(R.id.startPauseBtn))
        // The chart fills after the data arrives, so the test waits until its first line holds 24
        // points before checking that it is visible.
        backend.await { view<LineChartView>(R.id.lcv_chart).lineChartData.lines[0].values.size == 24 }
        assertEquals(View.VISIBLE, view<View>(R.id.lcv_chart).visibility)
        // The four loads made on opening; containsAll ignores their order and any extra requests.
        assertTrue(paths().containsAll(listOf("GET /api/iot/modules/M-01", "GET /api/production/machines/11",
                "GET /api/production/machines/11/tasks", "GET /api/iot/statistics")))
        // Statistics are fetched per type, and all three types 0, 1 and 2 were asked for.
        assertEquals(setOf("0", "1", "2"), Screens.requests(backend, "/api/iot/statistics").map { it.params["type"] }.toSet())
        // procedureId is the 5 passed to newIntent, and single() fails if the tasks were loaded
        // more than once.
        assertEquals("5", Screens.requests(backend, "/api/production/machines/11/tasks").single().params["procedureId"])

        // The status time counts on from the machine's 125 s; a minute later everything reloads.
        backend.server.clearLog()
        Screens.idleFor(1000)
        // The whole text must match, so it reads 2:6 to 2:9: 125 s plus at least the one second
        // idled, with unpadded seconds.
        assertTrue(text(R.id.tv_state_time), Regex("2:[6-9]").matches(text(R.id.tv_state_time)))
        Screens.idleFor(60_000)
        backend.settle()
        assertTrue(Screens.requests(backend, "/api/production/machines/11").isNotEmpty())
        // The log was cleared before the wait, so this single module request is the one the
        // minute's poll made.
        assertEquals(1, Screens.requests(backend, "/api/iot/modules/M-01").size)

        // The qualified-rate tab has no data: the chart gives way to the empty panel.
        Screens.tap(view(R.id.tv_defective_rate))
        assertEquals(View.GONE, view<View>(R.id.lcv_chart).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.ll_defective_rate).visibility)
    }

    @Test
    fun theModuleWithoutSignalOffersHelp() {
        // connectStatus 2 on the stored module gives the no-signal text, and the status row then
        // leads to the help screen.
        backend.server.collection("iotModules")[0].asJsonObject.addProperty("connectStatus", 2)
        open()
        assertEquals("无信号查看帮助", text(R.id.tvModuleStatus))
        Screens.tap(view(R.id.llModuleStatusLayout))
        Screens.openStarted(screen, ModuleConnectHelpActivity::class.java)
    }

    @Test
    fun settingTheStatusAsksFirstThenSendsItAndShowsTheNewStatus() {
        open()
        backend.server.clearLog()
        Screens.tap(view(R.id.startPauseBtn))
        // The tap alone sends nothing; the PUT only follows the confirm.
        assertTrue(paths().isEmpty())
        confirm()
        backend.await { text(R.id.startPauseBtn) == "暂停" }
        val put = Screens.requests(backend, "/api/production/machines/11/status").single()
        assertEquals("PUT", put.method)
        // Status 2 is what the produce button asks for; once it is stored, the button reads pause
        // and the wave view shows.
        assertEquals("2", put.params["machineStatus"])
        assertEquals(View.VISIBLE, view<View>(R.id.wave).visibility)

        // Error: the error button asks for status 4 and then cannot be pressed again.
        Screens.tap(view(R.id.btn_work_down))
        confirm()
        backend.await { !view<Button>(R.id.btn_work_down).isEnabled }
        // The stored machine, read back through machine(), shows that status 4 arrived.
        assertEquals("4", machine().get("machineStatus").asString)
    }

    @Test
    fun reportingWorkSendsTheQuantitiesOfTheCurrentTask() {
        // With the machine at status 2, the work button opens the report screen; at status 0 it
        // asks to produce instead, which the next test covers.
        machine().addProperty("machineStatus", 2)
        open()
        Screens.tap(view(R.id.btn_work))
        val report = Screens.openStarted(screen, TaskPrepareActivity::class.java)
        // taskId carries the current task's worPtId.
        assertEquals(401L, report.intent.getLongExtra("taskId", 0))
        Screens.tap(report.findViewById(R.id.btnReport))
        assertEquals("请输入报工数量", Screens.lastToast())
        Screens.idleFor(600)
        report.findViewById<EditText>(R.id.etQualified).setText("8")
        report.findViewById<EditText>(R.id.etDefective).setText("1")
        Screens.tap(report.findViewById(R.id.btnReport))
        backend.await { report.isFinishing }
        assertEquals(Activity.RESULT_OK, Screens.result(report).first)
        val post = Screens.requests(backend, "/api/production/job-bookings").single { it.method == "POST" }
        // worPtId and workOrderNumberId come from task() (401 and 101); 8 and 1 are the typed
        // qualified and defective counts.
        assertEquals(listOf("401", "101", "8", "1"), listOf("worPtId", "workOrderNumberId", "qualifiedQty", "unQualifiedQty").map { post.params[it] })
    }

    @Test
    fun aStoppedMachineIsSetProducingInsteadOfReporting() {
        machine().addProperty("machineStatus", 0)
        open()
        Screens.tap(view(R.id.btn_work))
        confirm()
        backend.await { machine().get("machineStatus").asString == "2" }
        // No activity was started, so the tap only changed the status and opened no report screen.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun switchingTheTaskMakesItCurrentOnTheMachine() {
        open()
        backend.server.clearLog()
        Screens.tap(view(R.id.ll_switch_num))
        // The picker is a bottom dialog fragment found by its tag; its view is the ListView
        // itself.
        val dialog = screen.supportFragmentManager.findFragmentByTag("switchProduction") as SwitchProductionBottomDialog
        val list = dialog.view as ListView
        assertEquals(1, list.adapter.count)
        // Only WO-102 is offered, since the current WO-101 is not a task to switch to.
        assertTrue((list.adapter.getItem(0) as String).startsWith("WO-102"))
        list.performItemClick(null, 0, 0)
        Screens.idle()
        // The header changes right after the click and is checked before the test waits for the
        // PUT.
        assertEquals("WO-102", text(R.id.tvOrderNumAndName))
        backend.await { Screens.requests(backend, "/api/production/machines/11/current-task").isNotEmpty() }
        val put = Screens.requests(backend, "/api/production/machines/11/current-task").single()
        // 402 is the procedure task of WO-102.
        assertEquals("402", put.params["worPtId"])
        // WO-102 waits for its first article: the procedure says it is under way.
        backend.await { text(R.id.btn_work) == "首检中" }
        // One fetch of the new task's procedure 302 is made, and it leaves the work button in its
        // first-article state.
        assertEquals(1, Screens.requests(backend, "/api/production/work-order-procedures/302").size)
        // WO-101 is now the task to switch back to.
        assertEquals("WO-101", text(R.id.tv_switch_num))
    }

    @Test
    fun aRefusedSwitchKeepsTheCurrentTask() {
        open()
        // without its machine the server refuses the current-task update
        backend.server.collection("liveMachines").remove(0)
        Screens.tap(view(R.id.ll_switch_num))
        val dialog = screen.supportFragmentManager.findFragmentByTag("switchProduction") as SwitchProductionBottomDialog
        (dialog.view as ListView).performItemClick(null, 0, 0)
        backend.await { Screens.requests(backend, "/api/production/machines/11/current-task").isNotEmpty() }
        // The server's error message becomes the toast, and the header stays on WO-101.
        assertEquals("记录不存在", Screens.lastToast())
        assertEquals("WO-101", text(R.id.tvOrderNumAndName))
    }

    @Test
    fun theChartDrawsOnlyTheWeeksAStatisticHas() {
        // the production statistic holds only its last 3 of 13 weeks
        backend.server.collection("machineStatistics")[0].asJsonObject.getAsJsonArray("week").run { repeat(10) { remove(0) } }
        open()
        Screens.tap(view(R.id.tv_chart_week))
        // After the trim, the week tab plots the three remaining values, 60, 61 and 62, in their
        // stored order.
        assertEquals(listOf(60f, 61f, 62f), view<LineChartView>(R.id.lcv_chart).lineChartData.lines[0].values.map { it.y })
        // the loss analysis tab has no weeks: the next poll redraws an empty chart
        Screens.tap(view(R.id.tvLossAnalysis))
        // Waiting past the minute's poll lets the refetch redraw the chart, now with no points.
        Screens.idleFor(60_000)
        backend.settle()
        assertEquals(0, view<LineChartView>(R.id.lcv_chart).lineChartData.lines[0].values.size)
    }

    @Test
    fun guidanceReportRecordsAndOperationRecordsOfTheCurrentTask() {
        open()
        Screens.tap(view(R.id.btnGuidance))
        val guidance = Screens.openStarted(screen, TaskGuidanceActivity::class.java)
        backend.await { Screens.text(guidance.window.decorView, R.id.tvGuidance).isNotEmpty() }
        assertEquals("料温220℃，保压5秒，取件后去毛刺。", Screens.text(guidance.window.decorView, R.id.tvGuidance))

        // The log action opens a popup menu; its items are run by calling the popup's listener
        // directly, and the same popup is used again below for the operation records.
        shadowOf(screen).clickMenuItem(R.id.actionLog)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.iAssignRecord))
        val records = Screens.openStarted(screen, ProcessTaskHistoryActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.rvItems)
        backend.await { Screens.rows(list).size == 2 }
        // Records are fetched for the current task's worPtId, 401.
        assertEquals("401", Screens.requests(backend, "/api/production/job-bookings").last().params["worPtId"])
        val first = Screens.rows(list)[0]
        assertTrue(Screens.text(first, R.id.staff_text).startsWith("张三"))
        // Spaces are stripped so that the check holds however the count and its unit are spaced.
        assertEquals("30个", Screens.text(first, R.id.qualified_number_text).replace(" ", ""))
        // Reports still pending (state 2) may be deleted; after the confirm the list reloads.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.delete_btn).visibility)
        assertEquals(View.GONE, Screens.rows(list)[1].findViewById<View>(R.id.delete_btn).visibility)
        Screens.tap(first.findViewById(R.id.delete_btn))
        confirm()
        backend.await { Screens.rows(list).size == 1 }
        assertEquals("DELETE", Screens.requests(backend, "/api/production/job-bookings/1").single().method)
        // After the deletion, the records screen's result is RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(records).resultCode)

        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.iOperatorRecord))
        val operations = Screens.openStarted(screen, ProcedureMachineOperateRecordActivity::class.java)
        val logs = operations.findViewById<RecyclerView>(R.id.rvItems)
        backend.await { Screens.rows(logs).size == 2 }
        // Each log's machineStatus is shown as its status label.
        assertEquals(listOf("生产", "故障"), Screens.rows(logs).map { Screens.text(it, R.id.record_status_text) })
    }

    @Test
    fun anOperationRecordWithoutStatusShowsAnEmptyStatus() {
        // With machineStatus removed from the first log, that log's label is empty.
        backend.server.collection("machineLogs")[0].asJsonObject.remove("machineStatus")
        host = Screens.login(backend)
        // Opened directly with machine 11, procedure 301 and task 401, the same ids that task()
        // carries.
        val operations = Screens.open(host, ProcedureMachineOperateRecordActivity.newIntent(host, 11L, 301L, 401L),
                ProcedureMachineOperateRecordActivity::class.java)
        val logs = operations.findViewById<RecyclerView>(R.id.rvItems)
        backend.await { Screens.rows(logs).size == 2 }
        assertEquals(listOf("", "故障"), Screens.rows(logs).map { Screens.text(it, R.id.record_status_text) })
    }

    @Test
    fun automaticReportingIsTurnedOnAtTheChosenFrequency() {
        open()
        shadowOf(screen).clickMenuItem(R.id.actionSetting)
        val settings = Screens.openStarted(screen, SetAutoAssignWorkActivity::class.java)
        // Without a frequencyType edit, the settings screen shows 2 hours; the last test sets 1 on
        // the module and sees 1 hour.
        assertEquals("2小时", Screens.text(settings.window.decorView, R.id.tvAssignFrequency))
        Screens.tap(settings.findViewById(R.id.llAssignFrequency))
        Screens.tap(Screens.latestDialog().findViewById(R.id.tv_an_hour))
        assertEquals("1小时", Screens.text(settings.window.decorView, R.id.tvAssignFrequency))
        val switch = settings.findViewById<Switch>(R.id.switchAutoAssign)
        // Flipping the switch sends the PUT straight away, and the settings screen finishes once
        // it succeeds.
        Screens.tap(switch)
        backend.await { settings.isFinishing }
        val put = Screens.requests(backend, "/api/iot/modules/M-01/auto-jbk").single()
        // hasAutoJbk 1 turns reporting on, and frequencyType 1 is the one hour just picked.
        assertEquals(listOf("1", "1"), listOf(put.params["hasAutoJbk"], put.params["frequencyType"]))
        assertEquals("开启自动报工成功", Screens.lastToast())
        // Hands the settings screen's result back to the detail before the detail's buttons are
        // checked.
        Screens.returnResult(screen, settings)
        // Automatic reporting: no report or operate buttons on the detail.
        backend.await { view<View>(R.id.operateBtns).visibility == View.GONE }
        assertTrue(!view<Button>(R.id.btn_work).isEnabled)
    }

    @Test
    fun turningAutomaticReportingOnKeepsTheModulesFrequency() {
        backend.server.collection("iotModules")[0].asJsonObject.addProperty("frequencyType", 1)
        open()
        shadowOf(screen).clickMenuItem(R.id.actionSetting)
        val settings = Screens.openStarted(screen, SetAutoAssignWorkActivity::class.java)
        assertEquals("1小时", Screens.text(settings.window.decorView, R.id.tvAssignFrequency))
        Screens.tap(settings.findViewById<Switch>(R.id.switchAutoAssign))
        backend.await { settings.isFinishing }
        // The module's stored frequencyType 1 is sent unchanged, since the picker is never opened.
        assertEquals("1", Screens.requests(backend, "/api/iot/modules/M-01/auto-jbk").single().params["frequencyType"])
    }
}

/*
 * Drives ProcedureDetailActivity under Robolectric against the Backend rule, which answers the
 * /api/production requests and keeps what they store. A test reaches the screen in one of two
 * ways: open() builds it directly from a hand-made ProcessTask, and procedureOfOrder() walks the
 * real chain of order detail, progress tab, procedure list and first procedure. Each test changes
 * one thing: assignees and machines, QC standard or plan, plan dates, SN reporting, outsourcing
 * and supplier, or workshop warehouse. It then checks the request parameters or body and the text
 * shown. Picker screens are started, filled in, and their results handed back before the next
 * assertion. Tests that go through procedureOfOrder() open the procedure again to check that the
 * change was stored and is shown anew.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.activity.order.CustomersActivity
import com.jaltero.bean.Assignee
import com.jaltero.bean.AssigneeInfoBean
import com.jaltero.bean.MachineItem
import com.jaltero.bean.Procedure
import com.jaltero.bean.ProcessTask
import com.jaltero.bean.QcPlan
import com.jaltero.bean.Staff
import com.jaltero.modules.productiontask.entities.QcStandardItem
import com.jaltero.newcorepro.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import java.util.Calendar

/** One procedure of a production order, opened from the order's procedure list. */
@RunWith(RobolectricTestRunner::class)
class ProcedureDetailActivityTest {
    /**
     * JUnit makes a new test instance for each test method, so every test starts from a new
     * Backend. Some tests edit its server collections in place before any screen loads them.
     */
    @get:Rule
    val backend = Backend()

    /** Procedure task 71 (车削, procedure 31) of bill 501: 张伟 on CNC-01, QC by 李娜 to 外观检验规范. */
    private fun task(id: Long = 71) = ProcessTask(id, Procedure(31, "车削")).apply {
        // Assignee id 1 with machine id 1 is the pair the redispatch test expects back as 1L to
        // listOf(1L).
        assigneesInfo = mutableListOf(AssigneeInfoBean(1, listOf(MachineItem(1, "CNC-01")), "张伟"))
        // A value of 1 keeps qcLayout visible; theOrderStateDecidesWhatCanBeChanged sets it to 0
        // and expects GONE.
        need_qc = 1
        qc_assignees = listOf(Assignee(5, "李娜"))
        // Plan 21 is the one the plans picker shows ticked when it opens.
        qcPlan = QcPlan(id = 21, name = "首检方案")
        qcStandard = QcStandardItem(11, "外观检验规范")
        // The start and end strings are shown joined by a hyphen as "12.01-12.10". A refused date
        // change must bring this text back.
        plan_start_time = "12.01"
        plan_end_time = "12.10"
    }

    // as productiontask.ProcedureListActivity builds it: the task, the bill's procedure set, state, bill id
    private fun open(task: ProcessTask = task(), state: Int = 1): ProcedureDetailActivity {
        val host = Screens.login(backend)
        // The arguments after the task are procedure set 9, the order state and bill 501. Set 9
        // comes back as procedureSetId in the machines request, and bill 501 comes back as wipId
        // or workOrderId.
        return Screens.open(host, ProcedureDetailActivity.newInstance(host, task, 9L, state, 501L), ProcedureDetailActivity::class.java)
    }

    /** Bill 603's 车削 (given QC) as its order, loaded anew, opens it: progress tab, procedure list, procedure. */
    private fun procedureOfOrder(): ProcedureDetailActivity {
        // Bill 603's first processing task is edited in the backend before the chain loads it.
        // Without need_qc the QC rows would be hidden and the QC picks in the order-based tests
        // would have nothing to tap.
        backend.server.collection("productionBills").map { it.asJsonObject }.single { it["id"].asLong == 603L }
                .getAsJsonArray("processing_task")[0].asJsonObject.addProperty("need_qc", 1)
        val host = Screens.login(backend)
        // The order detail is opened inside answersAfterTheFirstFrame, and settle() is called
        // before the progress tab's view is looked up.
        val order = backend.answersAfterTheFirstFrame {
            Screens.open(host, ProductionOrderDetailActivity.newInstance(host, 603, "SC20261303", 1, 1), ProductionOrderDetailActivity::class.java)
        }
        backend.settle()
        // The one ProductProcessFragment among the order's fragments is the progress tab. Its
        // procedure-list row starts ProcedureListActivity.
        Screens.tap(order.supportFragmentManager.fragments.filterIsInstance<ProductProcessFragment>().single().view!!.findViewById(R.id.rlProcedureListLayout))
        val list = Screens.openStarted(order, ProcedureListActivity::class.java)
        // Row 0 is 车削. The later assertions show it as task 61 of work order 603.
        Screens.tap(Screens.rows(list.findViewById<RecyclerView>(R.id.recyclerView))[0])
        // Every call logs in and builds a new chain. A second call therefore shows what the
        // backend now holds, not the first screen's in-memory state.
        return Screens.openStarted(list, ProcedureDetailActivity::class.java)
    }

    /**
     * Picker lists may fill only after the backend answers. The wait keeps names() and ticked()
     * from reading an empty list.
     */
    private fun pickerRows(screen: Activity): List<View> {
        val list = Screens.firstList(screen.findViewById(R.id.recyclerView))!!
        backend.await { Screens.rows(list).isNotEmpty() }
        return Screens.rows(list)
    }

    private fun names(screen: Activity) = pickerRows(screen).map { Screens.text(it, R.id.itemName) }

    /**
     * A row counts as picked when its icDone view is VISIBLE.
     */
    private fun ticked(screen: Activity) = pickerRows(screen).filter { it.findViewById<View>(R.id.icDone).visibility == View.VISIBLE }
            .map { Screens.text(it, R.id.itemName) }

    /**
     * first{} throws NoSuchElementException when no row has that name, so a missing name fails the
     * test here.
     */
    private fun tapRow(screen: Activity, name: String) = Screens.tap(pickerRows(screen).first { Screens.text(it, R.id.itemName) == name })

    /**
     * The AlertDialog here is the support-library one that the SN and outsourcing rows show. In
     * both dialogs item 0 leads to "是" and item 1 to "否", as the assertions show.
     */
    private fun choose(item: Int) {
        val list = (Screens.latestDialog() as AlertDialog).listView
        list.performItemClick(list.adapter.getView(item, null, list), item, item.toLong())
        Screens.idle()
    }

    /**
     * Each row gives name, a space, then machines. An assignee with no machine yields a trailing
     * space, as in "王强 ".
     */
    private fun assignees(screen: Activity): List<String> = Screens.rows(screen.findViewById<RecyclerView>(R.id.rvPersonInCharge)).map {
        Screens.text(it, R.id.tvChargePersonName) + " " + Screens.text(it, R.id.tvMachines)
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<android.widget.TextView>(id).text.toString()

    private fun title(screen: Activity) = screen.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).title

    /**
     * last() throws when no request was made to the path, so this also asserts that the request
     * happened.
     */
    private fun lastBody(path: String) = Screens.body(Screens.requests(backend, path).last())

    @Test
    fun peopleAndMachinesAreReassignedAndTheProcedureRedistributed() {
        val screen = open()
        assertEquals("车削", title(screen))
        assertEquals(listOf("张伟 设备：CNC-01"), assignees(screen))
        assertEquals("李娜", text(screen, R.id.tvQcChargePerson))

        // 王强 joins 张伟 from the staff picker; 张伟 keeps his machine
        Screens.tap(screen.findViewById(R.id.rlAddChargePerson))
        val staffPicker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(SelectBillStaffsActivity::class.java.name, staffPicker.intent.component!!.className)
        // The returned staff list holds the existing 张伟 (id 1) as well as the new 王强 (id 2). The
        // next assertion shows 张伟 keeping CNC-01, so an assignee who is picked again keeps his
        // machines.
        shadowOf(screen).receiveResult(staffPicker.intent, Activity.RESULT_OK, Intent().putExtra("type", 0)
                .putParcelableArrayListExtra("staffs", arrayListOf(Staff(1, "张伟"), Staff(2, "王强"))))
        Screens.idle()
        assertEquals(listOf("张伟 设备：CNC-01", "王强 "), assignees(screen))

        // 王强 gets CNC-02 from the procedure's free machines
        val row = Screens.rows(screen.findViewById<RecyclerView>(R.id.rvPersonInCharge))[1]
        Screens.tap(row.findViewById(R.id.tvAddMachine))
        val machines = Screens.openStarted(screen, SelectAvailableMachineActivity::class.java)
        // CNC-01 is still offered even though 张伟 already holds it.
        assertEquals(listOf("CNC-01", "CNC-02"), names(machines))
        assertEquals("选择设备", title(machines))
        // Both parameters come from open(): procedure 31 from the task and set 9 from newInstance.
        assertEquals(mapOf("procedureId" to "31", "procedureSetId" to "9"), Screens.requests(backend, "/api/production/procedure/machines/available").single().params)
        tapRow(machines, "CNC-02")
        assertEquals(listOf("CNC-02"), ticked(machines))
        // The add menu item confirms the picked machines; returnResult then hands the picker's
        // result to the detail screen.
        shadowOf(machines).clickMenuItem(R.id.add)
        Screens.returnResult(screen, machines)
        assertEquals(listOf("张伟 设备：CNC-01", "王强 设备：CNC-02"), assignees(screen))

        shadowOf(screen).clickMenuItem(R.id.save)
        // Save sends the redispatch and closes the screen afterwards, so waiting for isFinishing
        // waits for the backend's answer.
        backend.await { screen.isFinishing }
        assertEquals("重新派发成功", Screens.lastToast())
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
        val sent = lastBody("/api/production/bill/redispatch")
        assertEquals(71, sent["processingTaskId"].asInt)
        // Each assignee id is paired with its machine ids: 张伟 (1) with [1], 王强 (2) with [2].
        assertEquals(listOf(1L to listOf(1L), 2L to listOf(2L)), sent.getAsJsonArray("assigneeMachineParams").map { a: com.google.gson.JsonElement ->
            a.asJsonObject["assigneeId"].asLong to a.asJsonObject.getAsJsonArray("machineIds").map { m: com.google.gson.JsonElement -> m.asLong } })
        // The QC assignee 李娜 (id 5) is sent unchanged, even though only production people were
        // edited.
        assertEquals(5, sent.getAsJsonArray("qcAssigneeParams")[0].asJsonObject["assigneeId"].asInt)
    }

    @Test
    fun theReopenedProcedureShowsTheRedistributedStaffMachinesAndQcByName() {
        val screen = procedureOfOrder()
        Screens.tap(screen.findViewById(R.id.rlAddChargePerson))
        // A staff list holding only 张伟 (11) is returned, and the next line gives him CNC-02.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("type", 0)
                .putParcelableArrayListExtra("staffs", arrayListOf(Staff(11, "张伟"))))
        Screens.idle()
        Screens.tap(Screens.rows(screen.findViewById<RecyclerView>(R.id.rvPersonInCharge))[0].findViewById(R.id.tvAddMachine))
        val machines = Screens.openStarted(screen, SelectAvailableMachineActivity::class.java)
        tapRow(machines, "CNC-02")
        shadowOf(machines).clickMenuItem(R.id.add)
        Screens.returnResult(screen, machines)
        Screens.tap(screen.findViewById(R.id.rlSelectQcPerson))
        // The QC person picker returns the same result shape as the staff picker; 陈静 (21) becomes
        // the QC person.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("type", 0)
                .putParcelableArrayListExtra("staffs", arrayListOf(Staff(21, "陈静"))))
        Screens.idle()
        shadowOf(screen).clickMenuItem(R.id.save)
        backend.await { screen.isFinishing }

        // The second chain reads the bill from the backend again. The assertions therefore prove
        // that the redispatch stored the machine and the QC person.
        val again = procedureOfOrder()
        assertEquals(listOf("张伟 设备：CNC-02"), assignees(again))
        assertEquals("陈静", text(again, R.id.tvQcChargePerson))
    }

    @Test
    fun theQcStandardAndTheQcPlanArePicked() {
        val screen = open()
        assertEquals("外观检验规范", text(screen, R.id.tvQcStandards))
        Screens.tap(screen.findViewById(R.id.rlSelectQcStandard))
        val standards = Screens.openStarted(screen, SelectQcStandardActivity::class.java)
        assertEquals(listOf("外观检验规范", "尺寸检验规范"), names(standards))
        assertEquals("修改检验规范", title(standards))
        // The current standard, 外观检验规范 from task(), opens already ticked.
        assertEquals(listOf("外观检验规范"), ticked(standards))
        tapRow(standards, "尺寸检验规范")
        // Picking a standard sends the change at once and the picker closes itself, so no confirm
        // step is needed here.
        backend.await { standards.isFinishing }
        assertEquals("修改成功", Screens.lastToast())
        // Standard 12 is 尺寸检验规范 and id 71 is the procedure task.
        assertEquals(mapOf("id" to "71", "qcStandardId" to "12"), Screens.requests(backend, "/api/production/procedure/qc-standard").single().params)
        Screens.returnResult(screen, standards)
        assertEquals("尺寸检验规范", text(screen, R.id.tvQcStandards))

        // the QC plans of the procedure, its plan ticked; the one picked goes back to the procedure
        assertEquals("首检方案", text(screen, R.id.tvQcPlan))
        Screens.tap(screen.findViewById(R.id.tvQcPlan))
        val plans = Screens.openStarted(screen, SelectQcPlanActivity::class.java)
        assertEquals(listOf("首检方案", "巡检方案"), names(plans))
        // The plans picker carries the same title as the standards picker.
        assertEquals("修改检验规范", title(plans))
        assertEquals(listOf("首检方案"), ticked(plans))
        // Plans are requested for procedure 31.
        assertEquals("31", Screens.requests(backend, "/api/production/qc-plans").single().params["procedureId"])
        tapRow(plans, "巡检方案")
        // Unlike the standard, the picked plan is only handed back here; this test asserts no
        // request for it.
        Screens.returnResult(screen, plans)
        assertEquals("巡检方案", text(screen, R.id.tvQcPlan))
    }

    @Test
    fun aPickedQcPlanIsSentAndShownWhenTheProcedureIsOpenedAgain() {
        // 车削 of order 603 is inspected but has no plan yet
        val screen = procedureOfOrder()
        val plan = screen.findViewById<android.widget.TextView>(R.id.tvQcPlan)
        // With no plan the field is empty and shows its hint.
        assertEquals("" to "请选择", plan.text.toString() to plan.hint.toString())
        Screens.tap(plan)
        val plans = Screens.openStarted(screen, SelectQcPlanActivity::class.java)
        tapRow(plans, "巡检方案")
        Screens.returnResult(screen, plans)
        // Here the detail screen itself sends qc-status once the plan comes back, then finishes.
        backend.await { screen.isFinishing }
        val sent = Screens.requests(backend, "/api/production/procedure/qc-status").single().params
        // Task 61 is sent with needQc 1, which procedureOfOrder set, and plan 22, which is 巡检方案.
        assertEquals(listOf("61", "1", "22"), listOf(sent["id"], sent["needQc"], sent["qcPlanId"]))
        assertEquals("巡检方案", text(procedureOfOrder(), R.id.tvQcPlan))
    }

    private fun pickDates(screen: ProcedureDetailActivity, first: CalendarDay, last: CalendarDay) {
        Screens.tap(screen.findViewById(R.id.rlSelectDateLayout))
        // The date dialog is the framework android.app.AlertDialog, not the support one that
        // choose() reads.
        val dialog = Screens.latestDialog() as android.app.AlertDialog
        // The range goes straight onto the dialog's calendar. The positive button then applies it.
        dialog.findViewById<MaterialCalendarView>(R.id.calendarView).selectRange(first, last)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        Screens.idle()
    }

    @Test
    fun thePlanDatesAreChangedInSeconds() {
        val screen = open()
        assertEquals("12.01-12.10", text(screen, R.id.tvStartEndTime))
        val first = CalendarDay.from(2026, Calendar.DECEMBER, 3)
        val last = CalendarDay.from(2026, Calendar.DECEMBER, 12)
        pickDates(screen, first, last)
        // The new range is shown before the success toast arrives, so the text changes ahead of
        // the backend's answer.
        assertEquals("12.03-12.12", text(screen, R.id.tvStartEndTime))
        backend.await { Screens.lastToast() == "修改工序计划时间成功" }
        // Times are sent in seconds, as CalendarDay millis divided by 1000 with integer division.
        // For example 1_000_999 ms becomes "1000". wipId 501 is the bill id given to open().
        assertEquals(mapOf("id" to "71", "wipId" to "501", "procedureId" to "31",
                "planStartTime" to (first.date.time / 1000).toString(), "planEndTime" to (last.date.time / 1000).toString()),
                Screens.requests(backend, "/api/production/procedure/plan-time").single().params)
    }

    @Test
    fun aRefusedDateChangeShowsTheOpeningDatesAgain() {
        // Task 99 is unknown to the backend. Because the text changed before the answer, the
        // refusal has to put back the opening "12.01-12.10".
        val screen = open(task(99))   // a procedure task the server does not know
        pickDates(screen, CalendarDay.from(2026, Calendar.DECEMBER, 3), CalendarDay.from(2026, Calendar.DECEMBER, 12))
        backend.await { Screens.lastToast() == "记录不存在" }
        assertEquals("12.01-12.10", text(screen, R.id.tvStartEndTime))
    }

    @Test
    fun snReportingIsSwitchedOn() {
        val screen = open()
        // task() sets no SN reporting, so the row starts at "否".
        assertEquals("否", text(screen, R.id.tvSnType))
        Screens.tap(screen.findViewById(R.id.rlSnLayout))
        choose(0)
        backend.await { text(screen, R.id.tvSnType) == "是" }
        assertEquals("修改Sn成功", Screens.lastToast())
        // Choosing item 0 sends snWorkReport 1 for task 71.
        assertEquals(mapOf("id" to "71", "snWorkReport" to "1"), Screens.requests(backend, "/api/production/procedure/sn-status").single().params)
    }

    @Test
    fun theOrderReopenedShowsTheProceduresChangedPlan() {
        val screen = procedureOfOrder()
        pickDates(screen, CalendarDay.from(2026, Calendar.DECEMBER, 3), CalendarDay.from(2026, Calendar.DECEMBER, 12))
        Screens.tap(screen.findViewById(R.id.rlSnLayout))
        choose(0)
        Screens.tap(screen.findViewById(R.id.rlOutSourceStatusLayout))
        choose(0)
        Screens.tap(screen.findViewById(R.id.rlSelectWarehouse))
        val warehouses = Screens.openStarted(screen, SelectWorkshopWarehouseActivity::class.java)
        tapRow(warehouses, "二车间仓")
        Screens.returnResult(screen, warehouses)
        Screens.tap(screen.findViewById(R.id.rlSelectQcStandard))
        val standards = Screens.openStarted(screen, SelectQcStandardActivity::class.java)
        tapRow(standards, "尺寸检验规范")
        // The warehouse is sent only after its picker returns. Waiting for that request as well as
        // the standard picker's close ensures both are stored before the order is reopened.
        backend.await { standards.isFinishing && Screens.requests(backend, "/api/production/procedure/warehouse").isNotEmpty() }

        val again = procedureOfOrder()
        // All five changes, made on one screen, are shown again by a fresh chain.
        assertEquals(listOf("12.03-12.12", "是", "是", "二车间仓", "尺寸检验规范"),
                listOf(R.id.tvStartEndTime, R.id.tvSnType, R.id.tvOutSourceStatus, R.id.tvWarehouse, R.id.tvQcStandards).map { text(again, it) })
    }

    @Test
    fun outsourcingIsSwitchedOnAndItsSupplierPicked() {
        val screen = open()
        Screens.tap(screen.findViewById(R.id.RlOutSourcingLayout))
        // The supplier row refuses a tap while outsourcing is off and shows a toast instead.
        assertEquals("请开启委外后再选择委外供应商", Screens.lastToast())

        Screens.tap(screen.findViewById(R.id.rlOutSourceStatusLayout))
        choose(0)
        backend.await { text(screen, R.id.tvOutSourceStatus) == "是" }
        // CustomersActivity is started with clientType 2 for the supplier pick.
        assertEquals(2, pickSupplier(screen, "苏州五金").intent.getIntExtra("clientType", 0))
        assertEquals("苏州五金", text(screen, R.id.tvOutSource))
        // Two outsource requests are sent: one when switching on, and one after the supplier pick
        // that adds supplierId 502 and its name.
        backend.await { Screens.requests(backend, "/api/production/procedure/outsource").size == 2 }
        assertEquals(mapOf("id" to "71", "workOrderId" to "501", "outsourcing" to "1", "supplierId" to "502", "supplierName" to "苏州五金"),
                Screens.requests(backend, "/api/production/procedure/outsource").last().params)

        // switched off again: the supplier goes with it
        Screens.idleFor(600)
        Screens.tap(screen.findViewById(R.id.rlOutSourceStatusLayout))
        choose(1)
        backend.await { text(screen, R.id.tvOutSourceStatus) == "否" }
        assertEquals("", text(screen, R.id.tvOutSource))
        // Switching off sends outsourcing 0 with no supplier fields and clears the shown supplier.
        assertEquals(mapOf("id" to "71", "workOrderId" to "501", "outsourcing" to "0"), Screens.requests(backend, "/api/production/procedure/outsource").last().params)
    }

    @Test
    fun outsourcingSwitchedOffAndOnAgainHasNoSupplierUntilOneIsPicked() {
        val screen = procedureOfOrder()
        Screens.tap(screen.findViewById(R.id.rlOutSourceStatusLayout))
        choose(0)
        backend.await { text(screen, R.id.tvOutSourceStatus) == "是" }
        pickSupplier(screen, "苏州五金")
        // Taps on the outsourcing rows are spaced 600 ms apart, or the second tap would be
        // dropped.
        Screens.idleFor(600)
        Screens.tap(screen.findViewById(R.id.rlOutSourceStatusLayout))
        choose(1)
        backend.await { text(screen, R.id.tvOutSourceStatus) == "否" }
        Screens.idleFor(600)
        Screens.tap(screen.findViewById(R.id.rlOutSourceStatusLayout))
        choose(0)
        backend.await { text(screen, R.id.tvOutSourceStatus) == "是" }
        // After off and then on, no supplier fields are sent, because switching off dropped the
        // supplier.
        assertEquals(mapOf("id" to "61", "workOrderId" to "603", "outsourcing" to "1"), Screens.requests(backend, "/api/production/procedure/outsource").last().params)
        assertEquals("", text(screen, R.id.tvOutSource))
        val again = procedureOfOrder()
        // The reopened screen agrees: outsourcing is on and no supplier is set.
        assertEquals(listOf("是", ""), listOf(R.id.tvOutSourceStatus, R.id.tvOutSource).map { text(again, it) })
    }

    @Test
    fun outsourcingSwitchedOnAgainKeepsTheSupplierItHas() {
        // The stored task starts with outsourcing on and supplier 509, before the screen loads it.
        backend.server.collection("productionBills").map { it.asJsonObject }.single { it["id"].asLong == 603L }
                .getAsJsonArray("processing_task")[0].asJsonObject.apply {
                    addProperty("outsourcing", 1)
                    add("supplier", JsonParser().parse("{\"id\": 509, \"name\": \"淬火外协厂\"}"))
                }
        val screen = procedureOfOrder()
        assertEquals(listOf("是", "淬火外协厂"), listOf(R.id.tvOutSourceStatus, R.id.tvOutSource).map { text(screen, it) })
        Screens.tap(screen.findViewById(R.id.rlOutSourceStatusLayout))
        // Choosing "是" while outsourcing is already on still sends a request, and that request
        // repeats the stored supplier.
        choose(0)
        backend.await { Screens.requests(backend, "/api/production/procedure/outsource").isNotEmpty() }
        assertEquals(mapOf("id" to "61", "workOrderId" to "603", "outsourcing" to "1", "supplierId" to "509", "supplierName" to "淬火外协厂"),
                Screens.requests(backend, "/api/production/procedure/outsource").last().params)
        val again = procedureOfOrder()
        assertEquals(listOf("是", "淬火外协厂"), listOf(R.id.tvOutSourceStatus, R.id.tvOutSource).map { text(again, it) })
    }

    /** The supplier row, once the row takes a tap again, and name picked from the customers it opens. */
    private fun pickSupplier(screen: ProcedureDetailActivity, name: String): Activity {
        Screens.idleFor(600)   // the row takes one tap in half a second
        Screens.tap(screen.findViewById(R.id.RlOutSourcingLayout))
        val suppliers = Screens.openStarted(screen, CustomersActivity::class.java)
        // The customers list is found by walking the decor view, so no view id is needed.
        val list = listView(suppliers.window.decorView)!!
        // Each poll runs Screens.idle() until the list's adapter is set.
        backend.await { Screens.idle(); list.adapter != null }
        // Adapter items are compared to the name directly. first{} throws when no item matches.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it) == name }
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        Screens.returnResult(screen, suppliers)
        return suppliers
    }

    @Test
    fun outsourcingSwitchedOnIsKeptByTheRedistribution() {
        // 车削 of order 603 is produced by 张伟 and inspected by 陈静
        backend.server.collection("productionBills").map { it.asJsonObject }.single { it["id"].asLong == 603L }.getAsJsonArray("processing_task")[0].asJsonObject.run {
            // A producer and a QC person are set in the stored JSON. Without a producer, save
            // stops at the "请选择生产完成人" toast, as redistributionNeedsSomeoneToProduce shows.
            add("assigneesInfo", JsonParser().parse("""[{"assigneeId": 11, "assigneeName": "张伟", "machineValues": []}]"""))
            add("qc_assignees", JsonParser().parse("""[{"id": 21, "name": "陈静"}]"""))
        }
        val screen = procedureOfOrder()
        Screens.tap(screen.findViewById(R.id.rlOutSourceStatusLayout))
        choose(0)
        backend.await { text(screen, R.id.tvOutSourceStatus) == "是" }
        shadowOf(screen).clickMenuItem(R.id.save)
        backend.await { screen.isFinishing }
        // The redispatch body carries outsourcing 1, so redistributing does not reset it.
        assertEquals(1, lastBody("/api/production/bill/redispatch")["outsourcing"].asInt)
        assertEquals("是", text(procedureOfOrder(), R.id.tvOutSourceStatus))
    }

    /**
     * Depth-first search that returns the first ListView under root, or null when none exists.
     */
    private fun listView(root: View): ListView? {
        if (root is ListView) return root
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) listView(root.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun theWorkshopWarehouseIsSearchedAndChanged() {
        val screen = open()
        // A procedure with no warehouse shows "无".
        assertEquals("无", text(screen, R.id.tvWarehouse))
        Screens.tap(screen.findViewById(R.id.rlSelectWarehouse))
        val warehouses = Screens.openStarted(screen, SelectWorkshopWarehouseActivity::class.java)
        assertEquals(listOf("一车间仓", "二车间仓"), names(warehouses))
        assertEquals("车间仓库", title(warehouses))
        // onQuery is called directly. Its text is sent as the text parameter and narrows the list
        // to the matches.
        warehouses.onQuery("二车间仓")
        backend.await { names(warehouses) == listOf("二车间仓") }
        assertEquals("二车间仓", Screens.requests(backend, "/api/production/workshop-warehouses").last().params["text"])
        tapRow(warehouses, "二车间仓")
        Screens.returnResult(screen, warehouses)
        backend.await { text(screen, R.id.tvWarehouse) == "二车间仓" }
        // Warehouse 42 is 二车间仓, set on task 71.
        assertEquals(mapOf("id" to "71", "warehouseId" to "42"), Screens.requests(backend, "/api/production/procedure/warehouse").single().params)

        // leaving after a change tells the procedure list to reload
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // A change made on this screen makes leaving return RESULT_OK, which the list uses to
        // reload.
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
    }

    /**
     * The options menu is built into a RoboMenu by calling onCreateOptionsMenu, so save's
     * visibility can be read without a real action bar.
     */
    private fun saveShown(screen: Activity) = RoboMenu(screen).also { screen.onCreateOptionsMenu(it) }.findItem(R.id.save).isVisible

    @Test
    fun theOrderStateDecidesWhatCanBeChanged() {
        // finished: nothing, and no redistribution
        val finished = open(state = 100)
        assertFalse(finished.findViewById<View>(R.id.rlSnLayout).isEnabled)
        assertFalse(finished.findViewById<View>(R.id.rlSelectDateLayout).isEnabled)
        assertFalse(saveShown(finished))
        // pending: the plan but not the people
        val pending = open(state = 0)
        assertFalse(pending.findViewById<View>(R.id.rlAddChargePerson).isEnabled)
        assertTrue(pending.findViewById<View>(R.id.rlSelectDateLayout).isEnabled)
        assertFalse(saveShown(pending))
        // in production with work reported: people yes, SN, outsourcing and warehouse no
        val reported = open(task().apply { jbkAmoun = "5" }, state = 1)
        assertTrue(reported.findViewById<View>(R.id.rlAddChargePerson).isEnabled)
        assertFalse(reported.findViewById<View>(R.id.rlSnLayout).isEnabled)
        assertFalse(reported.findViewById<View>(R.id.rlSelectWarehouse).isEnabled)
        // no QC: the QC rows are hidden
        val noQc = open(task().apply { need_qc = 0 })
        assertEquals(View.GONE, noQc.findViewById<View>(R.id.qcLayout).visibility)
    }

    @Test
    fun redistributionNeedsSomeoneToProduce() {
        // An empty assignee list makes save stop at a toast, with no request sent and the screen
        // left open.
        val screen = open(task().apply { assigneesInfo = mutableListOf() })
        shadowOf(screen).clickMenuItem(R.id.save)
        assertEquals("请选择生产完成人", Screens.lastToast())
        assertFalse(screen.isFinishing)
        assertTrue(Screens.requests(backend, "/api/production/bill/redispatch").isEmpty())
    }
}

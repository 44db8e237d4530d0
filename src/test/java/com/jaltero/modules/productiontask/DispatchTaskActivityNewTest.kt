/*
 * Drives the dispatch screen under Robolectric against the Backend rule, which records every
 * request. Each test logs in, opens the screen for bill 504 and waits for its two procedure rows.
 * The pick helper taps a row's picker button and checks that the started picker intent carries
 * that row's task id. It then feeds a staff list back as a RESULT_OK result, so row state builds
 * up before dispatch taps the dispatch button. Tests check the recorded request bodies, the last
 * toast and the activity result. The first test also reopens the bill detail and order list,
 * showing that the dispatched state holds on the backend.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.activity.CommonTextActivity
import com.jaltero.activity.task.ProcedureProductActivity
import com.jaltero.bean.Production
import com.jaltero.bean.Staff
import com.jaltero.newcorepro.R
import com.jaltero.widgets.RefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * DispatchTaskActivityNew (newIntent(billId, title, taskStatus), as the order list's pending
 * button starts it) loads the order's procedures; the user picks production and QC staff (staff
 * picker results), machines per assignee, and dispatches. Rows also open the procedure's products
 * and its guidance.
 */
@RunWith(RobolectricTestRunner::class)
class DispatchTaskActivityNewTest {
    /**
     * JUnit creates a new test-class instance for each test method, so each test gets its own
     * Backend.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Called anew at each use, so every assertion reads the list as it stands at that moment
     * rather than an earlier snapshot.
     */
    private fun rows(screen: Activity) = Screens.rows(screen.findViewById<RecyclerView>(R.id.recycler_view))

    /**
     * The tests show that status 0 leads to the single dispatch request and status 1 to one
     * redispatch request per procedure.
     */
    private fun openScreen(taskStatus: Int = 0): Activity {
        val host = Screens.login(backend)
        val screen = Screens.open(host, DispatchTaskActivityNew.newIntent(host, 504, "SC20261204", taskStatus), DispatchTaskActivityNew::class.java)
        // The list fills asynchronously from the detail request, and the bill's fixture has two
        // procedures, so two rows mean loading is done.
        backend.await { rows(screen).size == 2 }
        return screen
    }

    /** Taps the pick button of a row and answers as the staff picker does. */
    private fun pick(screen: Activity, row: Int, button: Int, taskId: Long, vararg staffs: Staff) {
        Screens.tap(rows(screen)[row].findViewById(button))
        // nextStartedActivity takes the intent off the shadow's queue, so each pick sees only the
        // picker it just started.
        val picker = shadowOf(screen).nextStartedActivity
        assertEquals(SelectBillStaffsActivity::class.java.name, picker.component!!.className)
        assertEquals(taskId, picker.getLongExtra("procedurePSectionId", 0))
        // The reply repeats the task id under the same key the request used, as the picker returns
        // it, together with the chosen staff.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("procedurePSectionId", taskId)
                .putExtra("type", 0).putParcelableArrayListExtra("staffs", arrayListOf(*staffs)))
        // Lets the main looper deliver the result and rebind the row before the next pick or
        // assertion.
        Screens.idle()
    }

    private fun dispatch(screen: Activity) = Screens.tap(screen.findViewById(R.id.btDispatch))

    @Test
    fun dispatchingGivesEachProcedureItsStaffAndMachines() {
        val screen = openScreen()
        // single() also proves the detail is requested exactly once for the id given to newIntent.
        assertEquals("504", Screens.requests(backend, "/api/production/bill/detail").single().params["id"])
        assertEquals(listOf("车削", "钻孔"), rows(screen).map { Screens.text(it, R.id.procedure_name) })

        // Row 0 is task 41 and row 1 is task 42. The add_person button picks production staff and
        // add_qc_person picks QC staff.
        pick(screen, 0, R.id.add_person, 41, Staff(11, "张伟"))
        pick(screen, 0, R.id.add_qc_person, 41, Staff(21, "陈静"))
        pick(screen, 1, R.id.add_person, 42, Staff(12, "李娜"))
        assertEquals("张伟", Screens.text(rows(screen)[0], R.id.production_staffs))

        // the assignee's machine row opens the machines available to the procedure
        Screens.tap((rows(screen)[0].findViewById<LinearLayout>(R.id.assignee_machines)).getChildAt(0))
        // The machine dialog appears only after its data loads, so the test polls for a showing
        // dialog instead of checking at once.
        backend.await { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = Screens.latestDialog()
        val machines = Screens.rows(dialog.findViewById<RecyclerView>(R.id.recyclerViewOfMachine))
        assertEquals(listOf("CNC-01", "CNC-02"), machines.map { Screens.text(it, R.id.tvMachineName) })
        // Ticks the second machine, whose id 2 is what the dispatch body must carry for staff 11.
        Screens.tap(machines[1].findViewById<CheckBox>(R.id.checkboxMachine))
        Screens.tap(dialog.findViewById<TextView>(R.id.btSure))
        assertEquals("张伟：CNC-02", ((rows(screen)[0].findViewById<LinearLayout>(R.id.assignee_machines)).getChildAt(0) as TextView).text.toString())

        dispatch(screen)
        backend.await { screen.isFinishing }
        val body = Screens.body(backend, "/api/production/bill/dispatch")
        assertEquals(504, body["billId"].asInt)
        // single{} fails if task 41 appears zero times or more than once among the distributed
        // params.
        val turning = body["ptDistributeParams"].asJsonArray.map { it.asJsonObject }.single { it["processingTaskId"].asLong == 41L }
        assertEquals(11, turning["assigneeMachineParams"].asJsonArray[0].asJsonObject["assigneeId"].asInt)
        assertEquals(2, turning["assigneeMachineParams"].asJsonArray[0].asJsonObject["machineIds"].asJsonArray[0].asInt)
        assertEquals(21, turning["qcAssigneeParams"].asJsonArray[0].asJsonObject["assigneeId"].asInt)
        assertEquals("派发成功", Screens.lastToast())
        // The screen hands RESULT_OK to its caller before finishing.
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)

        // the bill's detail, loaded again, has it in production
        val detail = backend.answersAfterTheFirstFrame {
            Screens.open(screen, ProductionOrderDetailActivity.newInstance(screen, 504, "SC20261204", 1, 1), ProductionOrderDetailActivity::class.java)
        }
        // settle lets the reopened detail screen's requests complete before its state label is
        // read.
        backend.settle()
        assertEquals("生产中", Screens.text(detail.findViewById(R.id.rootView), R.id.tvBillState))

        // and the order list's 生产中 filter holds it
        val list = Screens.open(detail, ProductionOrderListActivity.newInstance(detail), ProductionOrderListActivity::class.java)
        backend.settle()
        Screens.openFilter(list)
        val drawer = list.findViewById<View>(R.id.filterDrawer)
        // Taps the all, in-production and finished status buttons in turn inside the filter
        // drawer.
        listOf(R.id.statusAllBtn, R.id.statusDoingBtn, R.id.finish_btn).forEach { Screens.tap(drawer.findViewById(it)) }
        backend.settle()
        assertEquals(listOf("SC20261220", "SC20261306", "SC20261303", "SC20261204", "SC20261203"), Screens.rows(list.findViewById<RefreshRecyclerView>(R.id.refreshRecyclerView)
                .recyclerView(), 1080, 60000).mapNotNull { it.findViewById<TextView>(R.id.tvNumber)?.text?.toString() })
    }

    @Test
    fun redispatchingSendsEveryProcedureItsOwnRequest() {
        // With status 1 the same picks go out as separate redispatch requests.
        val screen = openScreen(taskStatus = 1)
        pick(screen, 0, R.id.add_person, 41, Staff(11, "张伟"))
        pick(screen, 0, R.id.add_qc_person, 41, Staff(21, "陈静"))
        pick(screen, 1, R.id.add_person, 42, Staff(12, "李娜"))
        dispatch(screen)
        backend.await { screen.isFinishing }
        val sent = Screens.requests(backend, "/api/production/bill/redispatch").map { Screens.body(it) }
        // Sorted, so the check does not depend on the order in which the per-procedure requests
        // were sent.
        assertEquals(listOf(41L, 42L), sent.map { it["processingTaskId"].asLong }.sorted())
        assertEquals(12, sent.single { it["processingTaskId"].asLong == 42L }["assigneeMachineParams"].asJsonArray[0].asJsonObject["assigneeId"].asInt)
        assertEquals("重新派发成功", Screens.lastToast())
    }

    @Test
    fun eachProcedureNeedsItsStaffAndQcStaffBeforeDispatch() {
        val screen = openScreen()
        // With no staff picked, dispatch stops at the first check and only shows a toast.
        dispatch(screen)
        assertEquals("请为每道工序选择生产完成人", Screens.lastToast())
        pick(screen, 0, R.id.add_person, 41, Staff(1, "管理员"))
        pick(screen, 1, R.id.add_person, 42, Staff(2, "试用员工"))
        Thread.sleep(1100) // the button takes one tap a second
        dispatch(screen)
        // Production staff are now set on both rows, so the next check is QC. Only task 41 needs
        // QC, since row 1 hides its picker.
        assertEquals("工序 [车削] 请选择检验人", Screens.lastToast())
        // a procedure without QC shows no QC picker
        assertEquals(View.GONE, rows(screen)[1].findViewById<View>(R.id.qc_layout).visibility)
        // Neither refused attempt reached the backend.
        assertEquals(0, Screens.requests(backend, "/api/production/bill/dispatch").size)
    }

    @Test
    fun rowsOpenTheProductsAndTheGuidance() {
        val screen = openScreen()
        Screens.tap(rows(screen)[0].findViewById(R.id.procedure_products))
        val products = Screens.openStarted(screen, ProcedureProductActivity::class.java)
        // The products go to the product screen as a parcelable list under "products".
        val list = products.intent.getParcelableArrayListExtra<Production>("products")!!
        assertEquals(listOf(501L), list.map { it.id })
        assertEquals(listOf("法兰盘"), Screens.rows(Screens.firstList(products.window.decorView)!!).map { Screens.text(it, R.id.item_title) })

        Screens.tap(rows(screen)[0].findViewById(R.id.procedure_direct))
        // The guidance text travels to CommonTextActivity as the "text" extra.
        val guidance = shadowOf(screen).nextStartedActivity
        assertEquals(CommonTextActivity::class.java.name, guidance.component!!.className)
        assertEquals("先粗车后精车", guidance.getStringExtra("text"))
    }
}

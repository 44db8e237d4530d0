/*
 * Drives the machine screens under Robolectric against the Backend rule's server. Each test logs
 * in through Screens.login, opens a screen with an intent from that screen's newIntent, and waits
 * with backend.await or Screens.awaitRows until loaded data shows. It then checks the views and
 * the requests the server recorded. The tests cover a machine's paged operation records, the
 * machine list leading to a detail with pending changes, approve and reject, the edit form and its
 * save, a detail whose machine (999) does not load, and the log and delete actions reached through
 * pickAction. The detail helper always opens machine 1 and returns only once its name view has
 * text.
 */
package com.jaltero.modules.procedure

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The machine screens and the machine list: machine records, a machine's detail and log. */
@RunWith(RobolectricTestRunner::class)
class MachineScreensTest {
    /**
     * JUnit builds a new instance of this class, and so a new Backend, for each test method; the
     * single() checks below count on seeing only that test's requests.
     */
    @get:Rule
    val backend = Backend()

    /** Opens the toolbar's actions popup and picks the item titled title. */
    private fun pickAction(screen: Activity, title: String) {
        // Selecting R.id.menu is what opens the actions popup; the idle call lets it appear before
        // the lookup.
        screen.onOptionsItemSelected(shadowOf(screen).optionsMenu.findItem(R.id.menu))
        Screens.idle()
        // The list comes from whichever popup window the application showed last, so this must run
        // right after the menu item opens it.
        val list = Screens.find<ListView>(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
        // Matches on the adapter item's toString, so title must equal it exactly; first throws if
        // no item matches, which fails the test.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        // A null view is enough to fire the list's item-click listener for that position; the idle
        // call afterwards lets whatever the action starts or shows run.
        list.performItemClick(null, position, 0)
        Screens.idle()
    }

    private fun detail(host: Activity): MachineDetailActivity {
        // Always machine 1; the wait on tvName is the sign that the detail's load has finished.
        val screen = Screens.open(host, MachineDetailActivity.newIntent(host, 1), MachineDetailActivity::class.java)
        backend.await { screen.findViewById<TextView>(R.id.tvName).text.isNotEmpty() }
        return screen
    }

    @Test
    fun operationRecordsOfAMachineArePagedWithFaultsInRed() {
        val host = Screens.login(backend)
        // TaskMachineFragment.onMoreRecordClick
        val screen = Screens.open(host, ProcedureMachineOperateRecordActivity.newIntent(host, 1L, 1L, 7001L),
                ProcedureMachineOperateRecordActivity::class.java)
        // The records list sits inside the refresh_recycler_view widget, so firstList digs it out
        // before awaitRows waits for rows with a status text.
        val list = Screens.firstList(screen.findViewById(R.id.refresh_recycler_view))!!
        Screens.awaitRows(backend, list, R.id.record_status_text)

        // The three records come in server order; the third is a fault, and its colour and info
        // text are checked next.
        assertEquals(listOf("生产", "调机", "故障"), Screens.titles(list, R.id.record_status_text))
        val fault = Screens.rows(list, R.id.record_status_text)[2].second
        assertEquals(screen.getColor(com.jaltero.inventory.R.color.text_red), fault.findViewById<TextView>(R.id.record_status_text).currentTextColor)
        assertEquals("主轴异响", Screens.text(fault, R.id.record_info_text))
        // single() also shows that only one page was fetched: offset 0 with limit 20 is the first
        // page, and productsPSectionId carries the last newIntent argument, 7001.
        val request = Screens.requests(backend, "/api/production/machines/1/operate-logs").single()
        assertEquals("0", request.params["offset"])
        assertEquals("20", request.params["limit"])
        assertEquals("7001", request.params["productsPSectionId"])
    }

    @Test
    fun machineListOpensTheDetailWithItsPendingChangesAndApprovingReloadsIt() {
        val host = Screens.login(backend)
        // IndexMenuFragment ALIAS_MACHINE
        val machines = Screens.open(host, DeviceListActivity.newIntent(host), DeviceListActivity::class.java)
        val list = machines.findViewById<RecyclerView>(R.id.recyclerView)
        Screens.awaitRows(backend, list, R.id.tvName)
        assertEquals(listOf("数控车床1号", "数控车床2号"), Screens.titles(list, R.id.tvName))
        // The first machine has pending changes, shown as 待审核 in its audit text.
        assertEquals("待审核", Screens.text(Screens.rows(list, R.id.tvName)[0].second, R.id.tvAudit))
        Screens.tap(list, R.id.tvName, "数控车床1号")

        // The tap on the list row started the detail; openStarted takes that started activity from
        // the list screen.
        val screen = Screens.openStarted(machines, MachineDetailActivity::class.java)
        backend.await { screen.findViewById<TextView>(R.id.tvName).text.isNotEmpty() }
        assertEquals("待审核", Screens.text(screen.window.decorView, R.id.tvStatus))
        // The detail shows the pending name 数控车床一号, not the list's 数控车床1号.
        assertEquals("数控车床一号", Screens.text(screen.window.decorView, R.id.tvDeviceName))
        assertEquals("车削", Screens.text(screen.window.decorView, R.id.tvProcedure))
        assertEquals("车削；钻孔", Screens.text(screen.window.decorView, R.id.tvAfterProcedure))
        assertEquals("连接成功", Screens.text(screen.window.decorView, R.id.tvConnectStatus))
        // While changes wait, both the reject view and the audit view are shown.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rejectView).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.auditView).visibility)

        Screens.tap(screen.findViewById(R.id.btnAccess))
        // Approving makes the detail fetch machine 1 again, so a second request on its path marks
        // the reload.
        backend.await { Screens.requests(backend, "/api/machines/1").size == 2 }
        backend.await { screen.findViewById<View>(R.id.auditView).visibility == View.GONE }
        // Approval sends audit 4; rejection, in the next test, sends 3.
        assertEquals("4", Screens.requests(backend, "/api/machines/1/audit").single().params["audit"])
        // After the reload nothing waits any more, so the status text is empty.
        assertEquals("", Screens.text(screen.window.decorView, R.id.tvStatus))
    }

    @Test
    fun rejectingSendsTheChangesBack() {
        val screen = detail(Screens.login(backend))
        Screens.tap(screen.findViewById(R.id.btnReject))
        // Rejecting is awaited on the status text, which turns to 待修改, not on a request count.
        backend.await { Screens.text(screen.window.decorView, R.id.tvStatus) == "待修改" }
        assertEquals("3", Screens.requests(backend, "/api/machines/1/audit").single().params["audit"])
        assertEquals(View.GONE, screen.findViewById<View>(R.id.auditView).visibility)
    }

    @Test
    fun editingSavesNameStateAndModuleThenTheDetailReloadsAndReportsOk() {
        val host = Screens.login(backend)
        val screen = detail(host)
        // The 编辑 action starts NewDeviceActivity, which openStarted then takes.
        pickAction(screen, "编辑")
        val edit = Screens.openStarted(screen, NewDeviceActivity::class.java)
        // the form starts from the pending changes
        assertEquals("数控车床一号", edit.findViewById<TextView>(R.id.etName).text.toString())
        // An emptied name is refused with the toast below, and the form stays open.
        edit.findViewById<TextView>(R.id.etName).text = ""
        edit.onOptionsItemSelected(shadowOf(edit).optionsMenu.findItem(R.id.action_save_device))
        assertEquals("请输入设备名称", Screens.lastToast())

        edit.findViewById<TextView>(R.id.etName).text = "车床A"
        // rbStopped becomes machine_state 2 in the PUT, and 停用 on the detail after the reload.
        edit.findViewById<android.widget.RadioButton>(R.id.rbStopped).performClick()
        edit.onOptionsItemSelected(shadowOf(edit).optionsMenu.findItem(R.id.action_save_device))
        backend.await { edit.isFinishing }
        // The last PUT is taken, because the detail's loads use the same path.
        val saved = Screens.requests(backend, "/api/machines/1").last { it.method == "PUT" }
        assertEquals("车床A", saved.params["name"])
        assertEquals("2", saved.params["machine_state"])
        // The form never touches moduleId, so M-001 comes from the loaded machine.
        assertEquals("M-001", saved.params["moduleId"])
        assertEquals(Activity.RESULT_OK, Screens.result(edit).first)

        // The edit screen's result is handed to the detail, which reloads on it.
        Screens.returnResult(screen, edit)
        backend.await { Screens.text(screen.window.decorView, R.id.tvName) == "车床A" }
        assertEquals("停用", Screens.text(screen.window.decorView, R.id.tvDeviceStatus))
        // Once an edit has been saved, leaving the detail reports RESULT_OK to its caller.
        screen.onBackPressed()
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
    }

    @Test
    fun editingADetailThatDidNotLoadOpensNothing() {
        val host = Screens.login(backend)
        val screen = Screens.open(host, MachineDetailActivity.newIntent(host, 999), MachineDetailActivity::class.java)
        // Machine 999 does not load; settle lets the failed load finish before the action is
        // picked.
        backend.settle()
        pickAction(screen, "编辑")
        // Without loaded machine data, 编辑 starts no activity.
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun theLogShowsTheMachinesChangesAndDeletingClosesTheDetail() {
        val screen = detail(Screens.login(backend))
        pickAction(screen, "操作日志")
        // The log's rows are read at once, without waiting for them to load.
        val log = Screens.openStarted(screen, MachineOperationLogActivity::class.java)
        val rows = Screens.rows(log.findViewById<RecyclerView>(R.id.recyclerView), R.id.tvLog)
        // Each row's first element is its tvLog text, in server order.
        assertEquals(listOf("新建设备", "修改名称"), rows.map { it.first })
        assertEquals("张伟", Screens.text(rows[0].second, R.id.tvName))

        pickAction(screen, "删除")
        // Deleting asks first, and the positive button confirms.
        val confirm = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        backend.await { screen.isFinishing }
        // The DELETE goes to /api/machines with the machine's id as a parameter, not in the path.
        assertEquals("1", Screens.requests(backend, "/api/machines").single { it.method == "DELETE" }.params["id"])
        // A successful delete finishes the detail with RESULT_OK.
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
        assertTrue(Screens.lastToast() == "删除成功")
    }
}

/*
 * Opens ScanProductionOrderDetailActivity with an order number and an item code, as a scanned
 * product code supplies them, and checks what it loads from /api/production/scan/product. rows
 * waits until the RecyclerView has rows before reading them, and it is called again after reloads
 * so that fresh views are used. The first test covers the header and the per-procedure rows. It
 * also covers the QC shortcut, which starts ProcedureQcTaskActivity for a result and reloads on
 * return, and the row popup that leads to QC history. The other tests follow an outsourced
 * procedure's popup into OutsourcingOutProgressActivity and open an order number that does not
 * hold the item code.
 */
package com.jaltero.modules.productiontask

import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.modules.inspection.ProcedureQcTaskActivity
import com.jaltero.modules.inspection.ProcedureQcHistoryActivity
import com.jaltero.ncoutsourcing.module.ui.OutsourcingOutProgressActivity
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The tasks of a production order's product, opened from a scanned product code. */
@RunWith(RobolectricTestRunner::class)
class ScanProductionOrderDetailActivityTest {
    @get:Rule
    val backend = Backend()

    // as MainActivity.decodeProductCode builds it: the order number and the item code of the code
    private fun open(number: String, itemCode: String): ScanProductionOrderDetailActivity {
        val host = Screens.login(backend)
        return Screens.open(host, ScanProductionOrderDetailActivity.newIntent(host, number, itemCode), ScanProductionOrderDetailActivity::class.java)
    }

    private fun rows(screen: ScanProductionOrderDetailActivity): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Reading before the answer arrives would give an empty list.
        backend.await { Screens.rows(list).isNotEmpty() }
        return Screens.rows(list)
    }

    @Test
    fun theOrderTasksOfAScannedProductAreShownAndOpened() {
        val screen = open("SC20261201", "P-100")
        val rows = rows(screen)
        assertEquals("SC20261201", screen.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).title)
        // The scan request carries exactly the two intent values, and single() shows it was sent
        // once.
        assertEquals(mapOf("workOrderNumber" to "SC20261201", "itemCode" to "P-100"), Screens.requests(backend, "/api/production/scan/product").single().params)
        assertEquals("P-100 | 传动轴", Screens.text(screen.window.decorView, R.id.tvItemCode))
        // Only the unit 件 at the end of tvQuantity is checked, not the number.
        assertTrue(Screens.text(screen.window.decorView, R.id.tvQuantity).endsWith("件"))
        assertEquals(listOf("车削", "钻孔"), rows.map { Screens.text(it, R.id.tvProcedureName) })
        // days left, overdue; produced/planned; the QC of 车削 is done, 钻孔 has none
        assertEquals(listOf("还剩3天", "逾期2天"), rows.map { Screens.text(it, R.id.tvTime) })
        assertEquals(75, rows[0].findViewById<android.widget.ProgressBar>(R.id.producedProgress).progress)
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.tvQcCompleteTag).visibility)
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.qcShouldLayout).visibility)
        // 车削 is the signed-in staff's (report and QC open), 钻孔 is outsourced
        assertTrue(rows[0].findViewById<View>(R.id.rlShouldNumberLayout).isEnabled)
        assertEquals("委外详情", Screens.text(rows[1], R.id.tvDetailTip))

        // QC of 车削 opens its QC tasks; coming back reloads the order
        Screens.tap(rows[0].findViewById(R.id.qcShouldLayout))
        // The QC task screen is started for a result, and its intent carries procedureId 31 for
        // 车削.
        val qc = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ProcedureQcTaskActivity::class.java.name, qc.intent.component!!.className)
        assertEquals(31L, qc.intent.getLongExtra("procedureId", 0))
        // Delivering a result with request code 0 and no data makes the screen fetch the scan
        // endpoint again, so two requests are awaited.
        shadowOf(screen).receiveResult(qc.intent, 0, null)
        backend.await { Screens.requests(backend, "/api/production/scan/product").size == 2 }

        // the popup of 车削 offers its work-report and QC histories
        Screens.tap(rows(screen)[0].findViewById(R.id.btMoreOperate))
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        assertEquals("报工记录", Screens.text(popup.contentView, R.id.btAssignWorkHis))
        assertEquals(View.VISIBLE, popup.contentView.findViewById<View>(R.id.btQcWorkHis).visibility)
        Screens.tap(popup.contentView.findViewById(R.id.btQcWorkHis))
        // QC history gets processingId 71, the process task id of 车削, not its procedure id 31.
        val history = shadowOf(screen).nextStartedActivity
        assertEquals(ProcedureQcHistoryActivity::class.java.name, history.component!!.className)
        assertEquals(71L, history.getLongExtra("processingId", 0))
        // Choosing an entry also dismisses the popup.
        assertTrue(!popup.isShowing)
    }

    @Test
    fun anOutsourcedProceduresRecordOpensItsOutsourcingProgress() {
        // Unlike the first test, this one calls Screens.routeFromThisApp first, and the started
        // intent is read from the application shadow rather than the activity.
        Screens.routeFromThisApp()
        val screen = open("SC20261201", "P-100")
        // 钻孔 is sent out on outsourcing task 1: its popup offers the outsourcing record
        Screens.tap(rows(screen)[1].findViewById(R.id.btMoreOperate))
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // On the outsourced row, the same btAssignWorkHis button reads 委外记录 instead of 报工记录.
        assertEquals("委外记录", Screens.text(popup.contentView, R.id.btAssignWorkHis))
        Screens.tap(popup.contentView.findViewById(R.id.btAssignWorkHis))
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(OutsourcingOutProgressActivity::class.java.name, started.component!!.className)
        // outsourcingId 1 reappears as the id parameter of /api/outsourcing/task once the progress
        // screen loads.
        assertEquals(1L, started.getLongExtra("outsourcingId", 0))

        // Screens.start launches the captured intent so that the progress screen actually loads.
        // Four rows are awaited, and the second shows 60 pieces sent.
        val history = Screens.start(OutsourcingOutProgressActivity::class.java, started)
        val list = history.findViewById<RecyclerView>(R.id.nco_progress_list)
        backend.await { Screens.rows(list).size == 4 }
        assertEquals("1", Screens.requests(backend, "/api/outsourcing/task").single().params["id"])
        assertEquals("已转出：60件", Screens.text(Screens.rows(list)[1], R.id.out_num_text))
    }

    @Test
    fun aCodeOfAnotherOrderFindsNothing() {
        // the item code exists, but not in this order: the stand-in's "not found" is shown, no rows
        val screen = open("SC20261299", "P-100")
        // SC20261299 holds no P-100, so the screen only toasts 记录不存在 and its adapter stays at zero
        // items.
        backend.await { Screens.lastToast() == "记录不存在" }
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}

/*
 * Tests ProcedureQcHistoryActivity, the list of QC records for one report, against the Backend
 * rule. It also covers the SN screen that a record opens and InspectionItemActivity for a QC
 * standard. history() opens the records of processing 9101 with qcMethod "all" and the SN flag on,
 * then waits for its two records. The first record is qualified and the second defective, and the
 * tests read both cards by view id. Tests also check the requests the backend logged, including
 * the qcMethod query. After a delete, the test reopens ProcedureQcDetailActivity to see that the
 * report's counts changed on the backend.
 */
package com.jaltero.modules.inspection

import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.QcItem
import com.jaltero.bean.QcStandard
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal

/** A report's QC records, deleting one, its SNs, and a QC standard's items. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class QcHistoryTest {
    @get:Rule
    val backend = Backend()

    /** As the QC task detail's "history" item opens it (the report has SNs). */
    private fun history(): ProcedureQcHistoryActivity {
        val host = Screens.login(backend)
        // The third argument reaches the histories request as the qcMethod parameter. The last
        // flag is true here and false in the scanned-product test, where the SN row comes
        // disabled.
        val screen = Screens.open(host, ProcedureQcHistoryActivity.newIntent(host, 9101, "all", true), ProcedureQcHistoryActivity::class.java)
        backend.await { Screens.rows(list(screen)).size == 2 }
        return screen
    }

    private fun list(screen: ProcedureQcHistoryActivity) = screen.findViewById<RecyclerView>(R.id.recycler_view)

    @Test
    fun qualifiedAndDefectiveRecordsWithTheirStateItemsAndRemarks() {
        val screen = history()
        // The destructuring relies on the qualified record coming first and the defective one
        // second.
        val (qualified, defective) = Screens.rows(list(screen))
        // The staff line is the inspector's name and the time, joined by two spaces.
        assertEquals("李娜  2026-12-14 10:20", Screens.text(qualified, R.id.qualified_staff_info_text))
        assertEquals("3件", Screens.text(qualified, R.id.qualified_number_text))
        assertEquals("未入库", Screens.text(qualified, R.id.qualified_type_text))
        assertEquals(View.VISIBLE, qualified.findViewById<View>(R.id.qualified_delete_btn).visibility)
        assertEquals("合格", Screens.text(qualified, R.id.qualified_remark_text))
        assertEquals("法兰盘检验标准", Screens.text(qualified, R.id.qualified_first_failed_text))

        assertEquals("次品·返修", Screens.text(defective, R.id.textView9))
        assertEquals("已确认", Screens.text(defective, R.id.type_text))
        // only an unconfirmed record can be deleted
        assertEquals(View.GONE, defective.findViewById<View>(R.id.unqualified_delete_btn).visibility)
        val item = defective.findViewById<LinearLayout>(R.id.qualified_failed_items_container).getChildAt(0)
        // Only a substring is checked, so the rest of the item text may change without breaking
        // the test.
        assertEquals(true, Screens.text(item, R.id.qc_item_text).contains("实际结果：50.3"))
        assertEquals("all", Screens.requests(backend, "/api/qc/processings/9101/histories").single().params["qcMethod"])
    }

    @Test
    fun deletingAnUnconfirmedRecordAfterConfirmingGivesItsQuantityAndSnsBack() {
        val screen = history()
        // Deleting goes through a SweetAlertDialog, and only its confirm button sends the request.
        Screens.tap(Screens.rows(list(screen))[0].findViewById<Button>(R.id.qualified_delete_btn))
        val confirm = ShadowDialog.getLatestDialog() as SweetAlertDialog
        confirm.findViewById<Button>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        backend.await { Screens.rows(list(screen)).size == 1 }
        // The deleted record's id, 1, goes to /api/qc/histories, leaving the defective record as
        // the only row.
        assertEquals("1", Screens.requests(backend, "/api/qc/histories").single().params["id"])
        assertEquals("删除成功", Screens.lastToast())
        assertEquals("次品·返修", Screens.text(Screens.rows(list(screen))[0], R.id.textView9))
        // reopened, the report has the 3 back to inspect and their 2 SNs wait again
        val detail = Screens.open(screen, ProcedureQcDetailActivity.newIntent(screen, 9101, "all"), ProcedureQcDetailActivity::class.java)
        // The adapter being set marks the loaded detail, and the pages' text is read only after
        // idle().
        backend.await { detail.findViewById<ViewPager>(R.id.viewpager).adapter != null }
        Screens.idle()
        // Before the delete, report 9101 shows 3/10 with 7 waiting, as QcReportTest checks.
        // Removing the 3-piece record gives 0/10 with 7 + 3 = 10 waiting.
        assertEquals("0/10件", Screens.text(detail.window.decorView, R.id.qc_total_number_text))
        assertEquals("10", Screens.text(detail.window.decorView, R.id.red_number_text))
        assertEquals("2", Screens.text(detail.window.decorView, R.id.pend_qc_number_text))
    }

    @Test
    fun aRecordsSnCodes() {
        val screen = history()
        Screens.tap(Screens.rows(list(screen))[0].findViewById(R.id.more_sn))
        val sns = Screens.openStarted(screen, QcHistorySnActivity::class.java)
        val snList = Screens.firstList(sns.findViewById(R.id.refresh_recycler_view))!!
        // Three rows: a group header counting 2 qualified pieces, then the two SNs.
        backend.await { Screens.rows(snList).size == 3 }
        assertEquals("合格品  2", (Screens.rows(snList)[0] as LinearLayout).let { (it.getChildAt(0) as TextView).text.toString() })
        assertEquals(listOf("SN1001", "SN1002"), Screens.titles(snList, R.id.title_text))
        // The SN list of execution 8001 is requested exactly once.
        assertEquals(1, Screens.requests(backend, "/api/qc/executions/8001/sn-records").size)
    }

    @Test
    fun aScannedProductsHistoryCoversEveryQcMethodAndWithoutSnsTheSnRowIsOff() {
        val host = Screens.login(backend)
        // ScanProductionOrderDetailActivity's popup
        val screen = Screens.open(host, ProcedureQcHistoryActivity.newIntent(host, 9101, "FROMSCANPRODUCTION", false), ProcedureQcHistoryActivity::class.java)
        backend.await { Screens.rows(list(screen)).size == 2 }
        // With "FROMSCANPRODUCTION" no qcMethod parameter is sent, so the history covers every
        // method.
        assertNull(Screens.requests(backend, "/api/qc/processings/9101/histories").single().params["qcMethod"])
        val qualified = Screens.rows(list(screen))[0]
        // With the SN flag false, the record's more_sn row is disabled and no activity is started.
        assertEquals(false, qualified.findViewById<View>(R.id.more_sn).isEnabled)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun theItemsOfAQcStandard() {
        val host = Screens.login(backend)
        // The second item carries the three values 50.1, 49.9 and 50, which make it a measured
        // item; the first has only its requirement text.
        val standard = QcStandard(1, "法兰盘检验标准", listOf(QcItem(1, "外观", "无划伤"),
                QcItem(2, "外径", "50±0.1", BigDecimal("50.1"), BigDecimal("49.9"), BigDecimal("50"))))
        // The 5.0 passed in is shown unformatted as the inspectable count.
        val screen = Screens.open(host, InspectionItemActivity.newIntent(host, standard, 5.0), InspectionItemActivity::class.java)
        assertEquals("检验项", screen.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).title)
        assertEquals("可检验数5.0台", Screens.text(screen.window.decorView, R.id.tv_inspection_number))
        // All items of the standard go into one card, which single() asserts, with one child row
        // per item.
        val card = Screens.rows(screen.findViewById<RecyclerView>(R.id.rc_device_)).single() as LinearLayout
        assertEquals(2, card.childCount)
        // the measured item is an input row with its name, the other a check row
        assertNull(card.getChildAt(0).findViewById<TextView>(R.id.tv_left))
        assertEquals("外径", Screens.text(card.getChildAt(1), R.id.tv_left))
    }
}

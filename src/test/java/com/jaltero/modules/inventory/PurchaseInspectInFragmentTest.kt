/*
 * Drives PurchaseInspectInFragment under Robolectric against the fake server of the Backend rule.
 * Each test logs in, shows the fragment in a host activity next to a badge TextView, and waits for
 * the task's two lines before it acts. The tests then read and edit list rows, pick warehouses
 * through Screens.pickWarehouse, submit the bill dialog and read the JSON body the fragment
 * posted. Every helper finds its rows again from the RecyclerView on each call, so no row view is
 * held across a step that may rebind the list.
 */
package com.jaltero.modules.inventory

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.activity.stocktask.PurchaseDetailActivity
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayout
import com.jaltero.widgets.RefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Purchase-QC stock-in as InventoryHostActivity shows it for type 7, in an activity
 * holding the red-dot badge the list sets; the inspection result behind a task, and the order link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class PurchaseInspectInFragmentTest {
    /**
     * The fake server; its recorded requests show what the fragment asked for and what it sent.
     */
    @get:Rule
    val backend = Backend()

    private lateinit var host: AppCompatActivity
    private lateinit var fragment: PurchaseInspectInFragment
    /**
     * Badge view with the id the fragment writes its pending-task count into; show() hands it to
     * Screens.show so it sits in the host.
     */
    private lateinit var dot: TextView

    private fun show() {
        host = Screens.login(backend)
        dot = TextView(host).apply { id = R.id.stockTaskDot }
        fragment = Screens.show(PurchaseInspectInFragment.newInstance(), host, 1600, listOf(dot))
        // Waits for both lines of the one task; task() later relies on there being exactly one
        // task row.
        backend.await { lines().size == 2 }
    }

    /**
     * The RefreshRecyclerView wraps the RecyclerView whose rows the helpers read.
     */
    private fun list() = fragment.view!!.findViewById<RefreshRecyclerView>(R.id.stock_task_purchase_inspect_in_recycler_view).recyclerView()

    /**
     * single() fails as soon as the list shows more than one task row.
     */
    private fun task() = Screens.rows(list(), R.id.tvTaskNumber).single().second

    private fun lines() = Screens.rows(list(), R.id.tvProductName).map { it.second }

    private fun number(line: View) = line.findViewById<NumberLayout>(R.id.qualifiedNumLayout)

    /** The user picks the warehouse at position for the line, on the warehouse screen. */
    private fun pickWarehouse(line: View, position: Int, qualified: Boolean) {
        val picker = Screens.pickWarehouse(backend, host, line.findViewById(R.id.tvQulifiedWarehouse), position)
        // The default passed is the opposite of the expected value, so a picker started without
        // the isQualified extra fails here too.
        assertEquals(qualified, picker.intent.getBooleanExtra("isQualified", !qualified))
    }

    @Test
    fun theQualifiedAndDefectiveLinesAreStockedIntoTheirWarehouses() {
        show()
        assertEquals("/api/inventory/purchase-qc-in/tasks", backend.server.requests().single().path)
        assertEquals("CG20261210", Screens.text(task(), R.id.tvTaskNumber))
        assertEquals(listOf("合格", "次品"), lines().map { Screens.text(it, R.id.tvProductKind) })
        // Each line starts at its inspected quantity, 45 qualified and 5 defective.
        assertEquals(listOf(45.0, 5.0), lines().map { number(it).number })
        assertEquals("1", dot.text.toString())

        // The qualified line takes position 0 of the qualified picker and the defective line takes
        // position 1 of the other picker.
        pickWarehouse(lines()[0], 0, true)
        pickWarehouse(lines()[1], 1, false)
        assertEquals(listOf("成品仓", "原料仓"), lines().map { Screens.text(it, R.id.tvQulifiedWarehouse) })

        Screens.tap(task().findViewById(R.id.btTaskIn))
        val dialog = Screens.latestDialog()
        assertEquals("采购检验入库清单", Screens.text(dialog.window!!.decorView, R.id.stock_task_bill_dialog_title))
        dialog.findViewById<EditText>(R.id.etBillComment).setText("已检")
        Screens.tap(dialog.findViewById(R.id.tvBillSure))
        backend.await { Screens.lastToast() == "提交成功" }

        val sent = Screens.body(backend, "/api/inventory/purchase-qc-in")
        assertEquals(601L, sent["batchId"].asLong)
        assertEquals("已检", sent["comments"].asString)
        val records = sent["records"].asJsonArray.map { it.asJsonObject }
        // Records keep the line order: the qualified line goes first with type 0, and the
        // defective line follows with type 1.
        assertEquals(listOf(6011L, 6012L), records.map { it["id"].asLong })
        assertEquals(listOf(45.0, 5.0), records.map { it["quantity"].asDouble })
        // Warehouse ids 1 and 2 follow the two names picked above, in the same order.
        assertEquals(listOf(1L, 2L), records.map { it["warehouse"].asLong })
        assertEquals(listOf(0, 1), records.map { it["type"].asInt })
        // A second tasks request shows the list reloads after a successful submit.
        backend.await { Screens.requests(backend, "/api/inventory/purchase-qc-in/tasks").size == 2 }
    }

    @Test
    fun quantitiesStayWithinTheInspectedOnesAndATaskNeedsOne() {
        show()
        // 50 is more than the 45 inspected, so a toast appears and the value falls back to 45.
        number(lines()[0]).setNumber(50.0)
        assertEquals("入库数量不能大于检验数量", Screens.lastToast())
        assertEquals(45.0, number(lines()[0]).number, 0.0)

        // With every quantity at zero, the stock-in tap must stop at a toast before any dialog
        // opens or any post is made.
        lines().forEach { number(it).setNumber(0.0) }
        Screens.tap(task().findViewById(R.id.btTaskIn))
        assertEquals("没有选择可入库的产品", Screens.lastToast())
        assertTrue(Screens.requests(backend, "/api/inventory/purchase-qc-in").isEmpty())
    }

    @Test
    fun aTaskOpensItsOrderAndItsInspectionResult() {
        show()
        Screens.tap(task().findViewById(R.id.ivTaskInfo))
        // The info icon starts PurchaseDetailActivity directly; orderId is read as a serializable
        // extra holding a Long.
        val order = shadowOf(host).nextStartedActivity
        assertEquals(PurchaseDetailActivity::class.java.name, order.component!!.className)
        assertEquals(310L, order.getSerializableExtra("orderId"))
        assertEquals("宏达机械厂", order.getStringExtra("title"))

        Screens.tap(task().findViewById(R.id.tvTaskDetail))
        val detail = Screens.openStarted(host, PurchaseInspectInDetailActivity::class.java)
        val photos = detail.findViewById<RecyclerView>(R.id.activity_purchase_inspect_in_detail_recycle)
        // The detail page loads its photo rows asynchronously, so the test waits for both of them.
        backend.await { Screens.rows(photos).size == 2 }
        // The inspection result is fetched by the task's executionId.
        assertEquals("701", Screens.requests(backend, "/api/inventory/purchase-qc-in/inspection").single().params["executionId"])
        val page = detail.window.decorView
        assertEquals("检验详情", detail.supportActionBar!!.title)
        assertEquals("陈静", Screens.text(page, R.id.activity_purchase_inspect_in_detail_inspector))
        assertEquals("2026-12-10 09:30:00", Screens.text(page, R.id.activity_purchase_inspect_in_detail_time))
        assertEquals("5", Screens.text(page, R.id.activity_purchase_inspect_in_detail_inspected_num))
        assertEquals("次品", Screens.text(page, R.id.activity_purchase_inspect_in_detail_result))
        assertEquals("5", Screens.text(page, R.id.activity_purchase_inspect_in_detail_not_inspected_num))
        assertEquals("备注:表面划伤", Screens.text(page, R.id.purchase_inspect_in_detail_footer_text))
    }
}

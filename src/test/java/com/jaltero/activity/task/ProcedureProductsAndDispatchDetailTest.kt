/*
 * Tests two screens built from the same two productions. One is ProcedureProductActivity in state
 * 1 and state 0. The other is DispatchDetailActivity with and without audit and QC. rows and texts
 * read each row's visible fields joined by "|", with hidden views left out. followToHistory taps a
 * row, opens WorkTaskUpdateRecordActivity, waits for three history rows and checks the request and
 * the unit it was given. The dispatch tests also check searching by product code and the extra
 * card for the task's comments.
 */
package com.jaltero.activity.task

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.activity.worktask.WorkTaskUpdateRecordActivity
import com.jaltero.bean.Item
import com.jaltero.bean.Procedure
import com.jaltero.bean.ProcessTask
import com.jaltero.bean.Production
import com.jaltero.newcorepro.R
import com.miguelcatalan.materialsearchview.MaterialSearchView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/**
 * ProcedureProductActivity lists a procedure's products (extras "state" and "products", as
 * the dispatch screen's procedure rows start it); DispatchDetailActivity shows a dispatched
 * task's production cards (extras "task", "billId", "audit", "needQc"). A row of either opens the
 * product's work-report history.
 */
@RunWith(RobolectricTestRunner::class)
class ProcedureProductsAndDispatchDetailTest {
    @get:Rule
    val backend = Backend()

    /**
     * Each production gets unit 件 and an explicit id, so the history request can be checked by id.
     */
    private fun production(id: Long, name: String, code: String, quantity: Int, attributes: LinkedHashMap<String, String>? = null) =
            Production(Item(name = name, code = code, unit = "件", attributes = attributes), BigDecimal(quantity)).also { it.id = id }

    /**
     * The first production carries reported, checked and QC counts. The second has only a
     * production unit 箱 with quantity 2, in place of its 40 件.
     */
    private fun products() = arrayListOf(
            production(501, "法兰盘", "A100", 20, linkedMapOf("材质" to "304不锈钢")).apply {
                qualified_quantity = BigDecimal("12"); unqualified_quantity = BigDecimal("0.5")
                commit = BigDecimal(10); qualified = BigDecimal(6); storing = BigDecimal(2); repaired = BigDecimal.ONE; processing = BigDecimal.ONE
                qualifiedNumber = BigDecimal(12); unqualifiedNumber = BigDecimal.ONE
            },
            production(502, "轴套", "B200", 40).apply { production_unit_id = 3; production_unit_name = "箱"; production_quantity = BigDecimal(2) })

    /**
     * The screens' lists have no shared id, so the first list under the decor view is used.
     */
    private fun rows(screen: Activity) = Screens.rows(Screens.firstList(screen.window.decorView)!!)

    /** The texts of the views of ids that show in row (they and their parents are visible). */
    private fun texts(row: View, vararg ids: Int) = ids.filter { shows(row, row.findViewById(it)) }
            .joinToString("|") { Screens.text(row, it) }

    /**
     * A view counts as shown only if it and every parent up to the row are visible. The walk stops
     * at the row, so the view must lie inside it.
     */
    private fun shows(row: View, view: View): Boolean =
            view.visibility == View.VISIBLE && (view === row || shows(row, view.parent as View))

    /** Opens the work-report history a row starts and checks the request it makes. */
    private fun followToHistory(screen: Activity, row: View, unit: String): Intent {
        Screens.tap(row)
        val history = Screens.openStarted(screen, WorkTaskUpdateRecordActivity::class.java)
        backend.await { Screens.rows(history.findViewById<RecyclerView>(R.id.recycler_view)).size == 3 }
        // single also fails if the history was requested more than once in the test.
        assertEquals("501", Screens.requests(backend, "/api/production/processings/new").single().params["id"])
        assertEquals(unit, history.intent.getStringExtra("unit"))
        return history.intent
    }

    @Test
    fun procedureProductsShowProgressAndOpenTheirHistory() {
        val host = Screens.login(backend)
        host.startActivity(Intent(host, ProcedureProductActivity::class.java)
                .putExtra("state", 1).putParcelableArrayListExtra("products", products()))
        val screen = Screens.openStarted(host, ProcedureProductActivity::class.java)

        // 12.5 is qualified 12 plus unqualified 0.5 out of 20. The second row counts in 箱 against
        // its production quantity of 2.
        assertEquals(listOf("法兰盘|[A100]|12.5/20件|12|0.5", "轴套|[B200]|0/2箱|0|0"), rows(screen).map {
            texts(it, R.id.item_title, R.id.item_code, R.id.item_quantity, R.id.item_qualified_text, R.id.unqualified_text)
        })
        assertEquals(501L, followToHistory(screen, rows(screen)[0], "件").getLongExtra("productionId", 0))
    }

    @Test
    fun aPendingOrderShowsNoProducedCounts() {
        val host = Screens.login(backend)
        host.startActivity(Intent(host, ProcedureProductActivity::class.java)
                .putExtra("state", 0).putParcelableArrayListExtra("products", products()))
        val screen = Screens.openStarted(host, ProcedureProductActivity::class.java)
        // In state 0 the qualified and unqualified views are hidden, so only three fields remain
        // and the progress reads 0.
        assertEquals(listOf("法兰盘|[A100]|0/20件", "轴套|[B200]|0/2箱"), rows(screen).map {
            texts(it, R.id.item_title, R.id.item_code, R.id.item_quantity, R.id.item_qualified_text, R.id.unqualified_text)
        })
    }

    private fun openDispatch(audit: Boolean, needQc: Boolean): Activity {
        val host = Screens.login(backend)
        // The task's comments add a third card after the two productions.
        val task = ProcessTask(31, Procedure(7, "车削")).apply { productions = products(); comments = "去毛刺" }
        host.startActivity(Intent(host, DispatchDetailActivity::class.java)
                .putExtra("task", task).putExtra("billId", 3001L).putExtra("audit", audit).putExtra("needQc", needQc))
        val screen = Screens.openStarted(host, DispatchDetailActivity::class.java)
        // Three rows means both production cards and the comment card are bound.
        backend.await { rows(screen).size == 3 }
        return screen
    }

    private fun cards(screen: Activity) = rows(screen).map {
        // The comment card has no item_title, so it is read from its single text view.
        if (it.findViewById<View>(R.id.item_title) == null) Screens.text(it, R.id.text)
        else texts(it, R.id.item_title, R.id.item_no, R.id.item_text, R.id.unit, R.id.item_nums,
                R.id.unit1, R.id.item_qualified, R.id.accept_text, R.id.unaccept_text)
    }

    @Test
    fun dispatchedTaskCardsFilterAndOpenTheirHistory() {
        val screen = openDispatch(audit = false, needQc = false)
        assertEquals("车削", (screen as AppCompatActivity).supportActionBar!!.title)
        assertEquals(1, Screens.requests(backend, "/api/user-center/system-config").size)
        // Without audit, each card shows only the name, code, attributes, total label and
        // quantity.
        assertEquals(listOf("法兰盘|A100|304不锈钢|总数(件)|20", "轴套|B200||总数(箱)|2", "技术要求：去毛刺"), cards(screen))

        val search = screen.findViewById<MaterialSearchView>(R.id.search_view)
        search.showSearch()
        // Searching "B2" keeps only the matching production, while the comment card stays in the
        // list.
        search.setQuery("B2", true)
        assertEquals(listOf("轴套|B200||总数(箱)|2", "技术要求：去毛刺"), cards(screen))
        search.showSearch()
        // Searching "A1" puts the first production back at row 0 for the history tap.
        search.setQuery("A1", true)
        // a production with a reported (commit) quantity opens its history in QC mode
        assertEquals(true, followToHistory(screen, rows(screen)[0], "件").getBooleanExtra("needQc", false))
    }

    @Test
    fun auditedTasksShowWhatWasReportedAndChecked() {
        var screen = openDispatch(audit = true, needQc = false)
        // With audit but no QC, the card adds qualifiedNumber 12 and unqualifiedNumber 1.
        assertEquals("法兰盘|A100|304不锈钢|总数(件)|20|12|1", cards(screen)[0])
        screen.finish()
        screen = openDispatch(audit = true, needQc = true)
        // With QC, the card shows commit 10 in 件, qualified 6, then storing 2, repaired 1 and
        // processing 1.
        assertEquals("法兰盘|A100|304不锈钢|总数(件)|20|更新(件)|10|6|入库:2|返工:1|继续加工:1", cards(screen)[0])
    }
}

/*
 * Drives QcHistoryActivity under Robolectric against the Backend rule. open logs in, starts the
 * screen for bill 501 with a product id and two procedure tasks, and waits for the loading view to
 * go before any check. records reads each list row that has a procedure name into one pipe-joined
 * string of six fields, so assertions compare whole rows as text. The tests check the toolbar
 * title, the listed rows and the query sent to /api/production/bill/qc-records. They also check
 * that the search box resends that query with an sn, and that a product without records shows the
 * empty layout.
 */
package com.jaltero.modules.productiontask

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.ProcessTask
import com.jaltero.bean.Procedure
import com.jaltero.newcorepro.R
import com.jaltero.widgets.RefreshRecyclerView
import com.jaltero.widgets.SearchLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The QC records of one product of a production order, opened from its progress tab. */
@RunWith(RobolectricTestRunner::class)
class QcHistoryActivityTest {
    @get:Rule
    val backend = Backend()

    private fun open(itemId: String): QcHistoryActivity {
        val host = Screens.login(backend)
        // as ProductProcessFragment builds it: bill 501, the product shown, the bill's procedure tasks
        val tasks = arrayListOf(ProcessTask(71, Procedure(31, "车削")), ProcessTask(72, Procedure(32, "钻孔")))
        // The bill id 501 given here is what the request check below expects as workOrderId, and
        // the itemId passed in comes back as the itemId parameter.
        val screen = Screens.open(host, QcHistoryActivity.newIntent(host, 501L, itemId, tasks), QcHistoryActivity::class.java)
        // Waiting for the loading view to be GONE means the first qc-records answer has been
        // rendered; reading earlier could see an empty list.
        backend.await { screen.findViewById<View>(R.id.loading_view).visibility == View.GONE }
        return screen
    }

    /**
     * Any row without tvProcedureName is dropped by mapNotNull, so only record rows are turned
     * into strings.
     */
    private fun records(screen: QcHistoryActivity) = Screens.rows(Screens.firstList(screen.findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view))!!)
            .mapNotNull { row ->
                row.findViewById<TextView>(R.id.tvProcedureName)?.let {
                    // The order of these ids fixes the order of the six fields in each string, as
                    // in the first expected row below.
                    listOf(R.id.tvProcedureName, R.id.tvAssignWorkType, R.id.tvStaffText, R.id.tvMachines, R.id.tvAssignWorkCount, R.id.tvUnQualifiedNumber)
                            .joinToString(" | ") { id -> Screens.text(row, id) }
                }
            }

    @Test
    fun theProductsQcRecordsAreListedAndSearchedBySn() {
        val screen = open("301")
        assertEquals("检验记录", screen.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("车削 | 首检 | 李娜 | 外观检验规范 | 5 | 合格", "钻孔 | 巡检 | 王强 | 尺寸检验规范 | 3 | 不合格"), records(screen))
        // The first load asks for offset 0 with limit 30 and has no sn key; single() also shows
        // that only one request went out before the search.
        assertEquals(mapOf("workOrderId" to "501", "itemId" to "301", "offset" to "0", "limit" to "30"),
                Screens.requests(backend, "/api/production/bill/qc-records").single().params)

        val box = Screens.find<EditText>(screen.findViewById<SearchLayout>(R.id.searchLayout))!!
        box.setText("SN002")
        // The editor action submits the search; records is then polled until the list shrinks to
        // one row.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        backend.await { records(screen).size == 1 }
        assertEquals("钻孔", records(screen).single().substringBefore(" |"))
        assertEquals("SN002", Screens.requests(backend, "/api/production/bill/qc-records").last().params["sn"])
    }

    @Test
    fun aProductWithoutQcRecordsSaysSo() {
        // Item 303 gets no records back, so the empty layout is visible and records yields an
        // empty list.
        val screen = open("303")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.llEmptyLayout).visibility)
        assertEquals(emptyList<String>(), records(screen))
    }
}

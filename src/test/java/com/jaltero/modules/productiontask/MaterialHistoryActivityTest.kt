/*
 * Tests the material-use history of production order 501: listing, opening one use's materials,
 * and deleting a use. The rows helper reads the refresh list and keeps only views that have a
 * staff name. After each load or delete, shown turns those rows into "staff count" strings that
 * the test compares. Request checks pick the recorded calls to the material-uses endpoint by
 * method and parameters.
 */
package com.jaltero.modules.productiontask

import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import com.jaltero.widgets.RefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A production order's material uses, each use's materials, deleting a use. */
@RunWith(RobolectricTestRunner::class)
class MaterialHistoryActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * Views without tvStaffName are dropped, so only use rows are counted.
     */
    private fun rows(screen: MaterialHistoryActivity) = Screens.rows(Screens.firstList(screen.findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view))!!)
            .filter { it.findViewById<View>(R.id.tvStaffName) != null }

    private fun shown(screen: MaterialHistoryActivity) = rows(screen).map { Screens.text(it, R.id.tvStaffName) + " " + Screens.text(it, R.id.tvCount) }

    @Test
    fun theUsesAreListedShownAndDeleted() {
        val host = Screens.login(backend)
        val screen = Screens.open(host, MaterialHistoryActivity.newIntent(host, 501L), MaterialHistoryActivity::class.java)
        assertEquals("用料历史", screen.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar10).title)
        backend.await { shown(screen).size == 2 }
        assertEquals(listOf("张伟 2种物料", "李娜 1种物料"), shown(screen))
        // The first page is requested with offset 0 and limit 30.
        assertEquals(mapOf("billId" to "501", "offset" to "0", "limit" to "30"), Screens.requests(backend, "/api/production/bill/material-uses").single().params)

        // a use's materials: name, attributes, quantity, confirmed or not
        Screens.tap(rows(screen)[0])
        val list = Screens.openStarted(screen, MaterialHisListActivity::class.java)
        val materials = Screens.rows(list.findViewById<RecyclerView>(R.id.rvMaterialList))
        // The second material has no attributes, so its joined text has an empty middle field, and
        // its attribute layout is hidden.
        assertEquals(listOf("圆钢 Φ20 12.5 已确认", "螺栓  20 未确认"), materials.map { r ->
            listOf(R.id.tvMaterialName, R.id.tvAttris, R.id.tvQuantity, R.id.tvStatus).joinToString(" ") { Screens.text(r, it) }
        })
        assertEquals(View.GONE, materials[1].findViewById<View>(R.id.llAttrsLayout).visibility)

        // deleting 李娜's use reloads the list without it
        Screens.tap(rows(screen)[1].findViewById(R.id.tvDelete))
        backend.await { shown(screen).size == 1 }
        assertEquals("删除成功", Screens.lastToast())
        // The delete uses the same path as the list, so first{} picks it by its DELETE method.
        assertEquals("2", Screens.requests(backend, "/api/production/bill/material-uses").first { it.method == "DELETE" }.params["id"])
        assertEquals(listOf("张伟 2种物料"), shown(screen))
    }
}

/*
 * Opens InventoryJobBookingDetailActivity with the extras the production stock-in list passes,
 * then checks the request it makes and what the page shows. open puts id always and exectionId
 * only when one is given, so both the full request and the id-only request are exercised. Each
 * test waits on the LoadingPage. It hides after a successful load and stays visible with the error
 * text when the record is missing.
 */
package com.jaltero.modules.inventory

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The job booking behind a production stock-in task, opened as ProductionInFragment's
 * procedure link opens it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class InventoryJobBookingDetailActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * A null exectionId leaves the extra out entirely instead of putting a default, so the request
     * can be checked for the missing parameter.
     */
    private fun open(id: Long, exectionId: Long?) = Screens.login(backend).let { host ->
        val intent = Intent(host, InventoryJobBookingDetailActivity::class.java)
        intent.putExtra("id", id)
        if (exectionId != null) intent.putExtra("exectionId", exectionId)
        Screens.start(InventoryJobBookingDetailActivity::class.java, intent)
    }

    @Test
    fun theBookingShowsWhoWhenThePhotosAndTheCheckedItems() {
        val screen = open(9101, 77)
        val loading = screen.findViewById<LoadingPage>(R.id.loadingView)
        // The loading page going away marks the end of a successful load.
        backend.await { loading.visibility == View.GONE }
        val request = Screens.requests(backend, "/api/inventory/production-in/job-booking").single()
        assertEquals("9101" to "77", request.params["id"] to request.params["exectionId"])
        val page = screen.window.decorView
        assertEquals("陈静", Screens.text(page, R.id.tvStaffName))
        // The creation time is shown as month/day hours:minutes.
        assertEquals("08/12 14:05", Screens.text(page, R.id.tvCreateTime))
        assertEquals("备注: 首件合格", Screens.text(page, R.id.tvComments))
        // One photo is shown in rvIcons.
        assertEquals(1, Screens.rows(screen.findViewById<RecyclerView>(R.id.rvIcons)).size)
        assertEquals(listOf("外观无划伤", "尺寸公差"),
                Screens.titles(screen.findViewById<RecyclerView>(R.id.rvInspectionItem), R.id.item_text))
    }

    @Test
    fun withoutAnExecutionTheBookingIsAskedByIdAloneAndAMissingOneFails() {
        val screen = open(1, null)
        val loading = screen.findViewById<LoadingPage>(R.id.loadingView)
        backend.await { "记录不存在" in Screens.texts(loading) }
        val request = Screens.requests(backend, "/api/inventory/production-in/job-booking").single()
        assertEquals("1", request.params["id"])
        assertTrue("exectionId" !in request.params)
        // On a missing record the loading page stays up and carries the error text instead of the
        // content.
        assertEquals(View.VISIBLE, loading.visibility)
    }
}

/*
 * StockMaterialDetailActivity lists stock materials from /api/statistics/inventory/materials in an
 * NCListView, asking for offset and limit with 30 a page. rows() reads code, name and cost from
 * each laid-out row and skips the header. The tests check the first listing and its request, that
 * a full page lets loadMore fetch the next offset and a short page ends paging, and that a 401
 * leaves the loading page up with the server's message and reloads from offset 0 on a tap. A host
 * that isn't logged in gives the failing case.
 */
package com.jaltero.modules.dashboard

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.jaltero.Backend
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.ncui.list.NCListView
import com.jaltero.newcorepro.R
import com.jaltero.Screens
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The stock materials behind the inventory-analysis report, opened as its detail link
 * opens them, 30 a page.
 */
@RunWith(RobolectricTestRunner::class)
class StockMaterialDetailActivityTest {
    @get:Rule
    val backend = Backend()

    private fun open(login: Boolean = true): StockMaterialDetailActivity {
        val host = if (login) Screens.login(backend)
        else Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.startActivity(StockMaterialDetailActivity.newIntent(host))
        return Robolectric.buildActivity(StockMaterialDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /** The material rows shown (the header row has no code). */
    private fun rows(activity: StockMaterialDetailActivity): List<String> {
        return Screens.rows(activity.findViewById<NCListView>(R.id.ncListView).recyclerView(), 1080, 100000).mapNotNull { row ->
            row.findViewById<TextView>(R.id.tvCode)?.let {
                listOf(R.id.tvCode, R.id.tvName, R.id.tvMoney).joinToString(" | ") { id -> row.findViewById<TextView>(id).text }
            }
        }
    }

    @Test
    fun theMaterialsAreListedWithTheirInventoryCost() {
        val activity = open()
        backend.await { rows(activity).isNotEmpty() }

        // Each cost is shown with a ￥ prefix; the three seeded materials come first.
        assertEquals(listOf("M-0001 | 冷轧钢板 1.5mm | ￥12850.50", "M-0002 | 不锈钢管 φ20 | ￥8640", "M-0003 | M8 螺栓 | ￥356.8"), rows(activity))
        assertEquals(View.GONE, activity.findViewById<LoadingPage>(R.id.loadingPage).visibility)
        val call = backend.server.requests().single { it.path == "/api/statistics/inventory/materials" }
        assertEquals(mapOf("offset" to "0", "limit" to "30"), call.params)
    }

    @Test
    fun aFullPageLetsTheNextPageLoadAndAShortOneEndsPaging() {
        val stock = backend.server.collection("stockMaterials")
        // Thirty more materials on top of the three seeded make 33: one full page and 3 left.
        for (i in 4..33) {
            stock.add(JsonObject().apply {
                addProperty("id", i)
                addProperty("code", "M-%04d".format(i))
                addProperty("name", "物料$i")
                addProperty("inventoryCost", i)
            })
        }
        val activity = open()
        val list = activity.findViewById<NCListView>(R.id.ncListView)
        backend.await { rows(activity).isNotEmpty() }
        // A full first page of 30 is what allows loadMore.
        assertEquals(30, list.adapter!!.itemCount)

        // scrolled to the end: page 1
        list.loadMore()
        backend.await { list.adapter!!.itemCount == 33 }
        assertEquals(1, list.page)
        // Page 1 asks from offset 30 = 1 × 30.
        assertEquals("30", backend.server.requests().last().params["offset"])
        // 3 < 30: no further page
        list.loadMore()
        Screens.idle()
        // The second page held 3, fewer than 30, so the last loadMore sends nothing and the count
        // stays at 2.
        assertEquals(2, backend.server.requests().count { it.path == "/api/statistics/inventory/materials" })
    }

    @Test
    fun aFailedLoadSaysWhyAndATapRetries() {
        val activity = open(login = false)
        val loading = activity.findViewById<LoadingPage>(R.id.loadingPage)
        backend.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, loading.visibility)

        // A tap on the failed loading page reloads the first page.
        loading.performClick()
        backend.await { backend.server.requests().size == 2 }
        assertEquals("0", backend.server.requests().last().params["offset"])
    }
}

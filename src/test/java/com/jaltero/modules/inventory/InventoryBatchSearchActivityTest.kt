package com.jaltero.modules.inventory

import com.jaltero.Screens
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.newcorepro.R
import com.jaltero.preferences.SearchHistoryPreferences
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Searching the batches by number from the batch picker's search button, with the earlier
 * searches as tags; the pick goes back through the picker to its caller.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class InventoryBatchSearchActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * Flattens the tag layout: a child TextView is taken as is, and any other child is cast to a
     * ViewGroup whose children must all be TextViews.
     */
    private fun tags(screen: Activity): List<TextView> {
        val flow = screen.findViewById<TagFlowLayout>(R.id.tags_flow)
        return (0 until flow.childCount).map { flow.getChildAt(it) }.flatMap { v ->
            if (v is TextView) listOf(v) else (0 until (v as android.view.ViewGroup).childCount).map { v.getChildAt(it) as TextView }
        }
    }

    @Test
    fun aSearchedBatchGoesBackThroughThePicker() {
        val context = RuntimeEnvironment.getApplication()
        // Written through the application context before any screen opens, so the search screen
        // reads it as existing history.
        SearchHistoryPreferences.addProcedureSearchKey(context, "B20261203")
        val host = Screens.login(backend)
        val picker = Screens.start(SelectBatchActivity::class.java,
                Intent(host, SelectBatchActivity::class.java).putExtra("taskIndex", 1).putExtra("childIndex", 0))
        // The picker is started with taskIndex 1 and childIndex 0, and checks begin once its
        // loading view is gone.
        backend.await { picker.findViewById<View>(R.id.loading_view).visibility == View.GONE }

        // the picker's search button opens the search
        val toolbar = picker.findViewById<Toolbar>(R.id.toolbar)
        picker.onOptionsItemSelected(toolbar.menu.findItem(R.id.search))
        // The picker starts the search for a result; starting the search screen from that same
        // intent keeps whatever extras the picker put on it.
        val started = shadowOf(picker).nextStartedActivityForResult
        assertEquals(InventoryBatchSearchActivity::class.java.name, started.intent.component!!.className)
        val search = Screens.start(InventoryBatchSearchActivity::class.java, started.intent)

        assertEquals(listOf("B20261203"), tags(search).map { it.text.toString() })
        // Before any search the result list is hidden and only the history tags show.
        assertEquals(View.GONE, search.findViewById<View>(R.id.refresh_recycler_view).visibility)

        search.findViewById<SearchView>(R.id.search_view).setQuery("B20261201", true)
        val list = Screens.firstList(search.findViewById(R.id.refresh_recycler_view))!!
        backend.await { Screens.rows(list, R.id.tvBatchNum).isNotEmpty() }
        assertEquals(listOf("B20261201"), Screens.titles(list, R.id.tvBatchNum))
        assertEquals(View.GONE, search.findViewById<View>(R.id.tags_layout).visibility)
        // The typed key is sent as the "number" parameter, and the history then holds the old key
        // followed by the new one.
        assertEquals("B20261201", Screens.requests(backend, "/api/inventory/stock-batches").last().params["number"])
        assertEquals(listOf("B20261203", "B20261201"), SearchHistoryPreferences.getProcedureSearchKeys(context))

        // Taps the result row whose tvBatchNum reads the searched number, which sets the search
        // screen's result.
        Screens.tap(list, R.id.tvBatchNum, "B20261201")
        val (code, data) = Screens.result(search)
        assertEquals(Activity.RESULT_OK, code)

        // the picker hands it on with the line it was opened for
        shadowOf(picker).receiveResult(started.intent, code, data)
        Screens.idle()
        val (pickerCode, pickerData) = Screens.result(picker)
        assertEquals(Activity.RESULT_OK, pickerCode)
        // The picker's own result carries the batch as the selectItem parcelable together with the
        // taskIndex it was opened with.
        assertEquals("B20261201", pickerData!!.getParcelableExtra<CustomStockBatchItem>("selectItem")!!.stockBatchItem.number)
        assertEquals(1, pickerData.getIntExtra("taskIndex", -1))
    }

    @Test
    fun tappingAHistoryTagSearchesItAgain() {
        val context = RuntimeEnvironment.getApplication()
        SearchHistoryPreferences.addProcedureSearchKey(context, "B20261203")
        SearchHistoryPreferences.addProcedureSearchKey(context, "B20261202")
        Screens.login(backend)
        val search = Screens.start(InventoryBatchSearchActivity::class.java,
                InventoryBatchSearchActivity.newInstance(context, null, null))
        assertEquals(listOf("B20261203", "B20261202"), tags(search).map { it.text.toString() })

        tags(search)[0].performClick()
        val list = Screens.firstList(search.findViewById(R.id.refresh_recycler_view))!!
        backend.await { Screens.rows(list, R.id.tvBatchNum).isNotEmpty() }
        assertEquals(listOf("B20261203"), Screens.titles(list, R.id.tvBatchNum))
        // Tapping the first tag searches its key and appends it again, so the history holds that
        // key twice.
        assertEquals(listOf("B20261203", "B20261202", "B20261203"), SearchHistoryPreferences.getProcedureSearchKeys(context))
    }
}

/*
 * Checks the order search screen against the backend. A query submitted in the SearchView is sent
 * as the search parameter of the order list request and narrows the rows to the matching number.
 * When the screen is opened a second time, that query is offered back as a tag, and tapping the
 * tag repeats the search. shownNumbers reads the item texts of the rendered rows and is polled
 * through backend.await, because the answers arrive asynchronously.
 */
package com.jaltero.modules.order

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.open
import com.jaltero.Screens.requests
import com.jaltero.Screens.rows
import com.jaltero.newcorepro.R
import com.jaltero.widgets.RefreshRecyclerView
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Searching orders by number, from the order list's search button; a past search is a tag. */
@RunWith(RobolectricTestRunner::class)
class OrderSearchActivityTest {
    @get:Rule
    val backend = Backend()

    private fun shownNumbers(screen: OrderSearchActivity): List<String> {
        val list = screen.findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).findViewById<RecyclerView>(R.id.recycler_view)
        // mapNotNull drops rows that have no item text, so only order rows are counted.
        return rows(list).mapNotNull { it.findViewById<TextView>(R.id.item_text)?.text?.toString() }
    }

    @Test
    fun searchesByNumberAndKeepsTheSearch() {
        val caller = Screens.login(backend)
        val screen = open(caller, Intent(caller, OrderSearchActivity::class.java), OrderSearchActivity::class.java)
        // the first page is in before the search, so its answer cannot overtake the search's
        backend.await { shownNumbers(screen).isNotEmpty() }
        screen.findViewById<SearchView>(R.id.search_view).setQuery("XS20261202", true)
        backend.await { requests(backend, "/api/orders").any { it.params["search"] == "XS20261202" } }
        backend.await { shownNumbers(screen) == listOf("XS20261202") }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tags_layout).visibility)

        // Opened again, the search is offered as a tag, and tapping it searches again.
        val again = open(caller, Intent(caller, OrderSearchActivity::class.java), OrderSearchActivity::class.java)
        val tags = again.findViewById<TagFlowLayout>(R.id.tags_flow)
        // A tag view may be the TextView itself or a group wrapping it; both layouts are accepted.
        assertEquals("XS20261202", (tags.getChildAt(0) as? TextView ?: (tags.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as TextView).text.toString())
        // Counted before the tap, so only a request made after the tap satisfies the wait below.
        val before = requests(backend, "/api/orders").size
        Screens.tap(tags.getChildAt(0))
        backend.await { requests(backend, "/api/orders").size > before }
        assertEquals("XS20261202", requests(backend, "/api/orders").last().params["search"])
    }
}

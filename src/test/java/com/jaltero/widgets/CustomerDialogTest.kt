/*
 * Checks that CustomerDialog loads its A–Z list from the order staff call and returns the tapped
 * entry through the callback passed to show(). The list view is found through
 * Screens.latestDialog() rather than through the dialog object.
 */
package com.jaltero.widgets

import com.jaltero.Screens
import com.jaltero.Backend
import com.jaltero.bean.Customer
import com.jaltero.newcorepro.R
import com.jaltero.widgets.index.IndexableListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Picking a customer A–Z (CustomerDialog, ApiService.orderStaffs). */
@RunWith(RobolectricTestRunner::class)
class CustomerDialogTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun pickingACustomerHandsItBack() {
        val activity = Screens.login(backend)
        var picked: Customer? = null
        // The first show() argument is null here, and the lambda receives the chosen Customer.
        CustomerDialog(activity).also { it.show(null) { c -> picked = c } }
        val list = Screens.latestDialog().findViewById<IndexableListView>(R.id.index_list)
        // Rows arrive asynchronously from the backend, so the test polls until at least one title
        // is shown.
        backend.await { Screens.titles(list, R.id.item_title).isNotEmpty() }

        assertTrue(backend.server.requests().any { it.path == "/api/order/staffs" })
        Screens.tap(list, R.id.item_title, "郑浩")
        assertEquals(62L, picked!!.id)
    }
}

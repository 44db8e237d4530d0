/*
 * Checks ClientsDialog, which lists customer companies from the backend rule under an "all
 * customers" row. After the screen logs in, the test waits for the rows and checks the first page
 * request. It then picks a company and reopens the same dialog to pick the "all customers" row.
 * The callback given to show() receives a CustomerItem, and after a pick the dialog is closed.
 */
package com.jaltero.widgets

import com.jaltero.Screens
import android.support.v7.widget.RecyclerView
import com.jaltero.Backend
import com.jaltero.bean.CustomerItem
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Picking a customer company from the stand-in's customers, page by page. */
@RunWith(RobolectricTestRunner::class)
class ClientsDialogTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun aCustomerCompanyOrAllCustomersIsPicked() {
        val activity = Screens.login(backend)
        val dialog = ClientsDialog(activity)
        var picked: CustomerItem? = null
        dialog.show { picked = it }
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_list)
        Screens.awaitRows(backend, list, R.id.item_title)

        val rows = Screens.rows(list, R.id.item_title)
        // The "all customers" row comes first, followed by the companies in the order the backend
        // returns them.
        assertEquals(listOf("全部客户", "华东贸易有限公司", "宏达机械厂", "鑫源五金"), rows.map { it.first })
        // nothing chosen yet: "all customers" is the selected row
        assertTrue(rows[0].second.isSelected)
        val request = backend.server.requests().single { it.path == "/api/enterprises/customers" }
        // This is the first page, starting at offset 0 with 30 rows, for the company with id 1.
        assertEquals(mapOf("id" to "1", "offset" to "0", "limit" to "30"), request.params)

        Screens.tap(list, R.id.item_title, "宏达机械厂")
        assertEquals(52L, picked!!.id)
        assertEquals("宏达机械厂", picked!!.name)
        assertFalse(dialog.isShowing)

        // shown again, "all customers" hands back an item without id
        dialog.show { picked = it }
        Screens.tap(list, R.id.item_title, "全部客户")
        assertEquals("全部客户", picked!!.name)
        // The "all customers" row carries a name but a null id, which tells callers that no single
        // company was chosen.
        assertNull(picked!!.id)
    }
}

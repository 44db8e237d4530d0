/*
 * Robolectric test for the "more" filter panel of the procurement list. Opening the list requests
 * the custom field definitions with orderType 1, and the panel fills llFields with one view per
 * field, choosing the view class by the field's kind. Choosing an option and typing a value, then
 * pressing 确定, reloads the list with an extendFields JSON array holding each condition's fieldId,
 * type and value. 重置 then clears what was entered.
 */
package com.minovia.orderprocurement.view

import android.support.v4.widget.ContentLoadingProgressBar
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.requests
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.jaltero.ncui.tabfilter.TabFilterView
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.procurement.ui.ProcurementListActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The procurement list's "more" filter: the order's custom fields, loaded from the server, become conditions by
 * kind (ExtendedFieldsConsumer: text, selection, date); 确定 sends the ones set with the list query.
 */
@RunWith(RobolectricTestRunner::class)
class ProcurementMoreFilterTest {
    @get:Rule
    val backend = Backend()

    private val caller by lazy { Screens.login(backend) }

    /**
     * Parameters of the newest list request.
     */
    private fun query() = requests(backend, "/api/procurement/getProcurementOrders").last().params

    @Test
    fun customFieldsBecomeConditions() {
        ARouter.getInstance().build("/orderprocurement/procurementListActivity").navigation(caller)
        val screen = openStarted(caller, ProcurementListActivity::class.java)
        backend.await { requests(backend, "/api/user-center/system-config/extendedField").isNotEmpty() }
        assertEquals("1", requests(backend, "/api/user-center/system-config/extendedField").single().params["orderType"])
        val bar = screen.findViewById<TabFilterView>(R.id.tabFilter)
        // Header 3 opens the ProcurementMoreFilter panel.
        tap((bar.getChildAt(0) as ViewGroup).getChildAt(3))
        val panel = (bar.getChildAt(1) as ViewGroup).getChildAt(0) as ProcurementMoreFilter
        val fields = panel.findViewById<LinearLayout>(R.id.llFields)
        // idle runs the main looper on each check so the field views can be added; two fields are
        // expected.
        backend.await {
            idle()
            fields.childCount == 2
        }
        assertEquals(View.GONE, panel.findViewById<ContentLoadingProgressBar>(R.id.fieldsLoading).visibility)
        // The first field gets ExtendFieldFilterView1, a grid of options, and the second
        // ExtendFieldFilterView3, a text box.
        assertEquals(listOf(ExtendFieldFilterView1::class.java, ExtendFieldFilterView3::class.java), (0 until 2).map { fields.getChildAt(it).javaClass })

        val kinds = fields.getChildAt(0).findViewById<RecyclerView>(R.id.gridFields)
        // Choosing "辅料" is sent as the value "[2]", a list of the chosen option ids.
        tap(rows(kinds).first { (it as android.widget.TextView).text == "辅料" })
        fields.getChildAt(1).findViewById<EditText>(R.id.etFieldValue).setText("P-01")
        // The count before 确定 lets the wait detect the new request.
        val before = requests(backend, "/api/procurement/getProcurementOrders").size
        tap(Screens.find<Button>(panel) { it.text == "确定" }!!)
        backend.await { requests(backend, "/api/procurement/getProcurementOrders").size > before }
        val sent = JsonParser().parse(query()["extendFields"]).asJsonArray.map { it.asJsonObject }
        // Each condition reads fieldId|type|value: 61 as type 2 with [2], and 62 as type 1 with
        // P-01.
        assertEquals(listOf("61|2|[2]", "62|1|P-01"), sent.map { "${it["fieldId"].asLong}|${it["type"].asInt}|${it["value"].asString}" })

        // 确定 closed the panel; it opens again to be reset
        tap((bar.getChildAt(0) as ViewGroup).getChildAt(3))
        tap(Screens.find<Button>(panel) { it.text == "重置" }!!)
        assertEquals("", fields.getChildAt(1).findViewById<EditText>(R.id.etFieldValue).text.toString())
    }
}

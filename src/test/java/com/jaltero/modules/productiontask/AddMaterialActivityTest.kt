/*
 * Covers AddMaterialActivity and SelectedMaterialListFragment. AddMaterialActivity lists materials
 * from /api/materials/items in a fragment inside R.id.container, lets rows be ticked with
 * quantities, and posts the ticked rows to /api/production/bill/assemble/add.
 * SelectedMaterialListFragment lists what a bill already plans, from /api/production/bill/detail.
 * open() passes M-1001 as already planned for procedure 31, and the add list leaves that material
 * out. list() reaches through the fragment and RefreshRecyclerView to the inner RecyclerView that
 * the row helpers read.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.Assemble
import com.jaltero.bean.Item
import com.jaltero.newcorepro.R
import com.jaltero.widgets.RefreshRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Adding planned materials to a production order's procedure. */
@RunWith(RobolectricTestRunner::class)
class AddMaterialActivityTest {
    @get:Rule
    val backend = Backend()

    // as the planned-materials tab opens it for procedure 31 of bill 521, which already plans M-1001
    private fun open(): AddMaterialActivity {
        val host = Screens.login(backend)
        val planned = arrayListOf(Assemble(Item(id = "M-1001")))
        // 31L comes back as each entry's procedureId, and 521 as billId.
        val screen = Screens.open(host, AddMaterialActivity.newInstance(host, planned, 31L, 521L, 521L), AddMaterialActivity::class.java)
        backend.settle()
        return screen
    }

    private fun list(screen: AddMaterialActivity) =
            screen.supportFragmentManager.findFragmentById(R.id.container)!!.view!!.findViewById<RefreshRecyclerView>(R.id.recyclerView).recyclerView()

    private fun names(screen: AddMaterialActivity) = Screens.rows(list(screen)).map { Screens.text(it, R.id.tvMaterialName) }

    private fun row(screen: AddMaterialActivity, name: String) = Screens.rows(list(screen)).first { Screens.text(it, R.id.tvMaterialName) == name }

    @Test
    fun theTickedMaterialsAreAddedWithTheirQuantities() {
        val screen = open()
        assertEquals(listOf("LM-M8 碳钢螺母", "ZC-6204 深沟球轴承", "YL-304 304不锈钢棒"), names(screen))
        assertEquals("添加物料", screen.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).title)
        // The first page asks for type 1, page 0 and 30 rows, with no search or category
        // parameters.
        assertEquals(mapOf("type" to "1", "page" to "0", "size" to "30"), Screens.requests(backend, "/api/materials/items").first().params)

        // the bearing is ticked with 4; the steel bar gets a quantity but stays unticked
        Screens.tap(row(screen, "ZC-6204 深沟球轴承"))
        // The bearing gets its quantity after the tap that ticks it; the bar gets a quantity
        // without a tap.
        row(screen, "ZC-6204 深沟球轴承").findViewById<EditText>(R.id.edit_number).setText("4")
        row(screen, "YL-304 304不锈钢棒").findViewById<EditText>(R.id.edit_number).setText("9")
        assertEquals(View.VISIBLE, row(screen, "ZC-6204 深沟球轴承").findViewById<View>(R.id.ivCheck).visibility)
        Screens.tap(screen.findViewById(R.id.btAddMaterial))
        backend.settle()

        val sent = Screens.requests(backend, "/api/production/bill/assemble/add").single().params
        assertEquals("521", sent["billId"])
        // Only ticked rows are sent, so the bar's 9 is dropped; the quantity goes out as a double
        // (4.0), with empty tags.
        assertEquals("""[{"materialId":"M-2001","materialQuanty":4.0,"tags":[],"procedureId":31}]""", sent["assembles"])
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
        // The dialog shown during the save is closed once it completes.
        assertFalse(Screens.latestDialog().isShowing)
    }

    @Test
    fun searchAndFilterNarrowTheListAndPlannedMaterialsStayOut() {
        val screen = open()
        val search = screen.findViewById<TextView>(R.id.tvSearch)
        search.text = "ZC-6204"
        // The search runs on the keyboard's search action, not on each text change.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        backend.settle()
        assertEquals(listOf("ZC-6204 深沟球轴承"), names(screen))
        assertEquals("ZC-6204", Screens.requests(backend, "/api/materials/items").last().params["search"])

        // the drawer: the category 紧固件 (its bolt is already planned), then finish
        search.text = ""
        // The search is cleared first, so the category filter below is applied on its own.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        backend.settle()
        Screens.openFilter(screen)
        val filters = Screens.rows(screen.findViewById<View>(R.id.materialFilter).findViewById<RecyclerView>(R.id.recyclerView))
        // The filter rows are plain TextViews, matched by their text.
        Screens.tap(filters.first { (it as TextView).text == "紧固件" })
        Screens.tap(screen.findViewById(R.id.finish_btn))
        backend.settle()
        // Of the 紧固件 materials only the nut is offered.
        assertEquals(listOf("LM-M8 碳钢螺母"), names(screen))
        val sent = Screens.requests(backend, "/api/materials/items").last().params
        // The category is sent as id 1, and attrs as an empty JSON array when no attribute is
        // picked.
        assertEquals(listOf("1", "[]"), listOf(sent["categoryId"], sent["attrs"]))

        // reset drops the filter
        Screens.tap(screen.findViewById(R.id.reset_btn))
        backend.settle()
        assertEquals(3, names(screen).size)
        // After reset the request has no categoryId, and all three materials are back.
        assertEquals(null, Screens.requests(backend, "/api/materials/items").last().params["categoryId"])
    }

    @Test
    fun theSelectedListShowsWhatTheBillPlans() {
        // nothing opens it yet (its tab adapter is unused): hosted as a tab would, for bill 521
        val host = Screens.login(backend)
        // setIds gives the bill whose plan is shown, 521, which reaches the server as id.
        val selected = SelectedMaterialListFragment.newInstance().apply { setIds(521L) }
        Screens.show(selected, host)
        backend.settle()
        val list = selected.view!!.findViewById<RefreshRecyclerView>(R.id.recyclerView).recyclerView()
        assertEquals(listOf("LS-M8 不锈钢螺栓", "ZC-6204 深沟球轴承"), Screens.rows(list).map { Screens.text(it, R.id.tvMaterialName) })
        assertEquals("521", Screens.requests(backend, "/api/production/bill/detail").single().params["id"])
        // This list hides the search view.
        assertEquals(View.GONE, selected.view!!.findViewById<View>(R.id.searchView).visibility)

        // deleting with nothing ticked asks for a pick
        Screens.tap(selected.view!!.findViewById(R.id.btAddMaterial))
        // Here the same btAddMaterial button deletes; with nothing ticked it only shows a toast.
        assertEquals("请选择要删除的物料", Screens.lastToast())
    }
}

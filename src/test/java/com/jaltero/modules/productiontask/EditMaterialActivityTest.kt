/*
 * Tests the material editor for one planned material of bill 521. The open helper loads the bill
 * through ProductionProcedureWorker and gathers its procedures by id. It takes the first assemble,
 * which a test may alter, then clears the server log so later request checks see only the editor's
 * own calls. Tests cover the procedure popup, the tag editor round trip, and the saved request
 * parameters. They also check that a reload keeps the new values, that ProcedureSelectorView keeps
 * a default selection, and how the quantity field limits decimals and handles a failed save.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.Assemble
import com.jaltero.bean.BillDetail
import com.jaltero.bean.Procedure
import com.jaltero.bean.Tag
import com.jaltero.modules.productiontask.entities.ItemBean
import com.jaltero.modules.productiontask.views.ProcedureSelectorView
import com.jaltero.modules.productiontask.worker.ProductionProcedureWorker
import com.jaltero.newcorepro.R
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A planned material's quantity, procedure and tags; then the quantity rules. */
@RunWith(RobolectricTestRunner::class)
class EditMaterialActivityTest {
    @get:Rule
    val backend = Backend()

    // as the planned-materials tab opens it: bill 521's material, the bill's procedures by id
    private fun open(pick: (Assemble) -> Unit = {}, canEditProcedure: Boolean = true): EditMaterialActivity {
        val host = Screens.login(backend)
        var detail: BillDetail? = null
        // The callback fires when the load completes, and the test polls until it has set the
        // detail.
        ProductionProcedureWorker(host).loadBillData(521L) { _, _, data -> detail = data }
        backend.await { detail != null }
        // A LinkedHashMap keeps the bill's task order, which the popup then lists. A repeated
        // procedure id keeps one entry holding the last task's procedure.
        val procedures = LinkedHashMap<Long, Procedure>()
        detail!!.processing_task!!.forEach { procedures[it.procedure.id] = it.procedure }
        // also(pick) lets a test change the material before the editor gets it, for example giving
        // it an id the server does not know.
        val assemble = detail!!.bill!!.assemble[0].also(pick)
        backend.server.clearLog()
        return Screens.open(host, EditMaterialActivity.newInstance(host, assemble, canEditProcedure, procedures), EditMaterialActivity::class.java)
    }

    /**
     * The planned quantity field is the edit_number inside the nlPlanCount include, not a field of
     * its own.
     */
    private fun planned(screen: EditMaterialActivity) = screen.findViewById<View>(R.id.nlPlanCount).findViewById<EditText>(R.id.edit_number)

    @Test
    fun quantityProcedureAndTagsAreSaved() {
        val screen = open()
        assertEquals("编辑物料", screen.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).title)
        // Expected values are the name, used amount with unit, planned unit, current procedure and
        // planned quantity 20.
        assertEquals(listOf("LS-M8 不锈钢螺栓", "5.0个", "个", "车削", "20"),
                listOf(R.id.tvMaterialName, R.id.tvUsedUnit, R.id.tvPlanUnit, R.id.tvProcedureName).map { Screens.text(screen.window.decorView, it) } + planned(screen).text.toString())
        planned(screen).setText("25.5")

        // the procedure picker: 钻孔, then confirm
        Screens.tap(screen.findViewById(R.id.llChangeProcedure))
        // The picker is a PopupWindow, so it is reached through the application shadow's latest
        // popup, not the activity's views.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val procedures = Screens.rows(popup.findViewById<RecyclerView>(R.id.recyclerView))
        assertEquals(listOf("车削", "钻孔", "装配"), procedures.map { Screens.text(it, R.id.tvProcedureName) })
        Screens.tap(procedures[1].findViewById(R.id.tvProcedureName))
        Screens.tap(popup.findViewById(R.id.btSure))
        assertEquals("钻孔", Screens.text(screen.window.decorView, R.id.tvProcedureName))

        // the tags: the material's 进口 is picked among the production-order tags; 易损 is added
        Screens.tap(screen.findViewById(R.id.llEditTag))
        val tags = Screens.openStarted(screen, MaterialEditTagActivity::class.java)
        backend.settle()
        // The tag list is fetched once, with type 6 in the query.
        assertEquals("6", Screens.requests(backend, "/api/tags").single().params["type"])
        val rows = Screens.rows(tags.findViewById<RecyclerView>(R.id.recyclerView))
        // Only the material's existing tag starts selected. Tapping row 1 then adds the second
        // tag.
        assertEquals(listOf("进口" to View.VISIBLE, "易损" to View.GONE, "加急" to View.GONE, "样品" to View.GONE),
                rows.map { Screens.text(it, R.id.tvProcedureName) to it.findViewById<View>(R.id.icSelectedIcon).visibility })
        Screens.tap(rows[1])
        // Back ends the tag screen and returns the selection, in the order picked, as
        // "selectedTag".
        tags.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(listOf("进口", "易损"), Screens.result(tags).second!!.getParcelableArrayListExtra<Tag>("selectedTag")!!.map { it.name })
        // Delivers the tag screen's result to the editor, which then draws one chip per tag.
        Screens.returnResult(screen, tags)
        assertEquals(2, screen.findViewById<TagFlowLayout>(R.id.tfTags).childCount)

        Screens.tap(screen.findViewById(R.id.btEditDone))
        backend.settle()
        // procedureId 32 is the procedure picked in the popup. The tags go as a JSON array of
        // names, and the quantity goes as typed.
        assertEquals(mapOf("id" to "5211", "quantity" to "25.5", "tags" to """["进口","易损"]""", "procedureId" to "32"),
                Screens.requests(backend, "/api/production/bill/assemble/edit").single().params)
        assertEquals("修改成功", Screens.lastToast())
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)

        // the order's plan, loaded again, has the new quantity, procedure and tags
        val again = open()
        assertEquals(listOf("25.5", "钻孔", "2"), listOf(planned(again).text.toString(), Screens.text(again.window.decorView, R.id.tvProcedureName),
                again.findViewById<TagFlowLayout>(R.id.tfTags).childCount.toString()))
    }

    @Test
    fun aDefaultProcedureIsShownAndConfirmedWithoutATap() {
        val host = Screens.login(backend)
        var picked: ItemBean? = null
        // Builds the selector alone with two items, so only the default-selection behaviour is
        // under test.
        val selector = ProcedureSelectorView(host).setData(listOf(ItemBean(31, "车削", false), ItemBean(32, "钻孔", false)))
        selector.setOnSelectListener(object : ProcedureSelectorView.OnItemSelectListener {
            override fun onItemSelect(item: ItemBean?) { picked = item }
        })
        // Index 1 selects the second item, with id 32, before the popup is shown.
        selector.setDefaultSelect(1)
        selector.showAtLocation(host.window.decorView)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val rows = Screens.rows(popup.findViewById<RecyclerView>(R.id.recyclerView))
        // The default shows as the selected state of row 1 before any tap.
        assertEquals(listOf(false, true), rows.map { it.findViewById<View>(R.id.tvProcedureName).isSelected })
        Screens.tap(popup.findViewById(R.id.btSure))
        assertEquals(32L, picked?.id)
    }

    @Test
    fun theQuantityKeepsTheConfiguredDecimalsAndAFailedSaveStaysOpen() {
        // materials already prepared: the procedure is fixed; this material is no longer on the server
        val screen = open(pick = { it.id = 9999 }, canEditProcedure = false)
        // Without permission to edit the procedure, the arrow is hidden and the procedure row
        // cannot be tapped.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.ivNextIcon).visibility)
        assertFalse(screen.findViewById<View>(R.id.llChangeProcedure).isEnabled)

        // typed key by key: a leading point becomes 0., and no more decimals are taken than the
        // tenant's setting (3 in the stand-in's system config, fetched at login)
        planned(screen).setText("")
        // Each append fires the field's input handling as one keystroke would. The fourth decimal,
        // 1, is refused, which leaves 0.579.
        listOf(".", "5", "7", "9", "1").forEach { planned(screen).append(it) }
        assertEquals("0.579", planned(screen).text.toString())

        Screens.tap(screen.findViewById(R.id.btEditDone))
        backend.settle()
        val sent = Screens.requests(backend, "/api/production/bill/assemble/edit").single().params
        // procedureId 31 is the material's unchanged procedure, since the picker was disabled.
        assertEquals(listOf("9999", "0.579", "31"), listOf(sent["id"], sent["quantity"], sent["procedureId"]))
        // The server's error text is shown and the editor stays open.
        assertEquals("记录不存在", Screens.lastToast())
        assertFalse(screen.isFinishing)
    }
}

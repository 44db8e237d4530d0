/*
 * Robolectric tests of the materials and WIP panel on the procedure task detail screen for task
 * 7001. openPanel logs in, waits for the task to load and opens the panel. choose picks an
 * operation from the menu row, which is always the first row, and finishes its fade. row, type and
 * confirm then tick items, enter quantities and submit. Successful operations are read back from
 * the JSON body posted to the material-operations endpoint, and refused ones from the last toast
 * and from the absence of that request.
 */
package com.jaltero.procedure.module

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.Transformation
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The materials and WIP panel of the procedure task detail: pick and return, and its quantity checks. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class ProcessMaterialTest {
    @get:Rule
    val backend = Backend()

    /**
     * All pick and return operations post to this one endpoint and are told apart by operateType.
     */
    private val operations = "/api/production/procedure-tasks/material-operations"

    /** Task 7001 (procedure 303 with one by-order material and WIP), its materials panel open. */
    private fun openPanel(): Pair<Activity, RecyclerView> {
        val host = Screens.login(backend)
        val screen = Screens.open(host, ProcessDetailsActivity.newIntentN(host, 7001L, 501L, "301"), ProcessDetailsActivity::class.java)
        // The flow panel becoming visible marks the task's procedure data as loaded.
        backend.await { screen.findViewById<View>(R.id.processFlow).visibility == View.VISIBLE }
        // Lets 600 ms pass before the tap, the same wait report uses ahead of its button.
        Screens.idleFor(600)
        Screens.tap(screen.findViewById(R.id.btnMaterial))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.materialLayout).visibility)
        return screen to screen.findViewById(R.id.rcMaterial)
    }

    /** Chooses an operation in the menu row (closing and opening the panel again to get the menu back); it takes effect once the menu has faded out. */
    private fun choose(screen: Activity, list: RecyclerView, id: Int) {
        // After an operation has been chosen the menu row is hidden, and cancelling and opening
        // the panel again brings it back.
        if (Screens.rows(list)[0].findViewById<View>(R.id.cnMaterOp).visibility != View.VISIBLE) {
            Screens.tap(screen.findViewById(R.id.tvCancel))
            Screens.idleFor(600)
            Screens.tap(screen.findViewById(R.id.btnMaterial))
        }
        val menu = Screens.rows(list)[0]
        Screens.tap(menu.findViewById(id))
        // At time 0 the animation starts and at 10 000 ms it is past its end, so the fade finishes
        // without waiting for frames; nothing happens if no animation is set.
        menu.findViewById<View>(R.id.cnMaterOp).animation?.let {
            it.getTransformation(0, Transformation())
            it.getTransformation(10_000, Transformation())
        }
        Screens.idle()
    }

    /**
     * Finds the first row that holds the given view; it throws if no row does.
     */
    private fun row(list: RecyclerView, id: Int) = Screens.rows(list).first { it.findViewById<View>(id) != null }

    /**
     * qtyNumber is a ViewGroup whose first EditText takes the value; a view of any other type
     * makes the cast throw.
     */
    private fun type(number: View, value: String) = (number as android.view.ViewGroup).let {
        (0 until it.childCount).map { i -> it.getChildAt(i) }.filterIsInstance<EditText>().first().setText(value)
    }

    private fun confirm(screen: Activity) = Screens.tap(screen.findViewById(R.id.tvConfirmMaterial))

    @Test
    fun aWorkerPicksMaterials() {
        val (screen, list) = openPanel()
        choose(screen, list, R.id.tvPick)
        // ticked and unticked again, the material and then its group: the row stays below the group
        repeat(2) { row(list, R.id.materialCheck).findViewById<CheckBox>(R.id.materialCheck).performClick() }
        repeat(2) { row(list, R.id.byOrderCheck).findViewById<CheckBox>(R.id.byOrderCheck).performClick() }
        // After the toggling, the material is still the fourth row, below its group.
        assertEquals("M-01|不锈钢板", Screens.text(Screens.rows(list)[3], R.id.tvMaterialName))
        val material = row(list, R.id.materialCheck)
        assertEquals("M-01|不锈钢板", Screens.text(material, R.id.tvMaterialName))
        assertEquals("待发料：10kg", Screens.text(material, R.id.tvLeft))
        assertEquals("计划数20件,余料齐套数5件", Screens.text(row(list, R.id.tvQtyCount), R.id.tvQtyCount))
        type(material.findViewById(R.id.qtyNumber), "3")
        // The material is ticked after its quantity is typed.
        material.findViewById<CheckBox>(R.id.materialCheck).performClick()
        confirm(screen)
        val dialog = Screens.latestDialog() as android.app.AlertDialog
        assertEquals("确认领料?", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        backend.await { Screens.lastToast() == "操作成功" }
        val op = Screens.body(backend, operations)
        // A pick posts operateType 2 with the task id.
        assertEquals(2 to 7001L, op["operateType"].asInt to op["workOrderProcedureTaskId"].asLong)
        val picked = op["byOrders"].asJsonArray.single().asJsonObject
        // The typed 3 is sent as a double for item 901.
        assertEquals("901" to 3.0, picked["itemId"].asString to picked["qty"].asDouble)
        // A material pick sends an empty wips array.
        assertEquals(0, op["wips"].asJsonArray.size())
        // the panel shows the task's materials again as they now stand
        backend.await { Screens.requests(backend, "/api/production/work-order-procedures/303").size == 2 }
    }

    @Test
    fun aWorkerReturnsWip() {
        val (screen, list) = openPanel()
        // the task holds 6 qualified and 1 defective, all offered back
        choose(screen, list, R.id.tvReturnWip)
        // WIP rows load asynchronously after the choice.
        backend.await { Screens.rows(list).any { it.findViewById<View>(R.id.cb_select_wip) != null } }
        val wip = row(list, R.id.cb_select_wip)
        assertEquals("法兰盘半成品", Screens.text(wip, R.id.tv_product_name_1))
        // The two counts are qualified/defective: 6 and 1.
        assertEquals("库存量：6/1件", Screens.text(wip, R.id.tv_residue_qua))
        wip.findViewById<CheckBox>(R.id.cb_select_wip).performClick()
        confirm(screen)
        assertEquals("确认还在制品至仓库?", Screens.latestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        (Screens.latestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        backend.await { Screens.requests(backend, operations).isNotEmpty() }
        val op = Screens.body(backend, operations)
        // Returning WIP posts operateType 5.
        assertEquals(5, op["operateType"].asInt)
        val returned = op["wips"].asJsonArray.single().asJsonObject
        // The whole holding, 6 qualified and 1 defective, is sent back for WIP 81.
        assertEquals(listOf("951", "81", "6.0", "1.0"), listOf(returned["itemId"].asString, returned["workInProcessId"].asString,
                returned["qualifiedQty"].asDouble.toString(), returned["unqualifiedQty"].asDouble.toString()))
        // the panel asks for the task's WIP again
        backend.await { Screens.requests(backend, "/api/production/procedure-tasks/7001/wips").size == 2 }
    }

    @Test
    fun thePanelChecksWhatIsChosenAndTheQuantities() {
        val (screen, list) = openPanel()
        // Confirming before any operation is chosen is refused.
        confirm(screen)
        assertEquals("还未选择物料操作", Screens.lastToast())

        // a return over what the task has left is refused
        choose(screen, list, R.id.tvReturn)
        // Confirming with nothing ticked is refused.
        confirm(screen)
        assertEquals("未选择物料", Screens.lastToast())
        val material = row(list, R.id.materialCheck)
        assertEquals("待还料：4kg", Screens.text(material, R.id.tvLeft))
        // 5 is more than the 4 left to return, so the tip appears at once.
        type(material.findViewById(R.id.qtyNumber), "5")
        assertEquals(View.VISIBLE, material.findViewById<View>(R.id.tvMaterialTip).visibility)
        material.findViewById<CheckBox>(R.id.materialCheck).performClick()
        // Even when ticked, the over-limit return is refused.
        confirm(screen)
        assertEquals("按单料超出库存量", Screens.lastToast())

        // a WIP pick of nothing is refused; the WIP comes from the task's own procedure by default
        choose(screen, list, R.id.tvPickWip)
        backend.await { Screens.rows(list).any { it.findViewById<View>(R.id.cb_select_wip) != null } }
        // The WIP list is requested for procedure 3 by default.
        assertEquals("3", Screens.requests(backend, "/api/production/procedure-wips").single().params["procedureId"])
        assertEquals("默认当前工序", Screens.text(row(list, R.id.tvProcessName), R.id.tvProcessName))
        confirm(screen)
        assertEquals("未选择在制品", Screens.lastToast())
        val wip = row(list, R.id.cb_select_wip)
        // A ticked WIP with no quantities entered is still refused.
        wip.findViewById<CheckBox>(R.id.cb_select_wip).performClick()
        confirm(screen)
        assertEquals("合格数和次品数都为0!", Screens.lastToast())
        // None of the refused confirmations sent an operation.
        assertEquals(0, Screens.requests(backend, operations).size)
    }
}

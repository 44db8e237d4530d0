package com.jaltero.modules.productiontask

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.Assemble
import com.jaltero.bean.BillDetail
import com.jaltero.bean.Procedure
import com.jaltero.modules.productiontask.worker.ProductionProcedureWorker
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The production-order detail's planned-materials tab (tab 1): the bill's materials by procedure,
 * and the screens it opens (add, edit, history).
 */
@RunWith(RobolectricTestRunner::class)
class PlanUserMaterialFragmentTest {
    @get:Rule
    val backend = Backend()

    // The lines the tab shows: a procedure's name, or a material's name|quantities|tags.
    private fun lines(tab: PlanUserMaterialFragment): List<Pair<String, View>> {
        val container = tab.view!!.findViewById<LinearLayout>(R.id.llMaterialContainer)
        return (0 until container.childCount).map { container.getChildAt(it) }.map { row ->
            val procedure = row.findViewById<TextView>(R.id.tvProcedureName)
            (procedure?.text?.toString() ?: listOf(R.id.tvMaterialName, R.id.tvQuantity, R.id.tvTags).joinToString("|") { Screens.text(row, it) }) to row
        }
    }

    @Test
    fun theTabListsThePlannedMaterialsByProcedureAndOpensTheirScreens() {
        val host = Screens.login(backend)
        // the bill as the detail loads it and hands it to the tab
        var detail: BillDetail? = null
        ProductionProcedureWorker(host).loadBillData(521L) { _, _, data -> detail = data }
        backend.await { detail != null }
        val tab = PlanUserMaterialFragment()
        Screens.show(tab, host)
        tab.setData(detail, 521L, 0)

        assertEquals(listOf("车削", "LS-M8 不锈钢螺栓|计划 20个  已用 5个  退料 1个|进口",
                "钻孔", "ZC-6204 深沟球轴承|计划 4套  已用 0套  退料 0套|", "装配"), lines(tab).map { it.first })
        assertEquals(View.GONE, tab.view!!.findViewById<View>(R.id.tvEmpty).visibility)

        // adding under 钻孔: that procedure, the bill, and what it already plans (left out of the list)
        Screens.tap(lines(tab)[2].second.findViewById(R.id.tvAddMaterial))
        val add = shadowOf(host).nextStartedActivityForResult
        assertEquals(AddMaterialActivity::class.java.name, add.intent.component!!.className)
        assertEquals(0, add.requestCode)
        assertEquals(listOf(32L, 521L, 521L), listOf("procedureId", "billId", "orderId").map { add.intent.getLongExtra(it, -1) })
        assertEquals(listOf("M-2001"), add.intent.getParcelableArrayListExtra<Assemble>("assembleList")!!.map { it.item.id })

        // a material opens its editor with the bill's procedures; its procedure can still change
        Screens.tap(lines(tab)[1].second)
        val edit = shadowOf(host).nextStartedActivityForResult
        assertEquals(EditMaterialActivity::class.java.name, edit.intent.component!!.className)
        assertEquals(5211L, edit.intent.getParcelableExtra<Assemble>("assemble")!!.id)
        assertEquals(true, edit.intent.getBooleanExtra("canEditProcedure", false))
        @Suppress("UNCHECKED_CAST")
        val procedures = edit.intent.getSerializableExtra("newProcedures") as Map<Long, Procedure>
        assertEquals(mapOf(31L to "车削", 32L to "钻孔", 33L to "装配"), procedures.mapValues { it.value.procedureName })

        Screens.tap(tab.view!!.findViewById(R.id.tvMaterialHistory))
        val history = shadowOf(host).nextStartedActivity
        assertEquals(MaterialHistoryActivity::class.java.name, history.component!!.className)
        assertEquals(521L, history.getLongExtra("billId", 0))
        assertEquals(listOf("/api/production/bill/detail"), backend.server.requests().map { it.path })

        // once the materials are prepared the procedure is fixed; with no bill the tab is empty
        tab.setData(detail, 521L, 1)
        Screens.tap(lines(tab)[1].second)
        assertEquals(false, shadowOf(host).nextStartedActivityForResult.intent.getBooleanExtra("canEditProcedure", true))
        tab.setData(null, 521L, 0)
        assertEquals(emptyList<String>(), lines(tab).map { it.first })
        assertEquals(View.VISIBLE, tab.view!!.findViewById<View>(R.id.tvEmpty).visibility)
    }
}

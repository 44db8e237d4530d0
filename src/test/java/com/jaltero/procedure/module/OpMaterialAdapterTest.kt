/*
 * Feeds OpMaterialAdapter directly on a bare AppCompatActivity: setData puts in one
 * material-operation row, addData appends two WIP rows, and a further addData with an empty list
 * is the case under test.
 */
package com.jaltero.procedure.module

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import com.jaltero.procedure.module.adapter.OpMaterialAdapter
import com.jaltero.procedure.module.entities.BaseMaterialInfo
import com.jaltero.procedure.module.entities.OpMaterialInfo
import com.jaltero.procedure.module.entities.Wip4ProcedureBean
import com.jaltero.procedure.module.entities.WipInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The materials panel's list, filled the way MaterialLayout fills it. */
@RunWith(RobolectricTestRunner::class)
class OpMaterialAdapterTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * A WIP row around an empty bean, typed so that the adapter treats it as a WIP item.
     */
    private fun wipRow() = WipInfo(Wip4ProcedureBean()).apply { type = OpMaterialAdapter.ITEM_WIP_ITEM }

    @Test
    fun anEmptyWipListTakesTheEarlierRowsAwayAndSaysSo() {
        val adapter = OpMaterialAdapter(activity, arrayListOf())
        adapter.setData(arrayListOf<BaseMaterialInfo>(OpMaterialInfo().apply { type = OpMaterialAdapter.ITEM_MATERIAL_OP }))
        adapter.addData(arrayListOf(wipRow(), wipRow()))
        var changes = 0
        // Registered only after the setup, so it counts only the notifications of the empty
        // addData.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changes++ }
        })
        // the task has no WIP to return
        adapter.addData(arrayListOf())
        // A single row is left, and onChanged fired exactly once.
        assertEquals(1 to 1, adapter.itemCount to changes)
    }
}

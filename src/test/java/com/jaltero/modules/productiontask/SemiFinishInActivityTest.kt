/*
 * Tests SemiFinishInActivity for order 501. The screen loads per-procedure groups from
 * /api/production/bill/wip-stock-in, and each product row holds an unreported count, a picked
 * count and a NumberLayout quantity. groups, group and products walk from the outer list to a
 * procedure's checkbox and then to the child views of its llProducts layout. The test checks the
 * defaults and the empty-selection and over-maximum refusals, which send nothing. It then checks
 * the batchIns body posted to the same path before the screen finishes with RESULT_OK.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A production order's WIP stored to stock in one batch, per procedure. */
@RunWith(RobolectricTestRunner::class)
class SemiFinishInActivityTest {
    @get:Rule
    val backend = Backend()

    private fun groups(screen: Activity) = Screens.rows(Screens.firstList(screen.findViewById(R.id.ncListView))!!)

    private fun group(screen: Activity, name: String) = groups(screen).first { it.findViewById<CheckBox>(R.id.cbProcedure).text == name }

    /**
     * Products are plain children of a LinearLayout, not list rows, so they are read by index.
     */
    private fun products(group: View): List<View> = group.findViewById<LinearLayout>(R.id.llProducts).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    @Test
    fun theWipOfThePickedProceduresIsStoredWithinWhatIsNotReported() {
        val host = Screens.login(backend)
        val screen = Screens.open(host, SemiFinishInActivity.newIntent(host, 501L), SemiFinishInActivity::class.java)
        // Two procedure groups are awaited, 车削 and 钻孔.
        backend.await { groups(screen).size == 2 }
        assertEquals("在制品入库", screen.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar18).title)
        assertEquals("501", Screens.requests(backend, "/api/production/bill/wip-stock-in").single().params["workOrderId"])
        val turning = products(group(screen, "车削"))
        // The default quantity is unreported minus picked: 10 - 4 = 6 for 传动轴, and 6 - 0 = 6 for
        // 法兰.
        assertEquals(listOf("传动轴 未报工数：10件 领用在制品数：4件", "法兰 未报工数：6件 领用在制品数：0件"), turning.map {
            "${Screens.text(it, R.id.tv_name)} ${Screens.text(it, R.id.tv_no_submit)} ${Screens.text(it, R.id.tv_pick)}" })
        // by default what is not reported less what was picked
        assertEquals(listOf(6.0, 6.0), turning.map { it.findViewById<NumberLayout>(R.id.nb_layout).number })

        // With no procedure ticked, confirm only toasts.
        Screens.tap(screen.findViewById(R.id.bt_confirm))
        assertEquals("没选择在制品", Screens.lastToast())

        // all procedures, then 钻孔 left out again
        // the boxes act on their checked state (no click listener of their own)
        screen.findViewById<CheckBox>(R.id.cb_select_all).performClick()
        // Select-all ticks every procedure; unticking 钻孔 then clears select-all and leaves only
        // 车削.
        assertTrue(group(screen, "钻孔").findViewById<CheckBox>(R.id.cbProcedure).isChecked)
        group(screen, "钻孔").findViewById<CheckBox>(R.id.cbProcedure).performClick()
        assertFalse(screen.findViewById<CheckBox>(R.id.cb_select_all).isChecked)

        // more than is not reported is refused
        val flange = products(group(screen, "车削"))[1]
        // 8 exceeds 法兰's 6 unreported, so tv_tip shows and confirm is refused with no request
        // beyond the initial load.
        flange.findViewById<NumberLayout>(R.id.nb_layout).setNumber(8.0)
        assertEquals(View.VISIBLE, flange.findViewById<View>(R.id.tv_tip).visibility)
        Screens.tap(screen.findViewById(R.id.bt_confirm))
        assertEquals("超过最大数量", Screens.lastToast())
        assertEquals(1, Screens.requests(backend, "/api/production/bill/wip-stock-in").size)

        // 5 is within the limit, so the tip hides again.
        flange.findViewById<NumberLayout>(R.id.nb_layout).setNumber(5.0)
        assertEquals(View.GONE, flange.findViewById<View>(R.id.tv_tip).visibility)
        Screens.tap(screen.findViewById(R.id.bt_confirm))
        backend.await { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
        val sent = Screens.body(Screens.requests(backend, "/api/production/bill/wip-stock-in").last())
        // batchIns has one entry per product of the ticked procedure: section 81 with the default
        // 6 and section 83 with the entered 5. Trailing zeros are stripped so that 6.0 and 6
        // compare equal.
        assertEquals(listOf("81 6", "83 5"), sent.getAsJsonArray("batchIns").map {
            "${it.asJsonObject["productsPSectionId"].asLong} ${it.asJsonObject["quantity"].asBigDecimal.stripTrailingZeros().toPlainString()}" })
    }
}

/*
 * Checks the stock-task hub: which entries it shows for a set of authorities, the pending counts
 * on their badges, and which screen each entry starts. open stores the authorities in the system
 * config before starting the hub. resetConfig restores the default config after every test so the
 * authorities do not carry into the next one. entries holds every entry view in a fixed order, so
 * filtering it by visibility gives the shown entries in that same order.
 */
package com.jaltero.modules.inventory

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.SystemConfig
import com.jaltero.modules.inventory.salesout.SalesOutNewActivity
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The stock-task hub (and its way into the stock-task host), its entries by authority, their counts and targets. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class InventoryTaskNewActivityTest {
    @get:Rule
    val backend = Backend()

    @After
    fun resetConfig() = SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig())

    private fun open(authorities: List<Int>): InventoryTaskNewActivity {
        val caller = Screens.login(backend)
        SystemConfigHelper.update(caller, SystemConfig(authorities = authorities))
        return Screens.open(caller, Intent(caller, InventoryTaskNewActivity::class.java), InventoryTaskNewActivity::class.java)
    }

    private fun shown(hub: InventoryTaskNewActivity, id: Int) = hub.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * The order matters, because the assertions compare filtered sublists of this list for
     * equality.
     */
    private val entries = listOf(R.id.saleOut, R.id.purchaseIn, R.id.produceIn, R.id.wipIn, R.id.prepareMaterialOut, R.id.prepareWipOut,
            R.id.returnMaterialIn, R.id.returnWipIn, R.id.saleCancelOrderIn, R.id.purchaseCancelOrderOut, R.id.purchaseTestIn)

    @Test
    fun anAdminLoginShowsEveryTaskOfItsTenant() {
        // the settings are those the stand-in holds for the admin's tenant, as login loads them
        val caller = Screens.login(backend)
        val hub = Screens.open(caller, Intent(caller, InventoryTaskNewActivity::class.java), InventoryTaskNewActivity::class.java)
        // All eleven entries are visible and the no-permission tip is hidden.
        assertEquals(entries, entries.filter { shown(hub, it) })
        assertEquals(false, shown(hub, R.id.noPermissionTip))
    }

    @Test
    fun theHubShowsTheAuthorisedTasksWithTheirCountsAndOpensThem() {
        // Four authorities yield exactly four entries.
        val hub = open(listOf(324, 326, 369, 331))
        assertEquals("库存任务", hub.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).title)
        assertEquals(listOf(R.id.saleOut, R.id.produceIn, R.id.wipIn, R.id.purchaseCancelOrderOut), entries.filter { shown(hub, it) })
        assertEquals(false, shown(hub, R.id.noPermissionTip))

        val badge = { id: Int -> hub.findViewById<TextView>(id) }
        // The badges fill in once the count request returns, and one badge becoming visible marks
        // that.
        backend.await { shown(hub, R.id.produceInMsgNum) }
        // single() throws unless exactly one count request was made for all the badges.
        Screens.requests(backend, "/api/inventory/tasks/count").single()
        assertEquals(listOf("2", "2", "1", "2"), listOf(R.id.saleOutMsgNum, R.id.produceInMsgNum, R.id.wipInMsgNum,
                R.id.purchaseCancelOrderOutMsgNum).map { badge(it).text.toString() })

        Screens.tap(hub.findViewById(R.id.saleOut))
        // Sales out starts its own activity instead of the stock-task host.
        assertEquals(SalesOutNewActivity::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)
        // Each remaining entry starts the host with its own fragment type. -1 as the default makes
        // a missing extra fail the comparison.
        listOf(R.id.produceIn to 2, R.id.wipIn to 10, R.id.purchaseCancelOrderOut to 6).forEach { (entry, type) ->
            Screens.tap(hub.findViewById(entry))
            val started = shadowOf(hub).nextStartedActivity
            assertEquals(InventoryHostActivity::class.java.name, started.component!!.className)
            assertEquals(type, started.getIntExtra(InventoryHostActivity.EXTRA_FRAGMENT_TYPE, -1))
        }
    }

    @Test
    fun withoutAuthorityOnlyTheTipShows() {
        val hub = open(emptyList())
        // With no authority, the tip is shown with its text and the sales-out entry is hidden.
        assertEquals(true, shown(hub, R.id.noPermissionTip))
        assertEquals("没有操作库存任务的权限", hub.findViewById<TextView>(R.id.noPermissionTip).text.toString())
        assertEquals(false, shown(hub, R.id.saleOut))
    }
}

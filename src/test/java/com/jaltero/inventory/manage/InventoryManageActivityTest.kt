/*
 * Robolectric tests open the stock list the way the module menu does, through its ARouter route,
 * against the Backend rule's server. They drive its RecyclerView and TabFilterView by child index.
 * open logs in, navigates, picks up the started InventoryManageActivity and waits for the first
 * list request and its rows. listRequest returns the params of the latest list request after a
 * filter choice. The cases cover paging, narrowing by type and bin, choosing several categories,
 * and a stock move from a row, which is checked both in its request and in the reopened list.
 */
package com.jaltero.inventory.manage

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.inventory.manage.ui.InventoryManageActivity
import com.jaltero.inventory.manage.ui.StockMoveActivity
import com.jaltero.newcorepro.R
import com.jaltero.ncui.tabfilter.TabFilterView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The stock list (module menu route /inventory/InventoryManageActivity) and its filter bar;
 * moving a product's stock between warehouses.
 */
@RunWith(RobolectricTestRunner::class)
class InventoryManageActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * Every stock-list page, filtered or not, is requested from this path.
     */
    private val listPath = "/api/inventory/items"

    /**
     * As IndexMenuFragment opens it: through its ARouter route (green channel: ARouter's own
     * interceptor service is not registered on a plain JVM; from the host, since ARouter keeps the
     * first test's application).
     */
    private fun open(): InventoryManageActivity {
        val host = Screens.login(backend)
        ARouter.getInstance().build("/inventory/InventoryManageActivity").navigation(host)
        val screen = Screens.openStarted(host, InventoryManageActivity::class.java)
        // Waiting for both the request and the rows means the first page is bound when open
        // returns.
        backend.await { Screens.requests(backend, listPath).isNotEmpty() && rows(screen).isNotEmpty() }
        return screen
    }

    private fun rows(screen: InventoryManageActivity) =
            Screens.rows(screen.findViewById<RecyclerView>(R.id.inventoryList)).map { Screens.text(it, R.id.inventoryName) }

    /**
     * The TabFilterView's first child holds the tab titles; the open filter panel is the first
     * child of its second child.
     */
    private fun tabs(screen: InventoryManageActivity) = (screen.findViewById<TabFilterView>(R.id.filterView).getChildAt(0) as ViewGroup)

    private fun panel(screen: InventoryManageActivity) = (screen.findViewById<TabFilterView>(R.id.filterView).getChildAt(1) as ViewGroup).getChildAt(0) as ViewGroup

    private fun title(screen: InventoryManageActivity, tab: Int) = (tabs(screen).getChildAt(tab) as TextView).text.toString()

    private fun ListView.pick(position: Int) {
        // The ListView is laid out at 1080 by 1920 first so that its item views exist; the click
        // then uses the position as its id.
        Screens.rows(this, 1080, 1920)
        performItemClick(getChildAt(position), position, position.toLong())
        Screens.idle()
    }

    /** Waits for the list request after a filter choice, returns its params. */
    private fun listRequest(screen: InventoryManageActivity): Map<String, String> {
        // The latest request is the one taken, because a test clears the log before each choice,
        // and the idle lets the screen apply the answer.
        backend.await { Screens.requests(backend, listPath).isNotEmpty() }
        Screens.idle()
        return Screens.requests(backend, listPath).last().params
    }

    @Test
    fun scrollingToTheEndOfAFullPageLoadsTheNext() {
        val items = backend.server.collection("inventoryItems")
        (1..30).forEach { n -> items.add(items[0].asJsonObject.deepCopy().apply { addProperty("id", 1000 + n) }) }
        val screen = open()
        val list = screen.findViewById<RecyclerView>(R.id.inventoryList)
        // The first page holds 30, the page size, so it is full and scrolling to its end asks for
        // more.
        assertEquals(30, list.adapter!!.itemCount)
        list.scrollBy(0, 100_000)
        backend.await { Screens.requests(backend, listPath).size == 2 }
        assertEquals("30", Screens.requests(backend, listPath).last().params["offset"])
        // The second request starts at offset 30 and brings the remaining 3, giving 33.
        assertEquals(33, list.adapter!!.itemCount)
    }

    @Test
    fun theListNarrowsByTypeAndWarehouseBin() {
        val screen = open()
        assertEquals(listOf("A100 法兰盘", "LS-M8 六角螺栓", "B200-M 轴套毛坯"), rows(screen))
        assertEquals("库存管理", screen.findViewById<android.support.v7.widget.Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("选择仓库", "产品分类", "产品规格", "更多"), (0..3).map { title(screen, it) })

        // 更多 → 原料: the stand-in answers the materials only
        backend.server.clearLog()
        Screens.tap(tabs(screen).getChildAt(3))
        // The fourth child of the 更多 panel is the type row, and its fourth option is the one
        // chosen.
        val typeRow = panel(screen).getChildAt(3) as ViewGroup
        Screens.tap(typeRow.getChildAt(3))
        assertEquals("materials", listRequest(screen)["type"])
        backend.await { rows(screen).size == 1 }
        assertEquals(listOf("LS-M8 六角螺栓"), rows(screen))

        // a warehouse's bin: sent as the bin, shown as the tab's title
        backend.server.clearLog()
        Screens.tap(tabs(screen).getChildAt(0))
        // The warehouse panel holds two ListViews, warehouses then bins; each is picked by
        // position before the choice is confirmed.
        val lists = panel(screen).getChildAt(0) as ViewGroup
        (lists.getChildAt(0) as ListView).pick(3)
        (lists.getChildAt(1) as ListView).pick(2)
        Screens.tap((panel(screen).getChildAt(1) as ViewGroup).getChildAt(1))
        val params = listRequest(screen)
        // Only the bin's id, 42, is sent, with no warehouse id, and the type chosen earlier is
        // kept.
        assertEquals("42", params["warehouseLocationIds"])
        assertNull(params["warehouseIds"])
        assertEquals("materials", params["type"])
        assertEquals("A-01-02", title(screen, 0))
        // the bolts lie in A-01-01: no material is left in A-01-02
        assertEquals(emptyList<String>(), rows(screen))
    }

    @Test
    fun categoriesPickedTogetherShowAsMultiple() {
        val screen = open()
        backend.server.clearLog()
        Screens.tap(tabs(screen).getChildAt(1))
        val filter = panel(screen)
        val rows = (filter.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        // The categories load from the server, so the test waits until at least two rows exist
        // before tapping.
        backend.await { rows.childCount >= 2 }
        Screens.tap(rows.getChildAt(0))
        Screens.tap(rows.getChildAt(1))
        Screens.tap((filter.getChildAt(1) as ViewGroup).getChildAt(1))
        // Two categories go out as "1,2", and the tab title becomes 多选 instead of a single name.
        assertEquals("1,2", listRequest(screen)["categoryIds"])
        assertEquals("多选", title(screen, 1))
    }

    private fun pickWarehouse(screen: StockMoveActivity, viewId: Int, index: Int) {
        Screens.tap(screen.findViewById(viewId))
        backend.await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
        Screens.idle()
        // Clearing the last dialog stops the next pickWarehouse from being satisfied by this
        // dialog.
        ShadowAlertDialog.reset()
    }

    private fun commit(screen: StockMoveActivity) {
        // The commit is sent as a RoboMenuItem straight to onOptionsItemSelected, without an
        // inflated menu.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.commit))
        Screens.idle()
    }

    @Test
    fun aRowMovesItsStockToAnotherWarehouseOrQuality() {
        val list = open()
        Screens.tap(Screens.rows(list.findViewById<RecyclerView>(R.id.inventoryList))[0])
        val screen = Screens.openStarted(list, StockMoveActivity::class.java)
        assertEquals("法兰盘", Screens.text(screen.window.decorView, R.id.item_title))
        assertEquals("304不锈钢 | DN50", Screens.text(screen.window.decorView, R.id.item_attributes))

        commit(screen)
        // With no warehouse chosen, commit is refused with a toast.
        assertEquals("请选择移出仓库", Screens.lastToast())
        pickWarehouse(screen, R.id.out_warehouse, 0)
        // Index 0 in both dialogs picks the same warehouse, which commit refuses as long as the
        // quality is the same on both sides.
        pickWarehouse(screen, R.id.in_warehouse, 0)
        assertEquals("成品仓", Screens.text(screen.window.decorView, R.id.in_warehouse))
        commit(screen)
        assertEquals("移出仓库与移入仓库相同", Screens.lastToast())

        // the same warehouse from qualified to unqualified, 5 of them
        Screens.tap(screen.findViewById(R.id.in_unqualified_btn))
        (screen.findViewById<ViewGroup>(R.id.num_layout).getChildAt(1) as EditText).setText("5")
        backend.server.clearLog()
        commit(screen)
        backend.await { Screens.lastToast() == "移库成功" }
        // The move is sent as a JSON array in the data param; single() also proves exactly one
        // move went out.
        val move = JsonParser().parse(Screens.requests(backend, "/api/inventory/move").single().params["data"]).asJsonArray.single().asJsonObject
        assertEquals("P300", move["itemId"].asString)
        assertEquals(5.0, move["quantity"].asDouble, 0.0)
        // The warehouse id stays 1 on both sides, and only the type changes, from 1 to 2.
        assertEquals(listOf(1L, 1L, 1L, 2L), listOf("fromWarehouseId", "fromType", "toWarehouseId", "toType").map { move[it].asLong })
        // the stock list opened again counts the 5 as unqualified
        val row = Screens.rows(open().findViewById<RecyclerView>(R.id.inventoryList))[0]
        assertEquals(listOf("合格 115 件", "次品 7"), listOf(R.id.inventoryQualified, R.id.inventoryUnqualified).map { Screens.text(row, it) })
    }
}

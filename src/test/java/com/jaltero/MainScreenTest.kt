/*
 * Drives the main screen under Robolectric against the server that the Backend rule starts. main()
 * logs in, builds MainActivity, and waits for the menu and reminder requests before returning. The
 * tests then tap rows, menu cells, dashboard tiles or the scan action. They read which activity
 * was started from the shadow Application, or check views, toasts and the requests the server
 * recorded. Some tests change the server's collections before calling main(), so the screen loads
 * the altered data.
 */
package com.jaltero

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import com.jaltero.newcorepro.R
import com.jaltero.ncbase.auth.User
import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The main screen after login: its tabs and badges, the scan forms, each task
 * row, menu entry and dashboard opening its screen, and the "my" tab.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * The rule starts a server before each test and stops it after, so each test begins with a
     * fresh one.
     */
    @get:Rule
    val backend = Backend()
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * ARouter is set up once per JVM and keeps the Application of the first test; navigation()
     * without a context starts screens from it, so it is pointed at this test's Application.
     */
    @org.junit.Before
    fun routerContext() {
        // Sets the static field by reflection. Without it, router navigation in a later test would
        // start activities from an earlier test's Application, and started() would not see them.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
                .apply { isAccessible = true }.set(null, app)
    }

    /**
     * The defaults log in the admin account; the free account is passed explicitly where its
     * limits are tested.
     */
    private fun main(name: String = "admin", password: String = "123456"): MainActivity {
        Screens.login(backend, name, password)
        // setup() takes the activity through create, start and resume, so its first requests are
        // sent here.
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app)).setup().get()
        // Both requests must be recorded before the screen counts as loaded; await then also waits
        // for the calls still running.
        backend.await { Screens.requests(backend, "/api/index/menus").isNotEmpty() && Screens.requests(backend, "/api/message/remind").isNotEmpty() }
        idle()
        return main
    }

    /** The screen the last tap started (by class or through ARouter). */
    private fun started(): String = shadowOf(app).nextStartedActivity.component!!.className.substringAfterLast('.')

    /** The menu tab's view (the task tab shows some of the same labels). */
    private fun menuTab(main: MainActivity): View =
            main.supportFragmentManager.fragments.first { it is com.jaltero.modules.index.IndexMenuFragment }.view!!

    /** Taps the menu or dashboard cell named text (the cell is the label's parent). */
    private fun tapCell(main: MainActivity, text: String) = Screens.tap(Screens.find<TextView>(menuTab(main)) { it.text.toString() == text }!!.parent as View)

    @Test
    fun theMainScreenShowsTheCompanyAndItsBadges() {
        val main = main()
        assertEquals("示例工厂", main.supportActionBar!!.title)
        // Waits for at least two task-count requests before reading the badges.
        backend.await { Screens.requests(backend, "/api/index/tasks").size >= 2 }
        idle()
        // a badge sits on the task tab (counts waiting) and on the "my" tab (two unread messages)
        val menuView = main.findViewById<ViewGroup>(R.id.navigation).getChildAt(0) as ViewGroup
        // A badge is taken to be a visible ImageView with no id inside a navigation item.
        fun badgeShown(pos: Int) = (menuView.getChildAt(pos) as ViewGroup).let { item ->
            (0 until item.childCount).map { item.getChildAt(it) }.any { it is ImageView && it.visibility == View.VISIBLE && it.id == View.NO_ID }
        }
        assertTrue(badgeShown(0))
        assertTrue(badgeShown(2))
    }

    @Test
    fun eachScanFormOpensItsRecord() {
        val main = main()
        // Taps the scan menu item, takes the scanner intent it started, and feeds the code back as
        // that activity's RESULT_OK with a content extra.
        fun scan(code: String) {
            shadowOf(main).clickMenuItem(R.id.mainScan)
            val scanner = shadowOf(app).nextStartedActivity
            shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, Intent().putExtra("content", code))
            idle()
        }
        // SP, a numeric id and a location open that bin's detail.
        scan("SP|42|A-01")
        val bin = shadowOf(app).nextStartedActivity
        assertEquals("InventoryLocationDetailActivity", bin.component!!.className.substringAfterLast('.'))
        // TASK|PM opens the inventory host, with or without further parts.
        scan("TASK|PM")
        assertEquals("InventoryHostActivity", started())
        scan("TASK|PM|1|C-9")
        assertEquals("InventoryHostActivity", started())
        // A six-part code gives the work order number from the sixth part and the item code from
        // the third, as asserted below.
        scan("A|B|P|C|D|77")
        val order = shadowOf(app).nextStartedActivity
        assertEquals("ScanProductionOrderDetailActivity", order.component!!.className.substringAfterLast('.'))
        assertEquals("77" to "P", order.getStringExtra("workOrderNumber") to order.getStringExtra("itemCode"))
        scan("ABC")
        // A code without separators shows this toast instead of starting a screen.
        assertEquals("该产品二维码不包含生产单信息", lastToast())
    }

    @Test
    fun aBinCodeWithoutANumberIsIgnored() {
        val main = main()
        shadowOf(main).clickMenuItem(R.id.mainScan)
        // The second part, A-01, is not a number, so the bin code is ignored.
        shadowOf(main).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("content", "SP|A-01|x"))
        idle()
        // Null here means no activity was started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun eachWaitingTaskRowShowsItsCountAndOpensItsList() {
        // each count is the number of records of its list: with no procurement order awaiting approval, no row
        backend.server.collection("procurements").removeAll { it.asJsonObject["statusCode"].asInt == 1 }
        val main = main()
        // Waits on visibility, because the task counts arrive after the wait in main().
        backend.await { main.findViewById<View>(R.id.itemInventoryTask).visibility == View.VISIBLE }
        assertEquals("17", Screens.text(main.window.decorView, R.id.inventoryQuantity))
        assertEquals("1", Screens.text(main.window.decorView, R.id.productionQuantity))
        // 检验任务: only 车削 has something to inspect, the one procedure its list shows
        assertEquals("1", Screens.text(main.window.decorView, R.id.qcQuantity))
        assertEquals(View.GONE, main.findViewById<View>(R.id.itemPurchaseTask).visibility)
        // The production and QC rows both open the procedure list; each tap consumes its own start
        // in the loop.
        val rows = mapOf(R.id.itemProductionTask to "ProcedureListActivity", R.id.itemQcTask to "ProcedureListActivity",
                R.id.itemInventoryTask to "InventoryTaskNewActivity", R.id.itemPurchaseQcTask to "ProcurementQcActivity",
                R.id.itemOrderTask to "OrderActivity")
        for ((row, screen) in rows) {
            Screens.tap(main.findViewById(row))
            assertEquals(screen, started())
        }
    }

    @Test
    fun theProductionTaskCountIsTheRowsOfItsList() {
        // 打磨 has nothing left to produce: its list leaves it out, and so does the count
        backend.server.collection("procedureTasks").add(com.google.gson.JsonParser().parse("""{"id": 4, "name": "打磨", "quantity": 0, "qc": false}"""))
        val main = main()
        backend.await { main.findViewById<View>(R.id.itemProductionTask).visibility == View.VISIBLE }
        Screens.tap(main.findViewById(R.id.itemProductionTask))
        val procedures = Screens.start(com.jaltero.modules.procedure.ProcedureListActivity::class.java, shadowOf(app).nextStartedActivity)
        val list = procedures.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)
        Screens.awaitRows(backend, list, R.id.nameTv)
        // The count label must equal the number of rows the list actually shows.
        assertEquals(Screens.rows(list).size.toString(), Screens.text(main.window.decorView, R.id.productionQuantity))
    }

    @Test
    fun eachMenuEntryOpensItsModule() {
        val main = main()
        // linkedMapOf keeps the taps in this order; entries that share a module map to the same
        // screen.
        val entries = linkedMapOf("生产任务" to "ProcedureListActivity", "检验任务" to "ProcedureListActivity",
                "库存任务" to "InventoryTaskNewActivity", "采购检验" to "ProcurementQcActivity",
                "待审核订单" to "OrderActivity", "待审核采购单" to "ProcurementListActivity",
                "新建出库" to "NewBuildOutActivity", "新建入库" to "NewBuildOutActivity",
                "订单" to "OrderActivity", "采购单" to "ProcurementListActivity", "生产单" to "ProductionOrderListActivity",
                "物料" to "MaterialListActivity", "委外单" to "OutsourcingTasksActivity", "库存管理" to "InventoryManageActivity",
                "设备" to "DeviceListActivity", "待收货" to "PendingReceiveActivity", "待发货" to "PendingDeliveryActivity")
        for ((entry, screen) in entries) {
            tapCell(main, entry)
            // The entry text is the assertion message, so a failure names the cell.
            assertEquals(entry, screen, started())
        }
    }

    /** 生产任务 lists the production procedures; a tap on one opens its task hub. */
    @Test
    fun productionTasksOpenAProceduresTaskHub() {
        val main = main()
        tapCell(main, "生产任务")
        val procedures = Screens.start(com.jaltero.modules.procedure.ProcedureListActivity::class.java, shadowOf(app).nextStartedActivity)
        val list = procedures.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)
        Screens.awaitRows(backend, list, R.id.nameTv)
        // 装配, the only procedure with production tasks, stays listed until tapped
        assertEquals(null, shadowOf(procedures).peekNextStartedActivity())
        Screens.tap(list, R.id.nameTv, "装配")
        val started = shadowOf(procedures).nextStartedActivity
        assertEquals(com.jaltero.procedure.module.ProcedureTasksActivityNew::class.java.name, started.component!!.className)
        // 装配 is passed on as procedure id 3.
        assertEquals(3L, started.getLongExtra("procedureId", 0))
        val hub = Screens.start(com.jaltero.procedure.module.ProcedureTasksActivityNew::class.java, started)
        // the hub lists procedure 3's tasks (and asks for the procedures, as the list did); back on the list, it reloads
        backend.await { Screens.requests(backend, "/api/production/procedure-products").isNotEmpty()
                && Screens.requests(backend, "/api/production/procedures").size == 2 }
        // The hub's last product request carries procedureId 3.
        assertEquals("3", Screens.requests(backend, "/api/production/procedure-products").last().params["procedureId"])
        // The count is taken before returning; handling the hub's result on the list must add
        // exactly one more load.
        val loads = Screens.requests(backend, "/api/production/procedures").size
        hub.finish()
        Screens.returnResult(procedures, hub)
        backend.await { Screens.requests(backend, "/api/production/procedures").size == loads + 1 }
    }

    @Test
    fun aModuleNewerThanTheAppOffersTheUpgrade() {
        val menus = backend.server.collection("indexMenus")
        // Gives the first menu cell a map_version of 1.3, so tapping it shows the upgrade dialog
        // instead of starting its screen.
        menus[0].asJsonObject.getAsJsonArray("list")[0].asJsonObject.addProperty("map_version", "1.3")
        val main = main()
        tapCell(main, "生产任务")
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        assertEquals("当前版本过低，不支持此功能，请升级", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun eachDashboardOpensItsChart() {
        val main = main()
        // Waits for the last tile's label before tapping, so the dashboard tiles are on screen.
        backend.await { Screens.find<TextView>(menuTab(main)) { it.text.toString() == "库存分析" } != null }
        val tiles = linkedMapOf("订单统计" to "ChartActivity", "生产单统计" to "ChartActivity", "采购单统计" to "ChartActivity",
                "日产表" to "WebChartActivity", "质量报表" to "QualityReportActivity", "库存分析" to "InventoryStatisticActivity")
        for ((tile, screen) in tiles) {
            tapCell(main, tile)
            assertEquals(tile, screen, started())
        }
    }

    @Test
    fun theWebReportsLoadTheStandInsPagesWithTheirParams() {
        val main = main()
        backend.await { Screens.find<TextView>(menuTab(main)) { it.text.toString() == "库存分析" } != null }
        // 质量报表 asks its page for the first procedure and this week
        tapCell(main, "质量报表")
        val quality = Robolectric.buildActivity(com.jaltero.modules.dashboard.QualityReportActivity::class.java,
                shadowOf(app).nextStartedActivity).setup().get()
        val qualityWeb = quality.findViewById<android.webkit.WebView>(R.id.webview)
        backend.await { shadowOf(qualityWeb).lastLoadedUrl != null }
        val url = shadowOf(qualityWeb).lastLoadedUrl
        // Only the prefix is fixed, because start_time depends on the current week.
        assertTrue(url, url.startsWith(backend.server.url() + "report/quality?procedureId=1&start_time="))
        assertEquals("质量报表", quality.supportActionBar!!.title)

        // 库存分析's page links to the stock materials through the app's bridge
        tapCell(main, "库存分析")
        val inventory = Robolectric.buildActivity(com.jaltero.modules.dashboard.InventoryStatisticActivity::class.java,
                shadowOf(app).nextStartedActivity).setup().get()
        val inventoryWeb = inventory.findViewById<android.webkit.WebView>(R.id.webview)
        // Checked right after setup without waiting, so the page URL must already be loaded by
        // then.
        assertEquals(backend.server.url() + "report/inventory", shadowOf(inventoryWeb).lastLoadedUrl)
        assertEquals("库存分析", inventory.supportActionBar!!.title)
        assertTrue(shadowOf(inventoryWeb).webViewClient.shouldOverrideUrlLoading(inventoryWeb, "js://webview?type=detail"))
        assertEquals("StockMaterialDetailActivity", shadowOf(inventory).nextStartedActivity.component!!.className.substringAfterLast('.'))
        idle()
    }

    private fun myTab(main: MainActivity): View {
        // Taps the my tab and returns its logout button for the tests that need it.
        Screens.tap(main.findViewById<View>(R.id.navigation_my))
        idle()
        return main.findViewById(R.id.logoutBtn)
    }

    @Test
    fun theMyTabShowsTheUserAndHidesThePaidRowsFromAFreeAccount() {
        var main = main()
        myTab(main)
        assertEquals("管理员", Screens.text(main.window.decorView, R.id.nameTv))
        assertEquals("示例工厂", Screens.text(main.window.decorView, R.id.companyTv))
        assertEquals("v1.0", Screens.text(main.window.decorView, R.id.version))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.itemMyRate).visibility)
        // The update check must reach the server's version endpoint.
        Screens.tap(main.findViewById(R.id.updateCheckBtn))
        backend.await { Screens.requests(backend, "/api/app/version").isNotEmpty() }

        // A second login with the free account builds a new MainActivity within the same test.
        main = main("free", "654321")
        myTab(main)
        assertEquals(View.GONE, main.findViewById<View>(R.id.itemMyRate).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.itemProcessRecord).visibility)
    }

    @Test
    fun aPickedImageBecomesTheAvatar() {
        val main = main()
        myTab(main)
        Screens.tap(main.findViewById(R.id.btnAvatar))
        val image = File(app.cacheDir, "me.png")
        // Writes a real 40×20 PNG, so the picked path points to an actual image file.
        android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, image.outputStream())
        // The gallery must accept the delivered path as the pick.
        assertTrue(RxGalleryFinal.deliver(listOf(image.path)))
        // The avatar is uploaded as a PUT to staff 1, and its last request must carry the
        // headPortrait param.
        backend.await { Screens.requests(backend, "/api/user-center/staff/1").any { it.method == "PUT" } }
        // The stored user's avatar then points at a local file.
        backend.await { User.current(app)!!.avatar?.startsWith("file:") == true }
        assertNotNull(Screens.requests(backend, "/api/user-center/staff/1").last().params["headPortrait"])
    }

    @Test
    fun loggingOutEndsTheSessionAndOpensTheLogin() {
        val main = main()
        // myTab returns the logout button, so this taps logout.
        Screens.tap(myTab(main))
        backend.await { Screens.requests(backend, "/api/user-center/logout").isNotEmpty() }
        assertEquals("LoginNewActivity", started())
        // the stored cookie no longer lets the splash in
        var ok: Boolean? = null
        // After logout, the staff-info call made with the stored cookie must come back
        // unsuccessful.
        com.jaltero.ncbase.service.NCPublicApis.getStaffInfo(1).subscribe { ok = it.success }
        backend.await { ok != null }
        assertEquals(false, ok)
    }
}

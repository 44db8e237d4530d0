/*
 * Tests the design drawings of order 5220: DesignDrawingsFragment in the detail's tab, and
 * ShowDesignDrawingsActivity with its grid. The grid uploads picked photos, deletes ticked
 * drawings and, through SelectInVisibleProcedureActivity, sets which procedures see them. Each
 * change posts the whole drawing list to /api/production/bill/design-draws. saves and saved() read
 * those posts, and stored() reads the order's images back from the server's productionBills
 * collection as a name plus procedure ids. pick() taps the grid's last cell, hands files from the
 * TemporaryFolder to RxGalleryFinal.deliver and waits for a new save; picked keeps file names
 * apart across picks within a test.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import com.google.gson.JsonObject
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.BillDetail
import com.jaltero.ncui.holderpage.LoadingPage
import com.jaltero.modules.productiontask.worker.ProductionProcedureWorker
import com.jaltero.newcorepro.R
import com.minovia.nccomponents.photoview.ViewPhotosActivity
import com.minovia.nccomponents.photoview.model.ViewPhotoModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.FileOutputStream

/** The design drawings of production order 5220 (procedures 车削 31, 钻孔 32, 打磨 33). */
@RunWith(RobolectricTestRunner::class)
class DesignDrawingsTest {
    @get:Rule
    val backend = Backend()

    /**
     * TemporaryFolder makes a fresh directory for each test and deletes it afterwards, so the
     * picked files never outlive a test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A getter, so each read lists the saves made so far; pick compares its size before and after.
     */
    private val saves get() = Screens.requests(backend, "/api/production/bill/design-draws")

    /**
     * The JSON body of the i-th save, by default the first.
     */
    private fun saved(i: Int = 0): JsonObject = Screens.body(saves[i])

    /** The order's drawings as the stand-in keeps them: name and the ids of the procedures that see each. */
    private fun stored(): List<String> = backend.server.collection("productionBills").map { it.asJsonObject }
            .first { it["id"].asLong == 5220L }["bill"].asJsonObject["images"].asJsonArray.map { it.asJsonObject }
            .map { img -> img["name"].asString + " " + img["procedures"].asJsonArray.joinToString(",") { it.asJsonObject["id"].asString } }

    private fun grid(screen: Activity) = screen.findViewById<RecyclerView>(R.id.recyclerView)

    /** The drawings screen as the tab's header opens it. */
    private fun drawings(): ShowDesignDrawingsActivity {
        val host = Screens.login(backend)
        val screen = Screens.open(host, ShowDesignDrawingsActivity.newInstance(host, 5220L), ShowDesignDrawingsActivity::class.java)
        backend.settle()
        return screen
    }

    /** The grid's cells: one per drawing (its name is not shown here), then the add cell. */
    private fun cells(screen: Activity) = Screens.rows(grid(screen)).map { if (it.findViewById<View>(R.id.checkBox) == null) "+" else "图" }

    private fun edit(screen: ShowDesignDrawingsActivity) {
        // The edit_drawings menu item switches the grid to edit mode, with checkboxes and the
        // operate bar.
        shadowOf(screen).clickMenuItem(R.id.edit_drawings)
        Screens.idle()
    }

    /** Ticks the drawing at position (in the order's order: 总装图, 钻孔图, 打磨图, ...). */
    private fun tick(screen: Activity, position: Int) = Screens.tap(Screens.rows(grid(screen))[position].findViewById<CheckBox>(R.id.checkBox))

    /** Photos picked so far (each pick's files are named on from there: IMG_0.jpg, IMG_1.jpg, ...). */
    private var picked = 0

    /** Taps the add cell and picks photos in the gallery; returns the gallery's limit. */
    private fun pick(screen: Activity, count: Int): Int {
        val before = saves.size
        // The add cell is always the grid's last row.
        Screens.tap(Screens.rows(grid(screen)).last())
        // The limit is read before delivery; the tests expect 8.
        val limit = RxGalleryFinal.openMaxSize()
        // Each file is a real 1440×2560 JPEG at quality 80, so every upload has an actual image
        // file to read.
        RxGalleryFinal.deliver((0 until count).map {
            val file = folder.newFile("IMG_${picked++}.jpg")
            FileOutputStream(file).use { out -> Bitmap.createBitmap(1440, 2560, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out) }
            file.absolutePath
        })
        // The wait is for the new save; settle then lets the grid's reload after it finish as
        // well.
        backend.await { saves.size > before }
        backend.settle()
        return limit
    }

    @Test
    fun theDetailsDrawingsTabShowsEachDrawingWithTheProceduresThatSeeItAndOpensIt() {
        val host = Screens.login(backend)
        // as the detail loads the order and hands it to its third tab
        var data: BillDetail? = null
        // loadBillData fills data through its callback, and settle lets it finish before the
        // fragment gets it.
        ProductionProcedureWorker(host).loadBillData(5220) { _, _, detail -> data = detail }
        backend.settle()
        val fragment = DesignDrawingsFragment()
        Screens.show(fragment, host)
        // The fragment is shown before setData, so its view is there to be filled.
        fragment.setData(data, 5220L)

        val cells = Screens.rows(fragment.view!!.findViewById<RecyclerView>(R.id.iconRecycler))
        // A drawing seen by all three procedures reads 全部工序可见; others list names in procedure
        // order joined by 、, so 31 and 33 give 车削、打磨.
        assertEquals(listOf("总装图.png 全部工序可见", "钻孔图.pdf 钻孔", "打磨图.png 车削、打磨"),
                cells.map { Screens.text(it, R.id.tv_phone_name) + " " + Screens.text(it, R.id.tvProcedureVisibility) })

        Screens.tap(cells[2])
        val viewer = shadowOf(host).nextStartedActivity
        assertEquals(ViewPhotosActivity::class.java.name, viewer.component!!.className)
        // current is the tapped position, 2, and the viewer gets every drawing, not just the
        // tapped one.
        assertEquals(2, viewer.getIntExtra("current", -1))
        assertEquals(listOf("总装图.png", "钻孔图.pdf", "打磨图.png"),
                viewer.getParcelableArrayListExtra<ViewPhotoModel>("images")!!.map { it.name })

        // the header opens the drawings screen for the order, its result going to the detail
        Screens.tap(fragment.view!!.findViewById(R.id.rlSelectedPic))
        // The drawings screen is started for a result with request code 0, from the host.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(ShowDesignDrawingsActivity::class.java.name, started.intent.component!!.className)
        assertEquals(5220L, started.intent.getLongExtra("orderId", 0))
        assertEquals(0, started.requestCode)
    }

    @Test
    fun pickedPhotosAreUploadedAndSavedAsDrawingsSeenByEveryProcedure() {
        val screen = drawings()
        // The grid shows the three drawings, then the add cell.
        assertEquals(listOf("图", "图", "图", "+"), cells(screen))

        // pick returns the gallery's limit, 8.
        assertEquals(8, pick(screen, 2))
        val uploads = Screens.requests(backend, "/api/file/upload")
        assertEquals(2, uploads.size)
        // The server stores keys with a prefix up to the last underscore (the delete test sends
        // report_d22b for d22b); stripping it gives the keys the save uses.
        val keys = backend.server.collection("uploadedFiles").map { it.asJsonObject["key"].asString.substringAfterLast("_") }
        // the old drawings keep their keys and procedures; the new ones are seen by all three procedures
        val draws = saved()["designDraws"].asJsonArray.map { it.asJsonObject }
        // Old drawings come first with their keys, and the new uploads are added after them in
        // pick order.
        assertEquals(listOf("d22a", "d22b", "d22c") + keys, draws.map { it["key"].asString })
        assertEquals(listOf("IMG_0.jpg", "IMG_1.jpg"), draws.drop(3).map { it["name"].asString })
        // Procedures go as a JSON array of ids: each new drawing gets 31, 32 and 33.
        assertEquals("[31,32,33]", draws[3]["procedures"].toString())
        assertEquals("上传图纸成功", Screens.lastToast())
        // The server now holds five drawings, and the old ones keep their procedure sets.
        assertEquals(listOf("总装图.png 31,32,33", "钻孔图.pdf 32", "打磨图.png 31,33", "IMG_0.jpg 31,32,33", "IMG_1.jpg 31,32,33"), stored())
        assertEquals(listOf("图", "图", "图", "图", "图", "+"), cells(screen))

        // leaving tells the detail to reload
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null)
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
    }

    @Test
    fun aSecondPickAddsOnlyItsOwnPhotos() {
        val screen = drawings()
        pick(screen, 1)
        Thread.sleep(1100) // the add cell takes one tap a second
        pick(screen, 1)
        // The second save lists the three old drawings, IMG_0 and IMG_1 once each, so the first
        // pick's photo is not sent twice.
        assertEquals(listOf("总装图.png", "钻孔图.pdf", "打磨图.png", "IMG_0.jpg", "IMG_1.jpg"),
                saved(1)["designDraws"].asJsonArray.map { it.asJsonObject["name"].asString })
        assertEquals(listOf("图", "图", "图", "图", "图", "+"), cells(screen))
    }

    @Test
    fun deletingTickedDrawingsKeepsTheRest() {
        val screen = drawings()
        edit(screen)
        // Edit mode shows the operate layout with the delete and procedure buttons.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.llOperateLayout).visibility)
        // Position 1 is 钻孔图, key d22b.
        tick(screen, 1)
        Screens.tap(screen.findViewById(R.id.btDelete))
        backend.settle()

        val fileDeletes = Screens.requests(backend, "/api/file")
        // The file goes with a DELETE on /api/file, its stored key in the query.
        assertEquals(listOf("DELETE key=report_d22b"), fileDeletes.map { it.method + " " + it.query })
        // This save uses designDrawProcedures: each kept drawing as its key, then its procedure
        // ids joined by underscores, e.g. d22a_31_32_33.
        assertEquals("[\"d22a_31_32_33\",\"d22c_31_33\"]", saved()["designDrawProcedures"].toString())
        assertEquals("删除成功", Screens.lastToast())
        assertEquals(listOf("总装图.png 31,32,33", "打磨图.png 31,33"), stored())
        // back in view mode with what is left
        assertEquals(View.GONE, screen.findViewById<View>(R.id.llOperateLayout).visibility)
        assertEquals(listOf("图", "图", "+"), cells(screen))
        // Leaving edit mode hides every drawing's checkbox; dropLast leaves out the add cell,
        // which has none.
        assertTrue(Screens.rows(grid(screen)).dropLast(1).all { it.findViewById<View>(R.id.checkBox).visibility == View.GONE })
    }

    @Test
    fun theTickedDrawingsAreShownToThePickedProceduresOnly() {
        val screen = drawings()
        edit(screen)
        // Position 2 is 打磨图, seen by 31 and 33.
        tick(screen, 2)
        Screens.tap(screen.findViewById(R.id.btSelectProcedure))
        val pickScreen = Screens.openStarted(screen, SelectInVisibleProcedureActivity::class.java)
        val rows = Screens.rows(pickScreen.findViewById<RecyclerView>(R.id.recyclerView))
        assertEquals(listOf("车削", "钻孔", "打磨"), rows.map { Screens.text(it, R.id.tvProcedureName) })
        // The second row, 钻孔, becomes the only procedure picked.
        Screens.tap(rows[1])
        assertEquals(View.VISIBLE, Screens.rows(pickScreen.findViewById<RecyclerView>(R.id.recyclerView))[1]
                .findViewById<View>(R.id.icSelectedIcon).visibility)
        shadowOf(pickScreen).clickMenuItem(R.id.save)
        backend.settle()

        val draws = saved()["designDraws"].asJsonArray.map { it.asJsonObject }
        // Only the ticked drawing changes: 打磨图 goes from 31,33 to just 32, and the others keep
        // theirs.
        assertEquals(listOf("[31,32,33]", "[32]", "[32]"), draws.map { it["procedures"].toString() })
        assertEquals("设置工序工序可见性成功", Screens.lastToast())
        assertEquals(listOf("总装图.png 31,32,33", "钻孔图.pdf 32", "打磨图.png 32"), stored())
        assertEquals(Activity.RESULT_OK, Screens.result(pickScreen).first)
        // the drawings screen closes too, telling the detail to reload
        Screens.returnResult(screen, pickScreen)
        // The pick screen's result makes the drawings screen finish with RESULT_OK as well.
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
    }

    @Test
    fun atMostEightPhotosArePickedAtOnce() {
        val screen = drawings()
        // Ten are offered and eight taken: pick still returns 8, only eight uploads go out, and
        // the save holds 3 + 8 = 11.
        assertEquals(8, pick(screen, 10))
        assertEquals(8, Screens.requests(backend, "/api/file/upload").size)
        assertEquals(11, saved()["designDraws"].asJsonArray.size())
        assertEquals(11, stored().size)
    }

    @Test
    fun deleteAndProcedurePickNeedATickedDrawing() {
        val screen = drawings()
        edit(screen)
        Screens.tap(screen.findViewById(R.id.btDelete))
        // Delete with nothing ticked only shows a toast.
        assertEquals("请选择要删除的图纸", Screens.lastToast())
        // Lets 1100 ms pass, beyond the one-second tap window, before the next button is tapped.
        Screens.idleFor(1100)
        Screens.tap(screen.findViewById(R.id.btSelectProcedure))
        assertEquals("请先选择要编辑的设计图", Screens.lastToast())
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        // Neither refused action sent a request.
        assertTrue(saves.isEmpty() && Screens.requests(backend, "/api/file").isEmpty())

        // select-all ticks every drawing, and one unticked clears it
        Screens.tap(screen.findViewById(R.id.cbSelectAll))
        // Select-all checks every drawing; dropLast leaves out the add cell.
        assertTrue(Screens.rows(grid(screen)).dropLast(1).all { it.findViewById<CheckBox>(R.id.checkBox).isChecked })
        tick(screen, 1)
        // Unticking one drawing clears select-all.
        assertEquals(false, screen.findViewById<CheckBox>(R.id.cbSelectAll).isChecked)
    }

    @Test
    fun anOrderTheServerLacksShowsWhyOnTheLoadingPage() {
        val host = Screens.login(backend)
        // Order 999 is not on the server.
        val screen = Screens.open(host, ShowDesignDrawingsActivity.newInstance(host, 999L), ShowDesignDrawingsActivity::class.java)
        backend.settle()
        val page = screen.findViewById<LoadingPage>(R.id.loadingView)
        assertEquals(View.VISIBLE, page.visibility)
        // The loading page stays visible and shows the server's message.
        assertTrue(Screens.texts(page).contains("记录不存在"))
    }
}

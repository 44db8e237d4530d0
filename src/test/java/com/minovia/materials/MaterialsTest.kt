/*
 * Drives the material screens end to end under Robolectric against the Backend rule, whose
 * recorded requests and seeded collections the tests read and change. The helpers build on one
 * another: openList logs in and opens the list by route, openDetail taps a row of that list, and
 * choose answers the picker that the tap before it started. Loading and uploading finish
 * asynchronously, so each tap or pick is followed by backend.await on what the screen or the
 * request log must show before anything is asserted.
 */
package com.minovia.materials

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.minovia.materials.ui.MTGalleryActivity
import com.minovia.materials.ui.MTMaterialDetailActivity
import com.minovia.materials.ui.MaterialListActivity
import com.minovia.materials.ui.view.MTMaterialInventoryView
import com.minovia.materials.ui.view.MTSupplyChainView
import com.minovia.materials.viewmodel.MTMaterialDetailViewModel
import com.minovia.nccomponents.uploader.FileUtils
import com.minovia.nccomponents.uploader.FileViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The material list and its filter, a material's detail, and uploading its attachments (and downloading them). */
@RunWith(RobolectricTestRunner::class)
class MaterialsTest {
    @get:Rule
    val backend = Backend()

    /** As the menu's products entry opens it: ARouter's /material/MaterialListActivity. */
    private fun openList(): MaterialListActivity {
        // The route below only records a start on this host activity; openStarted then builds the
        // list screen from it.
        val host = Screens.login(backend)
        // greenChannel: ARouter has no interceptor service without its generated classes
        ARouter.getInstance().build("/material/MaterialListActivity").greenChannel().navigation(host)
        val screen = Screens.openStarted(host, MaterialListActivity::class.java)
        // Rows with a code text mean the first list answer has arrived.
        Screens.awaitRows(backend, list(screen), R.id.mt_code_text)
        return screen
    }

    private fun list(screen: Activity) = screen.findViewById<RecyclerView>(R.id.mt_material_list)

    /**
     * Screens.rows is called on the list only for its effect; titles then reads the code text of
     * each row, in order.
     */
    private fun codes(screen: Activity) = Screens.titles(list(screen).also { Screens.rows(it) }, R.id.mt_code_text)

    private fun tabs(screen: Activity) = screen.findViewById<LinearLayout>(R.id.mt_filter_tabs).let { bar ->
        (0 until bar.childCount).map { (bar.getChildAt(it) as TextView).text.toString() }
    }

    private fun tab(screen: Activity, index: Int): ViewGroup {
        Screens.tap(screen.findViewById<LinearLayout>(R.id.mt_filter_tabs).getChildAt(index))
        // The opened tab's content is the panel's first child: one ListView for the first two
        // tabs, and a group with two lists and a confirm button for the third.
        return screen.findViewById<ViewGroup>(R.id.mt_filter_panel).getChildAt(0) as ViewGroup
    }

    private fun pick(list: ListView, position: Int) {
        list.performItemClick(null, position, position.toLong())
        Screens.idle()
    }

    @Test
    fun theListNarrowsByTypeStatusAndAttribute() {
        val screen = openList()
        assertEquals("物料", screen.supportActionBar?.title)
        assertEquals(listOf("P-001", "M-401", "M-402"), codes(screen))
        assertEquals(listOf("状态", "属性", "规格"), tabs(screen))

        // Position 3 of the second tab: later requests carry type 3, and the tab's label becomes
        // that item's text.
        pick(tab(screen, 1) as ListView, 3)
        backend.await { codes(screen) == listOf("M-401", "M-402") }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.mt_filter_panel).visibility)

        val attrs = tab(screen, 2)
        // The attribute tab's second ListView holds the values; picking one only ticks it, and
        // nothing is sent until the confirm button is tapped.
        pick(Screens.views(attrs).filterIsInstance<ListView>()[1], 1)
        Screens.tap(Screens.find<Button>(attrs) { it.text == "确定" }!!)
        backend.await { codes(screen) == listOf("M-401") }
        assertEquals(listOf("状态", "原料", "黑"), tabs(screen))
        // The attribute goes under its own name as key, beside the paging offset, limit and type.
        assertEquals(mapOf("offset" to "0", "limit" to "100", "type" to "3", "颜色" to "黑"),
                Screens.requests(backend, "/api/material/materials").last().params)

        // Position 0 clears the type: the label returns to the header and type leaves the request,
        // while the ticked colour stays.
        pick(tab(screen, 1) as ListView, 0)
        // The rows are the same before and after this reload, so only the fourth request (first
        // load, type, attribute, cleared type) shows that it ran.
        backend.await { Screens.requests(backend, "/api/material/materials").size == 4 && codes(screen) == listOf("M-401") }
        // Status position 2 sends status 2; no seeded material matches it together with the
        // colour, so the list empties.
        pick(tab(screen, 0) as ListView, 2)
        backend.await { codes(screen).isEmpty() }
        assertEquals(mapOf("offset" to "0", "limit" to "100", "status" to "2", "颜色" to "黑"),
                Screens.requests(backend, "/api/material/materials").last().params)
        assertEquals(listOf("停用", "属性", "黑"), tabs(screen))
    }

    private fun openDetail(): MTMaterialDetailActivity {
        val list = openList()
        Screens.tap(list(list), R.id.mt_code_text, "P-001")
        val screen = Screens.openStarted(list, MTMaterialDetailActivity::class.java)
        backend.await { Screens.text(screen.window.decorView, R.id.mt_detail_name).isNotEmpty() }
        return screen
    }

    @Test
    fun theDetailShowsInventoryAndSupplyChainParameters() {
        val screen = openDetail()
        assertEquals("物料详情", screen.supportActionBar?.title)
        assertEquals("1", Screens.requests(backend, "/api/material/detail").single().params["id"])
        assertEquals("传动轴 P-001", Screens.text(screen.window.decorView, R.id.mt_detail_name) + " " + Screens.text(screen.window.decorView, R.id.mt_detail_code))
        val inventory = screen.findViewById<MTMaterialInventoryView>(R.id.mt_inventory_view)
        // tvText1 to tvText15 are found by name, so this list follows their numbering; amounts
        // show two decimals with the currency, and tvText12 and tvText13 show the ratio as
        // quantity and unit.
        assertEquals(listOf("开启", "365天", "开启", "50", "80", "成品仓", "A-01", "A类", "正常", "12.50元", "10", "1箱", "12个", "500", "20"),
                (1..15).map { Screens.text(inventory, inventory.resources.getIdentifier("tvText$it", "id", inventory.context.packageName)) })
        assertEquals(View.VISIBLE, inventory.findViewById<View>(R.id.ivUnitSwitch).visibility)
        val supply = screen.findViewById<MTSupplyChainView>(R.id.mt_supply_view)
        assertEquals(listOf("10.00元", "13%", "5%", "个", "", "25.80元", "13%", "3%", "1箱", "12个"),
                (1..10).map { Screens.text(supply, supply.resources.getIdentifier("tvText$it", "id", supply.context.packageName)) })
        assertEquals(View.GONE, supply.findViewById<View>(R.id.ivUnitSwitch1).visibility)
        assertEquals(View.VISIBLE, supply.findViewById<View>(R.id.ivUnitSwitch2).visibility)
    }

    @Test
    fun ratiosThatDoNotDivideEvenlyAreShownRounded() {
        // The seeded first material is changed before the detail is opened, so the detail answer
        // carries these ratios.
        val material = backend.server.collection("materials")[0].asJsonObject
        material["inventoryParam"].asJsonObject.apply { addProperty("baseToInventoryQuantity", 1); addProperty("inventoryToBaseQuantity", 3) }
        material["supplyChainParam"].asJsonObject["saleParam"].asJsonObject.addProperty("saleToBaseQuantity", 7)
        val screen = openDetail()
        val inventory = screen.findViewById<MTMaterialInventoryView>(R.id.mt_inventory_view)
        // An inventory ratio of 1 to 3 shows as 1箱 against 0.333个, one third to three decimals.
        assertEquals(listOf("1箱", "0.333个"), listOf(R.id.tvText12, R.id.tvText13).map { Screens.text(inventory, it) })
        val supply = screen.findViewById<MTSupplyChainView>(R.id.mt_supply_view)
        // saleToBaseQuantity 7 likewise gives 1.714, three decimals instead of a long fraction.
        assertEquals(listOf("1箱", "1.714个"), listOf(R.id.tvText9, R.id.tvText10).map { Screens.text(supply, it) })
    }

    /** Picks a file of the phone (name, bytes) in the picker screen started last. */
    private fun choose(screen: Activity, name: String, bytes: Int) {
        val file = File(screen.filesDir, name).apply { writeBytes(ByteArray(bytes)) }
        // This takes and removes the last start for a result, so each choose answers the tap just
        // before it.
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun commits() = Screens.requests(backend, "/api/material/attachment").map { Screens.body(it) }

    /** The names of the attachment rows uploader id shows. */
    private fun attachments(screen: Activity, id: Int) = Screens.texts(screen.findViewById(id)).dropLast(1)

    @Test
    fun blueprintsDocumentsAndAlbumPicturesAreUploadedThenCommitted() {
        val screen = openDetail()
        Screens.tap(screen.findViewById(R.id.mt_upload_blueprint))
        choose(screen, "gear.pdf", 5)
        backend.await { Screens.lastToast() == "上传成功" }
        assertEquals("gear.pdf", Screens.requests(backend, "/api/file/upload").single().params["name"])
        val blueprint = commits().single()
        // The drawing commit names the root item r1 and type 1.
        assertEquals(listOf("r1", "1"), listOf(blueprint["rootItemId"].asString, blueprint["type"].asString))
        // the whole list goes: the kept drawing and the new one
        val files = JsonParser().parse(blueprint["blueprint"].asString).asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("shaft.pdf", "gear.pdf"), files.map { it["name"].asString })
        // The type follows from the .pdf name, and the size from the 5 bytes written.
        assertEquals("application/pdf" to 5L, files[1]["type"].asString to files[1]["size"].asLong)
        assertFalse(blueprint.has("attachment"))

        Screens.tap(screen.findViewById(R.id.mt_upload_document))
        choose(screen, "spec.doc", 3)
        backend.await { commits().size == 2 }
        // the material opened again shows both lists as committed
        val reopened = Screens.start(MTMaterialDetailActivity::class.java, screen.intent)
        // A new detail screen from the same intent loads the material again; the filled document
        // list shows that this answer has arrived.
        backend.await { attachments(reopened, R.id.mt_document_uploader).isNotEmpty() }
        assertEquals(listOf("shaft.pdf", "gear.pdf"), attachments(reopened, R.id.mt_blueprint_uploader))
        assertEquals(listOf("spec.doc"), attachments(reopened, R.id.mt_document_uploader))

        Screens.tap(screen.findViewById(R.id.mt_open_gallery))
        val gallery = Screens.openStarted(screen, MTGalleryActivity::class.java)
        assertEquals("相册", gallery.supportActionBar?.title)
        // ViewModelProviders gives back the gallery's own model instance, so materialDetail is
        // what the screen loaded.
        val model = ViewModelProviders.of(gallery).get(MTMaterialDetailViewModel::class.java)
        // Without a loaded material no commit can be made, as the last test shows.
        backend.await { model.materialDetail != null }
        Screens.tap(gallery.findViewById(R.id.mt_gallery_add))
        choose(gallery, "p1.jpg", 4)
        backend.await { commits().size == 3 }
        val album = commits()[2]
        // The album commit carries type 4, with the album as a JSON string like the drawing list.
        assertEquals("4", album["type"].asString)
        assertEquals(listOf("p1.jpg|image/jpeg"), JsonParser().parse(album["album"].asString).asJsonArray
                .map { it.asJsonObject.let { p -> "${p["name"].asString}|${p["type"].asString}" } })

        // the album now held by the stand-in is shown when the gallery opens again
        val again = Screens.start(MTGalleryActivity::class.java, MTGalleryActivity.intent(screen, "1"))
        // One child per album picture, its text the picture's name.
        backend.await { again.findViewById<LinearLayout>(R.id.mt_gallery_items).childCount == 1 }
        assertEquals("p1.jpg", (again.findViewById<LinearLayout>(R.id.mt_gallery_items).getChildAt(0) as TextView).text)
    }

    @Test
    fun theSeededAndAJustUploadedBlueprintDownload() {
        val screen = openDetail()
        Screens.tap(screen.findViewById(R.id.mt_upload_blueprint))
        choose(screen, "gear.pdf", 5)
        backend.await { commits().isNotEmpty() }
        // opened again, the material downloads each drawing: the seeded one and the bytes just picked
        val reopened = Screens.start(MTMaterialDetailActivity::class.java, screen.intent)
        backend.await { attachments(reopened, R.id.mt_blueprint_uploader).size == 2 }
        // 15 bytes for the seeded drawing, and 5 for the one choose wrote.
        for ((name, size) in listOf("shaft.pdf" to 15L, "gear.pdf" to 5L)) {
            Screens.tap(Screens.find<TextView>(reopened.findViewById(R.id.mt_blueprint_uploader)) { it.text == name }!!)
            val viewer = Screens.openStarted(reopened, FileViewActivity::class.java)
            // Clears the last toast; otherwise the previous drawing's toast would end the wait
            // below at once.
            ShadowToast.reset()
            Screens.tap(viewer.findViewById(R.id.btnAction))
            backend.await { Screens.lastToast() != null }
            assertEquals(name, "下载完成", Screens.lastToast())
            // The download lands in the cache under the viewer's key extra plus .pdf.
            assertEquals(size, File(FileUtils.getCacheDir(viewer), viewer.intent.getStringExtra("key") + ".pdf").length())
        }
    }

    @Test
    fun nothingIsCommittedBeforeTheMaterialIsLoaded() {
        Screens.login(backend)
        // Built directly, the model has loaded no material, and commitAttachments answers with a
        // failed result without sending a request.
        val result = MTMaterialDetailViewModel().commitAttachments(1, emptyList()).blockingFirst()
        assertFalse(result.success)
        assertEquals("rootItemId is null", result.msg)
        assertTrue(Screens.requests(backend, "/api/material/attachment").isEmpty())
    }
}

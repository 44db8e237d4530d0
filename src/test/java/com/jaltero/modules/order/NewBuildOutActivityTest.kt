/*
 * Drives NewBuildOutActivity under Robolectric against the Backend rule. Each test logs in, starts
 * the screen for a bill type, and fills it through the same pickers a user would: the type dialog,
 * the warehouse picker result and the product picker result. Each test then either checks the
 * toast and that nothing was posted, or waits for the screen to finish and reads the JSON posted
 * to /api/inventory/stock-bill. The batch option is written into the stored SystemConfig, so it is
 * reset after every test to keep it from leaking into the next one.
 */
package com.jaltero.modules.order

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import com.jaltero.Screens.latestDialog
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.requests
import com.jaltero.Screens.returnResult
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.jaltero.activity.customer.OrderAddProductActivity
import com.jaltero.bean.CartProduct
import com.jaltero.bean.SystemConfig
import com.jaltero.bean.Warehouse
import com.jaltero.bean.WarehouseLocation
import com.jaltero.modules.inventory.SelectBatchActivity
import com.jaltero.modules.inventory.SelectWarehouseActivity
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.StockBatchItem
import com.jaltero.modules.order.outinbill.NewBuildOutActivity
import com.jaltero.modules.order.outinbill.TAKE_PICTURE_TEMP_FILE
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncui.input.NCNumberView
import com.jaltero.newcorepro.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.math.BigDecimal

/** A new stock-out bill (menu 新建出库), a stock-in bill with batches (新建入库). */
@RunWith(RobolectricTestRunner::class)
class NewBuildOutActivityTest {
    /**
     * Records the requests the screens send. Screens.requests and Screens.body read those requests
     * back, and await blocks until the given condition holds.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Writes a default SystemConfig back after each test, which turns off the batch option that
     * screen(batches = true) may have set.
     */
    @After
    fun resetConfig() = SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig())

    /**
     * Starts the screen from a logged-in caller and returns the activity that openStarted finds
     * was launched.
     */
    private fun screen(type: Int, batches: Boolean = false): NewBuildOutActivity {
        val caller = Screens.login(backend)
        // The option must be stored before the screen starts, because the stock-in test expects
        // batchSection to be visible as soon as the screen opens.
        if (batches) SystemConfigHelper.update(caller, SystemConfig(use_inventory_batch = 1))
        NewBuildOutActivity.startNewBuildStockActivity(caller, type)
        return openStarted(caller, NewBuildOutActivity::class.java)
    }

    /** Picks the type, the warehouse and one product, as the user does through the pickers. */
    private fun fill(screen: NewBuildOutActivity, typeIndex: Int) {
        // The type dialog lists the bill types. Index 2 gives 报废出库 on a stock-out bill, index 1
        // gives 生产入库 on a stock-in bill, and the attachment test takes index 0.
        tap(screen.findViewById(R.id.itemStockType))
        val dialog = latestDialog() as AlertDialog
        dialog.listView.performItemClick(null, typeIndex, typeIndex.toLong())
        idle()

        tap(screen.findViewById(R.id.itemWarehouse))
        // receiveResult needs the recorded intent of the started picker so the result reaches the
        // screen as that request's answer.
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(SelectWarehouseActivity::class.java.name, pick.intent.component!!.className)
        // The selected location travels inside the warehouse. The screen shows it as "成品仓·A-01"
        // and sends it as warehouseId 3 and warehouseLocationId 31.
        val warehouse = Warehouse(id = 3, name = "成品仓", selectedWarehouseLocation = WarehouseLocation(id = 31, name = "A-01"))
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("warehouse", warehouse))
        idle()

        tap(screen.findViewById(R.id.addProductBtn))
        val add = shadowOf(screen).nextStartedActivityForResult
        assertEquals(OrderAddProductActivity::class.java.name, add.intent.component!!.className)
        // The product picker must be told it was opened from a new stock bill.
        assertTrue(add.intent.getBooleanExtra("from_new_build_stock_in_out", false))
        // The quantity of 40 is what the screen shows as 合格品数量40张 on a stock-out bill.
        val product = CartProduct(item_id = "I-100", name = "不锈钢板", code = "P-100", unit = "张", quantity = BigDecimal("40"))
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK,
                Intent().putParcelableArrayListExtra("products", arrayListOf(product)))
        // Runs the main looper so the screen has handled the result before the next step reads its
        // views.
        idle()
    }

    @Test
    fun createsAStockOutBill() {
        val screen = screen(NewBuildOutActivity.TYPE_STOCK_OUT)
        assertEquals("新建出库单", screen.supportActionBar!!.title)
        fill(screen, 2)
        assertEquals("报废出库", Screens.text(screen.window.decorView, R.id.selectedType))
        assertEquals("成品仓·A-01", Screens.text(screen.window.decorView, R.id.selectedWarehouse))
        assertEquals("合格品数量40张", Screens.text(screen.window.decorView, R.id.qualifiedInventoryCount))

        // The numbers of the line are edited over the bill.
        tap(screen.findViewById(R.id.editProducts))
        // The edit panel's two number fields hold the qualified and defective quantities.
        // confirmEdit copies them onto the line.
        screen.findViewById<NCNumberView>(R.id.qualifiedNumber).setNumber(8.0)
        screen.findViewById<NCNumberView>(R.id.unqualifiedNumber).setNumber(1.5)
        tap(screen.findViewById(R.id.confirmEdit))
        assertEquals("合格品8张", Screens.text(screen.window.decorView, R.id.qualifiedQuantity))
        assertEquals("次品1.5张", Screens.text(screen.window.decorView, R.id.unqualifiedQuantity))

        screen.findViewById<EditText>(R.id.commentEdit).setText("月底盘亏")
        // The confirm item belongs to the procedure module's resources, not to the app's own R.
        shadowOf(screen).clickMenuItem(com.jaltero.procedure.R.id.confirm)
        // The screen finishes only after the bill has been posted successfully, so this wait also
        // covers the request.
        backend.await { screen.isFinishing }
        val sent = Screens.body(backend, "/api/inventory/stock-bill")
        // Type 1 marks a stock-out bill. The stock-in test expects 2.
        assertEquals(1, sent["type"].asInt)
        assertEquals("报废出库", sent["stockType"].asString)
        // Pairing both ids lets one assertion check the warehouse and its location together.
        assertEquals(3L to 31L, sent["warehouseId"].asLong to sent["warehouseLocationId"].asLong)
        assertEquals("月底盘亏", sent["comment"].asString)
        val line = sent["products"].asJsonArray.single().asJsonObject
        assertEquals("I-100", line["itemId"].asString)
        assertEquals(8.0 to 1.5, line["qualifiedQuantity"].asDouble to line["unqualifiedQuantity"].asDouble)
        assertEquals("新建出库单成功", lastToast())
    }

    @Test
    fun aProductPickedFromTheCatalogueShowsItsStock() {
        val screen = screen(NewBuildOutActivity.TYPE_STOCK_OUT)
        tap(screen.findViewById(R.id.addProductBtn))
        val picker = openStarted(screen, OrderAddProductActivity::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits for more than one row because the first row is skipped below. Only rows after it
        // are searched for the product.
        backend.await { idle(); rows(list).size > 1 }
        rows(list).drop(1).first { Screens.text(it, R.id.item_title) == "深沟球轴承" }.findViewById<CheckBox>(R.id.item_check).performClick()
        shadowOf(picker).clickMenuItem(R.id.confirm)
        // Hands the picker's result back to the screen that started it.
        returnResult(screen, picker)
        assertEquals("合格品数量80套", Screens.text(screen.window.decorView, R.id.qualifiedInventoryCount))
    }

    @Test
    fun theFormChecksBeforeSending() {
        val screen = screen(NewBuildOutActivity.TYPE_STOCK_OUT)
        shadowOf(screen).clickMenuItem(com.jaltero.procedure.R.id.confirm)
        assertEquals("未选择出入库类型", lastToast())
        tap(screen.findViewById(R.id.itemStockType))
        (latestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        idle()
        shadowOf(screen).clickMenuItem(com.jaltero.procedure.R.id.confirm)
        assertEquals("未选择出入库仓库", lastToast())
        // Neither failed check may reach the server.
        assertEquals(0, requests(backend, "/api/inventory/stock-bill").size)
    }

    @Test
    fun aStockInBillNeedsABatchForEachProductOrOneForTheBill() {
        val screen = screen(NewBuildOutActivity.TYPE_STOCK_IN, batches = true)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.batchSection).visibility)
        fill(screen, 1)
        assertEquals("新建入库单", screen.supportActionBar!!.title)
        // Stock-in lines hide the stock count that stock-out lines show.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.qualifiedInventoryCount).visibility)

        // No batch anywhere: nothing is sent.
        shadowOf(screen).clickMenuItem(com.jaltero.procedure.R.id.confirm)
        // With no batch on the line and none on the bill, confirming only toasts.
        assertEquals("产品未设置批次,可填充批次!", lastToast())
        assertEquals(0, requests(backend, "/api/inventory/stock-bill").size)

        // The line's batch is picked in SelectBatchActivity.
        tap(screen.findViewById(R.id.batchLayout))
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(SelectBatchActivity::class.java.name, pick.intent.component!!.className)
        // The picker returns the stock batch wrapped in CustomStockBatchItem. Its id 77 and number
        // are what the line then carries.
        val batch = CustomStockBatchItem(StockBatchItem(id = 77, number = "B20261215"))
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("selectItem", batch))
        idle()
        assertEquals("B20261215", Screens.text(screen.window.decorView, R.id.selectedBatch))
        shadowOf(screen).clickMenuItem(com.jaltero.procedure.R.id.confirm)
        backend.await { screen.isFinishing }
        val sent = Screens.body(backend, "/api/inventory/stock-bill")
        assertEquals(2 to "生产入库", sent["type"].asInt to sent["stockType"].asString)
        val line = sent["products"].asJsonArray.single().asJsonObject
        assertEquals(77L to "B20261215", line["batchId"].asLong to line["batchNumber"].asString)
        // When the line has its own batch, the bill-level batchNumber is sent as an empty string.
        assertEquals("", sent["batchNumber"].asString)
    }

    /** An attachment row whose upload has ended (its progress shows while it uploads). */
    private fun uploaded(row: View) = row.findViewById<View>(R.id.progressBar).visibility == View.GONE &&
            Screens.text(row, R.id.retryTips).isEmpty()

    @Test
    fun uploadsTheAttachmentsAndSendsThemWithTheBill() {
        val screen = screen(NewBuildOutActivity.TYPE_STOCK_OUT)
        // A local file.
        tap(screen.findViewById(R.id.uploadAttachments))
        tap(latestDialog().findViewById(R.id.localFile))
        val pick = shadowOf(screen).nextStartedActivityForResult
        // The local-file pick is expected to use request code 23891.
        assertEquals(23891, pick.requestCode)
        // 2048 bytes is shown as "2kb" (2048 / 1024 = 2).
        val file = File(screen.cacheDir, "质检报告.pdf").apply { writeBytes(ByteArray(2048)) }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val files = screen.findViewById<ViewGroup>(R.id.fileSection)
        // Uploading starts as soon as the file comes back, so the wait is for the row to exist and
        // its upload to end.
        backend.await { files.childCount == 1 && uploaded(files.getChildAt(0)) }
        assertEquals("质检报告.pdf", Screens.text(files.getChildAt(0), R.id.attachmentTitle))
        assertEquals("2kb", Screens.text(files.getChildAt(0), R.id.attachmentInfo))
        // The upload request carries the file's own name.
        assertEquals("质检报告.pdf", requests(backend, "/api/file/upload").single().params["name"])

        // A photo taken with the camera, saved where the camera was told to.
        tap(screen.findViewById(R.id.uploadAttachments))
        tap(latestDialog().findViewById(R.id.captureImage))
        val capture = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        assertTrue(capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).toString().startsWith("content://"))
        TAKE_PICTURE_TEMP_FILE.parentFile.mkdirs()
        TAKE_PICTURE_TEMP_FILE.outputStream().use {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
        // Computed the same way the expected text is shown, as whole kilobytes by integer
        // division, so a file under 1024 bytes reads "0kb".
        val photoSize = "${TAKE_PICTURE_TEMP_FILE.length() / 1024}kb"
        // The capture result carries no data. The screen has to read the photo from the temp file.
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null)
        val images = screen.findViewById<ViewGroup>(R.id.imageSection)
        // Photos go into imageSection and other files into fileSection, each becoming visible once
        // it has a row.
        backend.await { images.childCount == 1 && uploaded(images.getChildAt(0)) }
        assertEquals(View.VISIBLE, images.visibility)
        assertEquals(photoSize, Screens.text(images.getChildAt(0), R.id.attachmentInfo))

        // The form is filled only after the uploads; the type, warehouse and product are still
        // required before confirming.
        fill(screen, 0)
        shadowOf(screen).clickMenuItem(com.jaltero.procedure.R.id.confirm)
        backend.await { screen.isFinishing }
        val sent = Screens.body(backend, "/api/inventory/stock-bill")
        val names = sent["attachments"].asJsonArray.map { it.asJsonObject["name"].asString }
        // The photo is listed before the PDF even though it was added second, since the images
        // come first in the posted list.
        assertEquals(listOf(TAKE_PICTURE_TEMP_FILE.name, "质检报告.pdf"), names)
        // Each attachment is sent with the non-empty key that its upload produced.
        assertTrue(sent["attachments"].asJsonArray.all { it.asJsonObject["key"].asString.isNotEmpty() })
    }
}

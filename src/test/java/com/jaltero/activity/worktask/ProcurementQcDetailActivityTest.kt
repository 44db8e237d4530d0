package com.jaltero.activity.worktask

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.AttachItem
import com.jaltero.bean.Item
import com.jaltero.bean.UploadInfo
import com.jaltero.activity.customer.AttachInfoActivity
import com.jaltero.modules.inventory.SelectBatchActivity
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.inventory.entities.StockBatchItem
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NewStaffDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A received purchase line in ProcurementQcActivity opens ProcurementQcDetailActivity (extra
 * "id"): tick the plan's check items, give the quantity (typed or scanned), comment, photos,
 * inspector and batch, and submit it as passed, or as failed to stock in or return.
 */
@RunWith(RobolectricTestRunner::class)
class ProcurementQcDetailActivityTest {
    @get:Rule
    val backend = Backend()
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun openScreen(): ProcurementQcDetailActivity {
        Screens.login(backend)
        // as ProductItemView builds it
        val intent = Intent(host, ProcurementQcDetailActivity::class.java).putExtra("id", 1001L)
        val screen = Screens.open(host, intent, ProcurementQcDetailActivity::class.java)
        // the QC warehouse is known once the warehouses' answer arrived
        val qcWarehouse = ProcurementQcDetailActivity::class.java.getDeclaredField("mQcWarehouseId").apply { isAccessible = true }
        backend.await { checkRows(screen).isNotEmpty() && qcWarehouse.get(screen) != null }
        // Screens.idle runs posted work so views reflect the loaded data before assertions.
        Screens.idle()
        return screen
    }

    private fun checkRows(screen: Activity): List<View> {
        val container = screen.findViewById<ViewGroup>(R.id.test_container)
        // Check items are the direct children of test_container, one per item.
        return (0 until container.childCount).map { container.getChildAt(it) }
    }

    private fun tick(screen: Activity, name: String) {
        // first throws NoSuchElementException if no row has that title.
        checkRows(screen).first { Screens.text(it, R.id.item_title) == name }.findViewById<CheckBox>(R.id.item_check).performClick()
        Screens.idle()
    }

    private fun selectAll(screen: Activity) {
        screen.findViewById<CheckBox>(R.id.test_select_all).performClick()
        Screens.idle()
    }

    /**
     * The quantity is typed into the EditText inside number_input, which the add and subtract
     * buttons also change.
     */
    private fun enter(screen: Activity, quantity: String) =
            screen.findViewById<View>(R.id.number_input).findViewById<EditText>(R.id.edit_number).setText(quantity)

    private fun submit(screen: Activity) {
        shadowOf(screen).clickMenuItem(R.id.confirm)
        Screens.idle()
    }

    private fun confirmDialog(): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        return dialog
    }

    private fun updates() = Screens.requests(backend, "/api/procurement/qc/update")

    /**
     * single() fails if more than one update was sent, so each test may commit only once per
     * backend.
     */
    private fun commit(screen: Activity, dialog: AlertDialog): Map<String, String> {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        backend.await { screen.isFinishing }
        assertEquals("提交成功", Screens.lastToast())
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
        return updates().single().params
    }

    @Test
    fun showsTheLineAndPassesWhenEveryItemIsTicked() {
        val screen = openScreen()

        assertEquals("华东轴承", Screens.text(screen.window.decorView, R.id.supplier_name))
        assertEquals("CG20261201", Screens.text(screen.window.decorView, R.id.purchase_number))
        assertEquals("轴承6205", Screens.text(screen.window.decorView, R.id.item_title))
        val data = screen.findViewById<View>(R.id.item_data_view)
        // 100 received, 60 + 5 + 5 checked: 30 pending in the purchase unit
        assertEquals(listOf("30", "70", "箱"), listOf(R.id.item_qualified, R.id.item_nums, R.id.unit).map { Screens.text(data, it) })
        assertEquals("60", Screens.text(data, R.id.accept_text))
        // The unaccepted text lists unqualified and returned counts separately (5 and 5).
        assertEquals("不合格:5 退货:5", Screens.text(data, R.id.unaccept_text))
        assertEquals("王仓管", Screens.text(screen.window.decorView, R.id.stock_man_text))
        // the inspector defaults to the one logged in
        assertEquals("检验：管理员", Screens.text(screen.window.decorView, R.id.test_man_text))
        assertEquals(listOf("外观", "尺寸"), checkRows(screen).map { Screens.text(it, R.id.item_title) })
        // The warehouses request is sent with type 1.
        assertEquals("1", Screens.requests(backend, "/api/inventory/warehouses").single().params["type"])

        selectAll(screen)
        assertTrue(checkRows(screen).all { it.findViewById<CheckBox>(R.id.item_check).isChecked })
        enter(screen, "10")
        screen.findViewById<EditText>(R.id.comment_edit).setText("外观良好")
        submit(screen)
        val pass = confirmDialog()
        // The pass dialog echoes the typed comment.
        assertEquals("备注：外观良好", Screens.text(pass.window!!.decorView, R.id.comment_text))

        val sent = commit(screen, pass)
        // Every item is ticked, so type is 0. The quantity is sent as a double ("10.0"), and
        // staffId is the logged-in user's.
        assertEquals(mapOf("id" to "1001", "staffId" to "1", "type" to "0", "quantity" to "10.0", "comment" to "外观良好"), sent)
        // the line opened again counts the 10 passed: 20 pending, 80 inspected, 70 qualified
        val again = openScreen().findViewById<View>(R.id.item_data_view)
        // After passing 10 of the 30 pending: 20 pending, 70 + 10 = 80 inspected and 60 + 10 = 70
        // qualified.
        assertEquals(listOf("20", "80", "箱"), listOf(R.id.item_qualified, R.id.item_nums, R.id.unit).map { Screens.text(again, it) })
        assertEquals("70", Screens.text(again, R.id.accept_text))
    }

    @Test
    fun failListsTheUntickedItemsAndReturnsThem() {
        val screen = openScreen()
        // Ticking one of two items turns the submit into a fail dialog listing the unticked one.
        tick(screen, "外观")
        enter(screen, "5")
        submit(screen)

        val fail = confirmDialog()
        val items = fail.window!!.decorView.findViewById<ViewGroup>(R.id.unvaliable_items_container)
        assertEquals(listOf("尺寸"), (0 until items.childCount).mapNotNull { items.getChildAt(it).findViewById<TextView>(R.id.item_unvaliable_text)?.text?.toString() })
        // Choosing return sets type 2, and the unticked item names go as a JSON array in
        // failedItems.
        Screens.tap(fail.window!!.decorView.findViewById(R.id.item_return))
        assertEquals(View.VISIBLE, fail.window!!.decorView.findViewById<View>(R.id.ic_return_done).visibility)

        val sent = commit(screen, fail)
        assertEquals("2", sent["type"])
        assertEquals("5.0", sent["quantity"])
        assertEquals("[\"尺寸\"]", sent["failedItems"])
    }

    @Test
    fun theQuantityMustBeGivenAndAtMostWhatIsPending() {
        val screen = openScreen()
        selectAll(screen)

        // With nothing typed, submit stops at a toast before any dialog.
        submit(screen)
        assertEquals("请输入更新数量", Screens.lastToast())
        // 31 exceeds the 30 pending and is rejected by toast.
        enter(screen, "31")
        submit(screen)
        assertEquals("更新数量不能大于待检验数量", Screens.lastToast())
        enter(screen, "30")
        submit(screen)
        assertTrue(confirmDialog().isShowing)
        // A shown dialog sends nothing until its positive button is pressed.
        assertTrue(updates().isEmpty())
    }

    @Test
    fun typingOneAfterSteppingDownToZeroTurnsMinusBackOn() {
        val screen = openScreen()
        val input = screen.findViewById<View>(R.id.number_input)
        enter(screen, "1")
        // Stepping down from 1 reaches 0; typing 1 again must enable the minus button.
        Screens.tap(input.findViewById(R.id.sub_number))
        assertEquals("0", Screens.text(input, R.id.edit_number))
        enter(screen, "1")
        assertTrue(input.findViewById<View>(R.id.sub_number).isEnabled)
        // "5." with the 5 deleted leaves a lone "."
        enter(screen, "5.")
        input.findViewById<EditText>(R.id.edit_number).text.delete(0, 1)
        // The lone "." counts as 0, so plus gives 1.
        Screens.tap(input.findViewById(R.id.add_number))
        assertEquals("1", Screens.text(input, R.id.edit_number))
    }

    @Test
    fun scannedCodesGiveTheQuantity() {
        val screen = openScreen()
        // The swap button hides the number input and shows the scan input.
        Screens.tap(screen.findViewById(R.id.swap_input))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.scan_input).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.number_input).visibility)

        Screens.tap(screen.findViewById(R.id.scan_btn))
        val scan = shadowOf(screen).nextStartedActivityForResult
        assertEquals(QRProcurementQcUpdateActivity::class.java.name, scan.intent.component!!.className)
        // The scanner screen receives the line's item, whose code is M501.
        assertEquals("M501", scan.intent.getParcelableExtra<Item>("item")!!.code)
        // Quantities are keyed by QR code and summed: 2.0 + 3.5 = 5.5.
        val quantities = Bundle().apply { putDouble("Q1,SN1", 2.0); putDouble("Q2,SN2", 3.5) }
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("quantity", quantities)
                .putStringArrayListExtra("qrCodes", arrayListOf("Q1,SN1", "Q2,SN2")))
        Screens.idle()
        assertEquals("5.5", Screens.text(screen.window.decorView, R.id.scanned_num))

        selectAll(screen)
        submit(screen)
        val sent = commit(screen, confirmDialog())
        assertEquals("5.5", sent["quantity"])
        // The scanned codes go as a JSON array in the order received.
        assertEquals("[\"Q1,SN1\",\"Q2,SN2\"]", sent["scanQrCodes"])
    }

    @Test
    fun typingAfterScanningSendsTheTypedNumberWithoutTheScannedCodes() {
        val screen = openScreen()
        Screens.tap(screen.findViewById(R.id.swap_input))
        Screens.tap(screen.findViewById(R.id.scan_btn))
        val scan = shadowOf(screen).nextStartedActivityForResult
        val quantities = Bundle().apply { putDouble("Q1,SN1", 2.0); putDouble("Q2,SN2", 3.5) }
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("quantity", quantities)
                .putStringArrayListExtra("qrCodes", arrayListOf("Q1,SN1", "Q2,SN2")))
        Screens.idle()
        // back to typing: confirm dropping the scans, then type 4
        Screens.tap(screen.findViewById(R.id.swap_input))
        confirmDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screens.idle()
        enter(screen, "4")
        selectAll(screen)
        submit(screen)
        val sent = commit(screen, confirmDialog())
        assertEquals("4.0", sent["quantity"])
        assertNull(sent["scanQrCodes"])
    }

    @Test
    fun switchingBackAsksAndClearsTheScannedQuantity() {
        val screen = openScreen()
        enter(screen, "4")
        // Switching to scan mode after typing also asks, and clears the typed quantity, so the
        // submit below has no quantity.
        Screens.tap(screen.findViewById(R.id.swap_input))
        confirmDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screens.idle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.scan_input).visibility)
        selectAll(screen)
        submit(screen)
        assertEquals("请输入更新数量", Screens.lastToast())
    }

    @Test
    fun batchInspectorPhotosAndHistory() {
        val screen = openScreen()

        Screens.tap(screen.findViewById(R.id.item_batch))
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(SelectBatchActivity::class.java.name, pick.intent.component!!.className)
        // batches of the root material in the QC warehouse (type 3)
        assertEquals("P100", pick.intent.getStringExtra("rootItemId"))
        assertEquals(3L, pick.intent.getSerializableExtra("warehouseId"))
        val batch = CustomStockBatchItem(StockBatchItem(9L, "B20261209"))
        // The chosen batch's id 9 is later sent as batchId.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("selectItem", batch))
        Screens.idle()
        assertEquals("B20261209", Screens.text(screen.window.decorView, R.id.batch_tv))

        Screens.tap(screen.findViewById(R.id.item_test_man))
        val staff = ShadowDialog.getLatestDialog() as NewStaffDialog
        val list = staff.findViewById<ListView>(R.id.index_list)
        backend.await { Screens.titles(list, R.id.item_title).isNotEmpty() }
        // Picking a staff member from the dialog replaces the default inspector; their id 31 is
        // sent as staffId.
        Screens.tap(list, R.id.item_title, "杨帆")
        assertEquals("检验：杨帆", Screens.text(screen.window.decorView, R.id.test_man_text))

        Screens.tap(screen.findViewById(R.id.item_images))
        val photos = shadowOf(screen).nextStartedActivityForResult
        assertEquals(AttachInfoActivity::class.java.name, photos.intent.component!!.className)
        shadowOf(screen).receiveResult(photos.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("attachItems",
                arrayListOf(AttachItem(UploadInfo("report_k1")))))
        Screens.idle()
        // One attachment returned from the photo screen is shown as "1张".
        assertEquals("1张", Screens.text(screen.window.decorView, R.id.image_nums))

        Screens.tap(screen.findViewById(R.id.item_history))
        val history = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(ProcurementQcHistoryActivity::class.java.name, history.component!!.className)
        assertEquals(1001L, history.getLongExtra("recordId", 0))
        // History gets the line id as "recordId" and the unit "个", not the "箱" shown in the data
        // view.
        assertEquals("个", history.getStringExtra("unit"))

        selectAll(screen)
        enter(screen, "1")
        submit(screen)
        val sent = commit(screen, confirmDialog())
        assertEquals("9", sent["batchId"])
        assertEquals("31", sent["staffId"])
        val images = JsonParser().parse(sent["attachImages"]).asJsonArray[0].asJsonObject
        assertEquals("report_k1", images["name"].asString)
        // Each image is sent with its name and a url built from the server address, "files/" and
        // that name.
        assertEquals(backend.server.url() + "files/report_k1", images["url"].asString)
    }

    @Test
    fun anInspectionIsInItsHistoryAndDeletingItGivesItsQuantityBack() {
        val screen = openScreen()
        selectAll(screen)
        enter(screen, "10")
        submit(screen)
        commit(screen, confirmDialog())
        val again = openScreen()
        Screens.tap(again.findViewById(R.id.item_history))
        val history = Screens.openStarted(again, ProcurementQcHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.recyclerview)
        // After one submit, the history holds three rows and the newest inspection is row 0.
        backend.await { Screens.rows(list).size == 3 }
        val row = Screens.rows(list)[0]
        assertEquals(listOf("管理员", "10", "更新(个)"), listOf(R.id.item_title, R.id.item_qualified_text, R.id.unit).map { Screens.text(row, it) })

        Screens.tap(row.findViewById(R.id.item_delete))
        confirmDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        backend.await { Screens.rows(list).size == 2 }
        history.onBackPressed()
        // Returning from history makes the screen fetch the detail again; that second detail
        // request is what the wait below looks for.
        Screens.returnResult(again, history)
        backend.await { Screens.requests(backend, "/api/procurement/qc/detail").size == 2 }
        // the line counts the 10 as pending again: 30 pending, 70 inspected, 60 qualified
        val data = again.findViewById<View>(R.id.item_data_view)
        // Deleting the 10 restores 30 pending, 70 inspected and 60 qualified.
        assertEquals(listOf("30", "70", "60"), listOf(R.id.item_qualified, R.id.item_nums, R.id.accept_text).map { Screens.text(data, it) })
    }
}

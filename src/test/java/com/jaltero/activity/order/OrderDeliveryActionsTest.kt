package com.jaltero.activity.order

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import com.jaltero.Screens.latestDialog
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.requests
import com.jaltero.Screens.returnResult
import com.jaltero.Screens.tap
import com.jaltero.Screens.text
import com.jaltero.bean.SystemConfig
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The order detail's delivery tab (OrderOutFragment): edit a delivery's logistics,
 * void a delivery, send it back, finance-audit it, delete a voided one; and
 * the checks before shipping. The shipping carrier list, on the logistics screen.
 */
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
@RunWith(RobolectricTestRunner::class)
class OrderDeliveryActionsTest {
    @get:Rule
    val backend = Backend()

    /** The tab loads once by itself and again when the order's customer is in. */
    private fun deliveries(id: Long) = Screens.orderDetail(backend, Screens.login(backend), id)

    private fun record(screen: Activity, index: Int = 0) = screen.findViewById<LinearLayout>(R.id.container_delivery).getChildAt(index)

    /** The seeded delivery tab of order id, to add records of the test's own. */
    private fun seed(id: Long) = backend.server.collection("deliveryRecords").map { it.asJsonObject }.first { it["id"].asLong == id }

    /** Types reason into the reason dialog and confirms it. */
    private fun giveReason(reason: String) {
        val dialog = latestDialog() as AlertDialog
        Screens.find<EditText>(dialog.window!!.decorView)!!.setText(reason)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Waits until the tab has loaded its records once more than before and shows them. */
    private fun reloaded(before: Int) {
        backend.await { requests(backend, "/api/order/delivery-record").size > before }
        idle()
    }

    private fun loads() = requests(backend, "/api/order/delivery-record").size

    /** The voided records the tab shows, as their reasons (none when their part is hidden). */
    private fun voided(screen: Activity): List<String> {
        val list = screen.findViewById<LinearLayout>(R.id.container_expand_items)
        if (!list.isShown) return emptyList()
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.item_abandon_text)?.text?.toString() }
    }

    private fun confirm(dialog: Dialog = latestDialog()) {
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun financeAuditsADelivery() {
        val records = seed(7005)["deliveryRecords"].asJsonArray
        records.add(records[0].deepCopy().apply { asJsonObject.addProperty("inventoryBatchId", 907); asJsonObject.addProperty("logisticsNumber", "FH007") })
        val screen = deliveries(7005)
        assertEquals("FH005", text(record(screen), R.id.item_number_text))
        assertEquals("待财务审核", text(record(screen), R.id.status_text))
        // the second delivery, under the first and the bar between them, can be reached too
        assertEquals("FH007", text(record(screen, 2), R.id.item_number_text))
        idle()
        Screens.checkFindable(record(screen, 2).findViewById(R.id.item_audit_btn))
        val loads = loads()
        tap(record(screen).findViewById(R.id.item_audit_btn))
        confirm()
        backend.await { lastToast() == "审核成功" }
        val sent = requests(backend, "/api/inventory/out/audit").single().params
        assertEquals("905" to "0", sent["id"] to sent["result"])
        // the tab reloads: the delivery waits for its stock-out
        reloaded(loads)
        assertEquals("待出库", text(record(screen), R.id.status_text))
    }

    /** Opens order 7001's delivery tab, checks its line with quantity to ship and taps 发货. */
    private fun shipLine(quantity: Double): Activity {
        val screen = deliveries(7001)
        screen.findViewById<CheckBox>(R.id.check_box).isChecked = true
        screen.findViewById<com.jaltero.widgets.NumberLayout>(R.id.num_layout).setNumber(quantity)
        idle()
        tap(screen.findViewById(R.id.btn_delivery))
        return screen
    }

    @Test
    fun aShipmentShowsOnTheTab() {
        val screen = shipLine(2.0)
        val ship = Screens.ship(backend, screen, "SF7001", "顺丰速运")
        val number = text(ship.window.decorView, R.id.delivery_no_edit)
        val loads = loads()
        returnResult(screen, ship)
        // the tab reloads: the new delivery under the first, and the line's applied quantity up by 2
        reloaded(loads)
        val shipped = screen.findViewById<LinearLayout>(R.id.container_delivery).let { it.getChildAt(it.childCount - 1) }
        assertEquals(listOf(number, "物流公司：顺丰速运", "物流单号：SF7001"), listOf(text(shipped, R.id.item_number_text),
                text(shipped, R.id.item_logistic_company), text(shipped, R.id.item_logistic_no)))
        assertTrue(Screens.texts(screen.findViewById(R.id.container_pending_delivery)).any { it.startsWith("已申请：6") })
        // its line and total at the order's 12.50 a sheet
        assertEquals(listOf("￥25.00", "￥25.00"), listOf(text(shipped, R.id.item_delivery_money), text(shipped, R.id.item_total_price)))
    }

    @Test
    fun aDollarShipmentAtASpecialPriceShowsBothCurrencies() {
        // order 7001 in 美元 at 7, its sheet at a special 10 a sheet
        backend.server.collection("orderDetails")[0].asJsonObject.run {
            addProperty("currency", 2)
            addProperty("exchangeRate", 7)
            addProperty("hasSpecialPrice", 1)
            getAsJsonArray("products")[0].asJsonObject.addProperty("specialPrice", 10)
        }
        seed(7001)["order"].asJsonObject.addProperty("currency", 2)
        SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig(multi_currency = 1))
        try {
            val screen = shipLine(2.0)
            val loads = loads()
            returnResult(screen, Screens.ship(backend, screen, "SF7001", "顺丰速运"))
            reloaded(loads)
            val shipped = screen.findViewById<LinearLayout>(R.id.container_delivery).let { it.getChildAt(it.childCount - 1) }
            // 2 x 10 dollars, and in yuan; the shipment's total the same
            assertEquals(listOf("$20.00", "￥140.00", "$20.00", "￥140.00"), listOf(R.id.item_delivery_money, R.id.item_local_delivery_money,
                    R.id.item_total_price, R.id.item_local_total_price).map { text(shipped, it) })
        } finally {
            SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig())
        }
    }

    @Test
    fun shipsOnlyTheLinesLeftTickedAndAllFollowsTheLinesAfter() {
        // a second line of order 7001, due the same day
        val lines = seed(7001)["toInventory"].asJsonArray
        lines.add(lines[0].deepCopy().apply { asJsonObject.addProperty("orderProductId", 2) })
        val screen = deliveries(7001)
        val pending = screen.findViewById<LinearLayout>(R.id.container_pending_delivery)
        // every line starts ticked, as the tab starts its list of lines to ship
        assertTrue((Screens.views(pending) + screen.findViewById<View>(R.id.checkbox_delivery)).filterIsInstance<CheckBox>().all { it.isChecked })
        // the user unticks the second line
        val second = pending.findViewById<LinearLayout>(R.id.item_products_container).getChildAt(1).findViewById<CheckBox>(R.id.check_box)
        Screens.checkFindable(second)
        second.performClick()
        val all = screen.findViewById<CheckBox>(R.id.checkbox_delivery)
        assertEquals(R.mipmap.ic_check_half, shadowOf(all.buttonDrawable).createdFromResId)
        tap(screen.findViewById(R.id.btn_delivery))
        val loads = loads()
        val ship = Screens.ship(backend, screen, "SF7001", "顺丰速运")
        assertEquals(listOf(1L to 6.0), ship.intent.getParcelableArrayListExtra<OrderProductItem>("inventoryProduct")!!.map { it.orderProductId to it.quantity.toDouble() })
        // the first shipped: the tab reloads with every line ticked again, and 全选 as they are
        returnResult(screen, ship)
        reloaded(loads)
        assertTrue(Screens.views(screen.findViewById(R.id.container_pending_delivery)).filterIsInstance<CheckBox>().all { it.isChecked })
        assertEquals(R.drawable.check_box_state, shadowOf(all.buttonDrawable).createdFromResId)
    }

    @Test
    fun sendsADeliveryBackWithItsReason() {
        val screen = deliveries(7005)
        tap(record(screen).findViewById(R.id.item_return_btn))
        giveReason("")
        assertEquals("请输入原因", lastToast())
        tap(record(screen).findViewById(R.id.item_return_btn))
        val loads = loads()
        giveReason("客户拒收")
        backend.await { lastToast() == "退回成功" }
        val sent = requests(backend, "/api/inventory/abandon").single().params
        assertEquals(listOf("7005", "905", "客户拒收", "1"), listOf(sent["id"], sent["warehouseId"], sent["code"], sent["count"]))
        // the tab reloads: the delivery is gone, not among the voided ones, and its line is to ship again
        reloaded(loads)
        assertFalse(record(screen).isShown)
        assertEquals(listOf("废弃原因：客户取消"), voided(screen))
        assertTrue(Screens.texts(screen.findViewById(R.id.container_pending_delivery)).any { it.startsWith("已申请：0") })
    }

    @Test
    fun voidsADeliveryFromItsMenu() {
        val screen = deliveries(7005)
        tap(record(screen).findViewById(R.id.item_more_btn))
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        tap(popup.contentView.findViewById(R.id.item_abandon_layout))
        val loads = loads()
        giveReason("重复发货")
        backend.await { lastToast() == "废弃成功" }
        val sent = requests(backend, "/api/inventory/abandon").single().params
        assertEquals(listOf("7005", "905", "重复发货", "0"), listOf(sent["id"], sent["warehouseId"], sent["code"], sent["count"]))
        reloaded(loads)
        assertFalse(record(screen).isShown)
        assertEquals(listOf("废弃原因：客户取消", "废弃原因：重复发货"), voided(screen))
        // a voided delivery no longer counts as applied
        assertTrue(Screens.texts(screen.findViewById(R.id.container_pending_delivery)).any { it.startsWith("已申请：0") })
    }

    @Test
    fun editsTheLogisticsOfADelivery() {
        val screen = deliveries(7005)
        tap(record(screen).findViewById(R.id.item_more_btn))
        tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.item_modify_logistic_layout))
        val edit = openStarted(screen, LogisticInfoActivity::class.java)
        assertTrue(edit.intent.getBooleanExtra("update", false))
        assertEquals("FH005", text(edit.window.decorView, R.id.delivery_no_edit))
        assertEquals("SF5005", text(edit.window.decorView, R.id.logistic_no_edit))
        edit.findViewById<EditText>(R.id.logistic_no_edit).setText("SF5099")
        // the carrier is picked from the company list
        tap(edit.findViewById(R.id.logistic_company_text))
        val companies = latestDialog().findViewById<android.support.v7.widget.RecyclerView>(R.id.recycler_view)
        backend.await { Screens.titles(companies, com.jaltero.procedure.R.id.item_title).size == 3 }
        Screens.tap(companies, com.jaltero.procedure.R.id.item_title, "圆通速递")
        assertEquals("圆通速递", text(edit.window.decorView, R.id.logistic_company_text))
        shadowOf(edit).clickMenuItem(com.jaltero.procedure.R.id.confirm)
        backend.await { edit.isFinishing }
        val sent = requests(backend, "/api/order/delivery/update").single().params
        assertEquals(listOf("7005", "905", "SF5099", "YTO"), listOf(sent["id"], sent["type"], sent["number"], sent["clerk"]))
        assertEquals("修改物流成功", lastToast())
        // the tab reloads with the new tracking number
        val loads = loads()
        returnResult(screen, edit)
        reloaded(loads)
        assertEquals("物流单号：SF5099", text(record(screen), R.id.item_logistic_no))
    }

    /** Opens 修改物流 on the delivery at index of the tab. */
    private fun editLogistics(screen: Activity, index: Int): Activity {
        tap(record(screen, index).findViewById(R.id.item_more_btn))
        tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.item_modify_logistic_layout))
        return openStarted(screen, LogisticInfoActivity::class.java)
    }

    @Test
    fun aCompanyTypedByNameIsShippedAndEditedInItsField() {
        // shipped with 其他快递: refused without its name or without a tracking number, then sent by its name
        val screen = shipLine(2.0)
        val ship = openStarted(screen, LogisticInfoActivity::class.java)
        backend.await { text(ship.window.decorView, R.id.delivery_no_edit).isNotEmpty() }
        tap(ship.findViewById(R.id.logistic_company_text))
        val companies = latestDialog().findViewById<android.support.v7.widget.RecyclerView>(R.id.recycler_view)
        backend.await { Screens.titles(companies, com.jaltero.procedure.R.id.item_title).size == 3 }
        Screens.tap(companies, com.jaltero.procedure.R.id.item_title, "其他快递")
        for ((number, name, refusal) in listOf(Triple("DB7001", "", "请输入物流公司名称"), Triple("", "德邦物流", "请输入物流单号"), Triple("DB7001", "德邦物流", "发货成功"))) {
            ship.findViewById<EditText>(R.id.logistic_no_edit).setText(number)
            ship.findViewById<EditText>(R.id.logistic_name_edit).setText(name)
            shadowOf(ship).clickMenuItem(com.jaltero.procedure.R.id.confirm)
            backend.await { lastToast() == refusal }
        }
        assertEquals(listOf("德邦物流"), requests(backend, "/api/inventory/out/v1").map { it.params["remark"] })
        var loads = loads()
        returnResult(screen, ship)
        reloaded(loads)
        assertEquals("物流公司：德邦物流", text(record(screen, 2), R.id.item_logistic_company))
        // 修改物流 shows it as 其他快递 with its name in the field, and a name typed there comes back in it
        for (name in listOf("德邦物流", "中通快运")) {
            val edit = editLogistics(screen, 2)
            assertEquals("其他快递", text(edit.window.decorView, R.id.logistic_company_text))
            assertTrue(edit.findViewById<View>(R.id.logistic_name_edit).isShown)
            assertEquals(name, text(edit.window.decorView, R.id.logistic_name_edit))
            edit.findViewById<EditText>(R.id.logistic_name_edit).setText("中通快运")
            shadowOf(edit).clickMenuItem(com.jaltero.procedure.R.id.confirm)
            backend.await { edit.isFinishing }
            loads = loads()
            returnResult(screen, edit)
            reloaded(loads)
        }
        assertEquals("中通快运", requests(backend, "/api/order/delivery/update").last().params["clerk"])
    }

    @Test
    fun deletesAVoidedDelivery() {
        val screen = deliveries(7005)
        val voided = screen.findViewById<LinearLayout>(R.id.container_expand_items).getChildAt(0)
        assertEquals("废弃原因：客户取消", text(voided, R.id.item_abandon_text))
        tap(voided.findViewById(R.id.item_delete_btn))
        val loads = loads()
        confirm()
        backend.await { lastToast() == "删除记录成功" }
        val sent = requests(backend, "/api/inventory/delete").single().params
        assertEquals("7005" to "906", sent["id"] to sent["warehouseId"])
        // the tab reloads without it
        reloaded(loads)
        assertEquals(emptyList<String>(), voided(screen))
    }

    @Test
    fun aVoidedDollarDeliveryTotalsInDollars() {
        seed(7005)["order"].asJsonObject.addProperty("currency", 2)
        SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig(multi_currency = 1))
        try {
            val voided = deliveries(7005).findViewById<LinearLayout>(R.id.container_expand_items).getChildAt(0)
            // its line and its total both in dollars
            assertEquals(listOf("$30.00", "总计：$30.00"), listOf(text(voided, R.id.item_delivery_money), text(voided, R.id.item_total_price)))
        } finally {
            SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig())
        }
    }

    @Test
    fun theChecksBeforeShipping() {
        // A line checked with nothing to ship is not shipped.
        val screen = shipLine(0.0)
        backend.await { lastToast() == "没有可发货出库的产品" }
        assertEquals(null, shadowOf(screen).nextStartedActivity)

        // An order whose deliveries are not enabled offers no 发货.
        assertFalse(deliveries(7002).findViewById<View>(R.id.btn_delivery).isShown)
    }
}

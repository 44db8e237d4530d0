/*
 * Drives the new-order screen end to end against the Backend rule's fake server. A customer is
 * picked by feeding a result to the picker the screen started, products are added the same way,
 * the date dialog sets the delivery date, and the order is committed from the menu. Tests read the
 * body sent to create or create-free, then open the order list or detail to check amounts derived
 * from what was sent. The customer goes in before products, so prices are looked up for that
 * customer. Multi-currency tests change system config and restore the default in finally.
 */
package com.jaltero.activity.order

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import com.jaltero.Screens.latestDialog
import com.jaltero.Screens.open
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.requests
import com.jaltero.Screens.returnResult
import com.jaltero.Screens.tap
import com.jaltero.Screens.text
import com.jaltero.bean.CartProduct
import com.jaltero.bean.ItemNameId
import com.jaltero.bean.MultiCurrency
import com.jaltero.bean.SystemConfig
import com.jaltero.modules.order.ModifyOrderActivity
import com.jaltero.modules.order.OrderActivity
import com.jaltero.modules.order.PayConditionActivity
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A new sales order as OrderActivity opens it: customer, a product priced for the customer
 * at the quantity picked, payment terms, the default approval flow, the delivery date; the date
 * is required. A line edited in its editor takes the new price and quantity; a product
 * scanned again adds to its line. The new order heads the list and opens; a free account's too
 * (sent to create-free), its customer taken from the server and locked.
 */
@RunWith(RobolectricTestRunner::class)
class NewOrderActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * Lazy, so the admin login happens on first use, after the backend rule is running. The
     * free-account test logs in its own host instead.
     */
    private val caller by lazy { Screens.login(backend) }

    /**
     * Answers the activity the screen last started with RESULT_OK and the given data, as a picker
     * would. The idle calls around the backend wait let the result handler, any request it fires
     * and the callbacks posted back to the main looper all run before the test reads the screen.
     */
    private fun pick(screen: Activity, data: Intent) {
        val started = shadowOf(screen).nextStartedActivity
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, data)
        idle()
        backend.await { true }
        idle()
    }

    @Test
    fun postsTheOrderTheUserChose() {
        val screen = withCustomer()
        assertEquals("华东贸易有限公司", text(screen.window.decorView, R.id.customer_name))

        addSheets(screen, "3")
        assertTrue(screen.findViewById<LinearLayout>(R.id.products_container).childCount > 0)
        // The price lookup carries customer 51, so it must come after the customer pick in
        // withCustomer.
        assertEquals("51", requests(backend, "/api/order/product-prices").last().params["customerId"])

        tap(screen.findViewById(R.id.item_pay_condition))
        // Peeking leaves the started intent in place, so pick() can still take it as the next
        // started activity.
        val terms = shadowOf(screen).peekNextStartedActivity()
        assertEquals(PayConditionActivity::class.java.name, terms.component!!.className)
        pick(screen, Intent().putExtra("id", 2L).putExtra("name", "款到发货"))

        // The delivery date is required.
        shadowOf(screen).clickMenuItem(R.id.commit)
        idle()
        assertEquals("请选择交货日期", lastToast())
        // When the date check fails, no create request goes out at all.
        assertTrue(requests(backend, "/api/order/create").isEmpty())

        tap(screen.findViewById(R.id.item_deadline))
        (latestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        shadowOf(screen).clickMenuItem(R.id.commit)
        backend.await { screen.isFinishing }

        val sent = Screens.body(backend, "/api/order/create")
        assertEquals(51L, sent["customerId"].asLong)
        assertEquals(2L, sent["payConditionId"].asLong)
        // Approval process 1 is the default flow, loaded when the screen opened; withCustomer
        // waits for that load.
        assertEquals(1L, sent["approvalProcessId"].asLong)
        val line = sent["products"].asJsonArray.single().asJsonObject
        assertEquals("I-100", line["itemId"].asString)
        // The 12.5 price and 13 tax rate are the customer's server prices. They replace the 10 and
        // 0 that addSheets passed in the picked product.
        assertEquals(12.5, line["price"].asDouble, 0.0)
        assertEquals(3.0, line["quantity"].asDouble, 0.0)
        assertEquals(13.0, line["taxRate"].asDouble, 0.0)
        assertEquals("订单提交成功", lastToast())

        // the list the user goes back to heads with the new order, numbered, and its detail opens
        val list = open(caller, OrderActivity.newIntent(caller), OrderActivity::class.java)
        val orders = list.findViewById<RecyclerView>(R.id.recycler_view)
        backend.await { Screens.rows(orders).any { it.findViewById<TextView>(R.id.item_text) != null } }
        val row = Screens.rows(orders).first { it.findViewById<TextView>(R.id.item_text) != null }
        // The order number is XS, today's date and a three-digit sequence, 001 for the first order
        // of the day.
        assertEquals("XS" + SimpleDateFormat("yyyyMMdd").format(Date()) + "001", text(row, R.id.item_text))
        tap(row)
        val detail = openStarted(list, SupplierOrderDetailActivity::class.java)
        backend.await { text(detail.window.decorView, R.id.customer_name) == "华东贸易有限公司" }
        // owner, default address, the line's no-tax unit price (12.50 at 13%) and the unpaid price of 3 x 12.50 come from what was sent
        val root = detail.window.decorView
        // 11.061947 is 12.50 / 1.13 to six decimals, the no-tax unit price. 37.50 is 3 x 12.50
        // with nothing paid yet.
        assertEquals(listOf("管理员", "文三路100号", "王芳  13700000001", "￥11.061947", "￥37.50"),
                listOf(R.id.contact, R.id.receive, R.id.receive_contact, R.id.item_currency2, R.id.unpaid_price).map { text(root, it) })
    }

    @Test
    fun aFreeAccountsOrderShowsItsOwnerAddressAndPrice() {
        // This test logs in the free account rather than the shared admin caller.
        val host = Screens.login(backend, "free", "654321")
        // a free account gets its first customer, and the pick is locked
        val screen = open(host, Intent(host, NewOrderActivity::class.java), NewOrderActivity::class.java)
        backend.await { text(screen.window.decorView, R.id.customer_name) == "华东贸易有限公司" }
        assertFalse(screen.findViewById<View>(R.id.select_customer).isEnabled)
        // nor is it offered a special price
        assertFalse(screen.findViewById<View>(R.id.special_price_switch).isShown || screen.findViewById<View>(R.id.special_price_edit).isShown)
        addSheets(screen, "2")
        tap(screen.findViewById(R.id.item_deadline))
        (latestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // the free tenant numbers its orders itself
        tap(screen.findViewById(R.id.item_custom_number))
        // The custom-number picker answers under "text", and the list is later searched for that
        // number.
        pick(screen, Intent().putExtra("text", "XS-F-01"))
        shadowOf(screen).clickMenuItem(R.id.commit)
        backend.await { screen.isFinishing }
        // A free account's order goes to create-free instead of create.
        assertTrue(requests(backend, "/api/order/create-free").isNotEmpty())

        // the free account's order has the default address and 2 x 12.50 unpaid, and its owner where this account sees it (修改)
        val list = open(host, OrderActivity.newIntent(host), OrderActivity::class.java)
        val orders = list.findViewById<RecyclerView>(R.id.recycler_view)
        // A lambda, so each await retry searches the list again as it refreshes.
        val mine = { Screens.rows(orders).firstOrNull { it.findViewById<TextView>(R.id.item_text)?.text?.toString() == "XS-F-01" } }
        backend.await { mine() != null }
        tap(mine()!!)
        val detail = openStarted(list, SupplierOrderDetailActivity::class.java)
        val root = detail.window.decorView
        backend.await { text(root, R.id.customer_name) == "华东贸易有限公司" }
        // 25.00 is 2 x 12.50, the quantity picked for this order.
        assertEquals(listOf("文三路100号", "王芳  13700000001", "￥25.00"),
                listOf(R.id.receive, R.id.receive_contact, R.id.unpaid_price).map { text(root, it) })
        tap(detail.findViewById(R.id.modify_order_btn))
        // The owner is checked on the modify screen, where this account sees it.
        assertEquals("试用员工", text(openStarted(detail, ModifyOrderActivity::class.java).window.decorView, R.id.contact))
    }

    @Test
    fun aSpecialPriceOrderGivesItsLineTheSpecialPrice() {
        val screen = withCustomer()
        addSheets(screen, "3")
        // 3 x 12.50 at the special price of 30, whose field shows only once 特价 is on
        assertFalse(screen.findViewById<View>(R.id.special_price_edit).isShown)
        screen.findViewById<Switch>(R.id.special_price_switch).isChecked = true
        assertTrue(screen.findViewById<View>(R.id.special_price_edit).isShown)
        screen.findViewById<EditText>(R.id.special_price_edit).setText("30")
        tap(screen.findViewById(R.id.item_deadline))
        (latestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        shadowOf(screen).clickMenuItem(R.id.commit)
        backend.await { screen.isFinishing }
        // The special price is sent as the string typed in its field.
        assertEquals("30", Screens.body(backend, "/api/order/create")["specialPrice"].asString)

        // The newest order is the last entry in the server's collection. 10.000000 is the special
        // 30 spread over 3 units, and both the line total and the amount owed become 30.00 instead
        // of 37.50.
        val detail = Screens.orderDetail(backend, caller, backend.server.collection("orderDetails").last().asJsonObject["id"].asLong)
        // the line's special unit price and total, and the price owed
        assertEquals(listOf("￥10.000000", "￥30.00", "￥30.00"), listOf(R.id.item_currency1, R.id.item_total_tax_price, R.id.unpaid_price)
                .map { text(detail.window.decorView, it) })
    }

    @Test
    fun aSpecialPriceLeftEmptyIsRefused() {
        val screen = withCustomer()
        addSheets(screen, "3")
        screen.findViewById<Switch>(R.id.special_price_switch).isChecked = true
        tap(screen.findViewById(R.id.item_deadline))
        (latestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        shadowOf(screen).clickMenuItem(R.id.commit)
        // With the special-price field left empty, the request is still sent, with an empty
        // specialPrice. The refusal shows only as the toast and the screen staying open.
        backend.await { requests(backend, "/api/order/create").isNotEmpty() }
        assertEquals("", Screens.body(backend, "/api/order/create")["specialPrice"].asString)
        assertEquals("请输入特价价格", lastToast())
        assertFalse(screen.isFinishing)

        // the order list the user goes back to has no new order
        val list = open(caller, OrderActivity.newIntent(caller), OrderActivity::class.java)
        val orders = list.findViewById<RecyclerView>(R.id.recycler_view)
        backend.await { Screens.rows(orders).any { it.findViewById<TextView>(R.id.item_text) != null } }
        val today = "XS" + SimpleDateFormat("yyyyMMdd").format(Date())
        // No order in the list carries today's XS prefix, so nothing was created.
        assertFalse(Screens.rows(orders).any { it.findViewById<TextView>(R.id.item_text)?.text.toString().startsWith(today) })
    }

    @Test
    fun aCustomerWithoutAddressSendsNone() {
        // 华东贸易 has a default address, 鑫源五金 none
        val screen = withCustomer()
        tap(screen.findViewById(R.id.select_customer))
        // Replaces customer 51 from withCustomer with 53, which has no default address.
        pick(screen, Intent().putExtra("customerId", 53L).putExtra("customerName", "鑫源五金")
                .putExtra("currency", 1).putExtra("payCondition", ItemNameId(1, "月结30天")))
        addSheets(screen, "3")
        commit(screen)
        val sent = Screens.body(backend, "/api/order/create")
        assertEquals(53L, sent["customerId"].asLong)
        // A missing customerAddressId and a JSON null one both pass.
        assertEquals(null, sent["customerAddressId"]?.takeUnless { it.isJsonNull })
    }

    /** Picks the delivery date and sends the order. */
    private fun commit(screen: Activity) {
        tap(screen.findViewById(R.id.item_deadline))
        (latestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        shadowOf(screen).clickMenuItem(R.id.commit)
        // The screen finishing marks a successful create, as the first test shows.
        backend.await { screen.isFinishing }
    }

    /**
     * Assumes the server appends each new order at the end of its collection.
     */
    private fun newest() = backend.server.collection("orderDetails").last().asJsonObject["id"].asLong

    @Test
    fun aDollarOrderShowsItsLinesInTheBaseCurrency() {
        // the customer's price of I-100 in 美元 (7.1 to the yuan)
        backend.server.collection("productPrices").add(JsonParser().parse(
                """{"id": 2, "customerId": 51, "currency": 2, "rootItemId": "I-100", "quantity": 2, "taxRate": 13, "priceMap": {"2": 2.5}}"""))
        // Multi-currency is on for this test only. The finally block restores the default config
        // so later tests do not inherit it.
        SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig(multi_currency = 1))
        try {
            val screen = withCustomer(currency = 2)
            // The rate field fills with the currency's 7.1 once loaded, and the test then
            // overrides it with 7.2 before adding products.
            backend.await { text(screen.window.decorView, R.id.rate_edit) == "7.1" }
            screen.findViewById<EditText>(R.id.rate_edit).setText("7.2")
            addSheets(screen, "3")
            commit(screen)
            assertEquals("7.2", Screens.body(backend, "/api/order/create")["exchangeRate"].asString)
            val root = Screens.orderDetail(backend, caller, newest()).window.decorView
            // 18.00 = 2.50 x 7.2 per unit; 54.00 = 3 x 18.00; 47.79 = 54.00 / 1.13 rounded to two
            // decimals. The price to ship equals the full 54.00.
            backend.settle()
            // 3 x 2.50 at 7.2 (13% tax): the line's unit price, total and no-tax total, and the order's price to ship
            assertEquals(listOf("￥18.00", "￥54.00", "￥47.79", "￥54.00"), listOf(R.id.local_currency1, R.id.local_rate_price,
                    R.id.local_no_rate_price, R.id.local_delivery_price).map { text(root, it) })
        } finally {
            SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig())
        }
    }

    @Test
    fun aForeignCurrencyPickedTurnsTheInvoiceOff() {
        backend.server.collection("productPrices").add(JsonParser().parse(
                """{"id": 2, "customerId": 51, "currency": 2, "rootItemId": "I-100", "quantity": 2, "taxRate": 13, "priceMap": {"2": 2.5}}"""))
        SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig(multi_currency = 1, need_invoice = true))
        try {
            val screen = withCustomer()
            val invoice = screen.findViewById<Switch>(R.id.invoice_switch)
            // need_invoice makes the invoice switch start on.
            assertTrue(invoice.isChecked)
            tap(screen.findViewById(R.id.item_currency_type))
            pick(screen, Intent().putExtra("multiCurrency", MultiCurrency(2, "美元", "USD", "$", BigDecimal("7.1"))))
            // Picking a foreign currency turns invoicing off, and the sent order then carries
            // invoiceType 0.
            assertFalse(invoice.isChecked)
            addSheets(screen, "3")
            commit(screen)
            assertEquals(0, Screens.body(backend, "/api/order/create")["invoiceType"].asInt)
        } finally {
            SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig())
        }
    }

    @Test
    fun aNewOrdersTabsLoadAndItShipsInPart() {
        backend.server.collection("materialItems").add(JsonParser().parse(
                """{"itemId": "I-100", "rootItemId": "I-100", "name": "不锈钢板", "code": "P-100", "typeId": 1, "unit": "张", "attributes": {}}"""))
        // a delivery record of another order (4 applied) under the id next to the largest order's
        val next = backend.server.collection("orderDetails").maxOf { it.asJsonObject["id"].asLong } + 1
        // Copies the first delivery record under the id one above the largest order id.
        backend.server.collection("deliveryRecords").run { add(this[0].asJsonObject.deepCopy().apply { addProperty("id", next) }) }
        val screen = withCustomer()
        addSheets(screen, "3")
        commit(screen)
        val detail = Screens.orderDetail(backend, caller, newest())
        val root = detail.window.decorView
        backend.settle()
        // 发货记录: the customer and the line to ship, none applied yet; 收款记录: 3 x 12.50 to receive
        assertEquals("华东贸易有限公司", text(root, R.id.text_company))
        val pending = Screens.texts(root.findViewById(R.id.container_pending_delivery))
        // Asserting on all visible texts of the pending block tolerates the exact layout of each
        // line; the message prints them on failure.
        assertTrue(pending.toString(), pending.any { it.startsWith("不锈钢板") } && pending.any { it.startsWith("已申请：0") })
        // 37.50 = 3 x 12.50, the amount to receive.
        assertEquals("￥37.50", text(root, R.id.delivery_money))

        // 2 of the 3 shipped from the tab: it reloads with 2 applied and offers the 1 left
        root.findViewById<NumberLayout>(R.id.num_layout).setNumber(2.0)
        tap(root.findViewById(R.id.btn_delivery))
        // Counts delivery-record loads before shipping, so the wait below can see the reload the
        // shipment triggers.
        val loads = requests(backend, "/api/order/delivery-record").size
        returnResult(detail, Screens.ship(backend, detail, "SF1", "顺丰速运"))
        backend.await { requests(backend, "/api/order/delivery-record").size > loads }
        idle()
        assertTrue(Screens.texts(root.findViewById(R.id.container_pending_delivery)).any { it.startsWith("已申请：2") })
        // Of 3 ordered, 2 are now applied, so the number offered drops to the 1 left.
        assertEquals(1.0, root.findViewById<NumberLayout>(R.id.num_layout).number, 0.0)
    }

    /** Adds the stainless sheet I-100 at [number] through the product picker and waits for its price. */
    private fun addSheets(screen: Activity, number: String) {
        tap(screen.findViewById(R.id.add_product_btn))
        pick(screen, Intent().putParcelableArrayListExtra("products", arrayListOf(CartProduct(item_id = "I-100",
                rootItemId = "I-100", name = "不锈钢板", code = "P-100", attributes = linkedMapOf(), comment = "",
                price = BigDecimal("10"), tax_rate = BigDecimal("0"), discount = BigDecimal("-1"), number = BigDecimal(number)))))
        backend.await { requests(backend, "/api/order/product-prices").isNotEmpty() }
        // the prices come back to the main looper after the request is logged
        val until = System.currentTimeMillis() + 500
        // Waits a fixed half second of wall clock, polled through await, because no request marks
        // when the prices reach the screen.
        backend.await { System.currentTimeMillis() > until }
    }

    private fun withCustomer(currency: Int = 1): NewOrderActivity {
        val screen = open(caller, Intent(caller, NewOrderActivity::class.java), NewOrderActivity::class.java)
        // Waits for the approval flows so the default flow is set before anything is committed.
        backend.await { requests(backend, "/api/order/approval-processes").isNotEmpty() }
        idle()
        tap(screen.findViewById(R.id.select_customer))
        // The currency extra decides the order's currency; the dollar test passes 2.
        pick(screen, Intent().putExtra("customerId", 51L).putExtra("customerName", "华东贸易有限公司")
                .putExtra("currency", currency).putExtra("payCondition", ItemNameId(1, "月结30天")))
        return screen
    }

    private fun lines(screen: Activity) = screen.findViewById<LinearLayout>(R.id.products_container)

    @Test
    fun anEditedLineTakesItsNewPriceAndNumber() {
        val screen = withCustomer()
        tap(screen.findViewById(R.id.add_product_btn))
        fun sheet(id: String) = CartProduct(item_id = id, rootItemId = id, name = "不锈钢板", code = "P-100", attributes = linkedMapOf(),
                price = BigDecimal("10"), tax_rate = BigDecimal("13"), discount = BigDecimal("-1"), number = BigDecimal("2"))
        // Two lines, I-200 first and I-100 second.
        pick(screen, Intent().putParcelableArrayListExtra("products", arrayListOf(sheet("I-200"), sheet("I-100"))))

        // the second line, under the first and its divider
        tap(lines(screen).getChildAt(2).findViewById(R.id.order_modify))
        // The line editor for the edited line is the activity the tap just started.
        val edit = openStarted(screen, EditOrderProductActivity::class.java)
        backend.settle()
        edit.findViewById<EditText>(R.id.tax_price_edit).setText("11")
        // The new quantity is set through the number widget, not a plain text field.
        edit.findViewById<NumberLayout>(R.id.number_layout).setNumber(3.0)
        shadowOf(edit).clickMenuItem(com.jaltero.procedure.R.id.confirm)
        // Hands the editor's result back to the order screen, which rewrites that line.
        returnResult(screen, edit)

        val line = lines(screen).getChildAt(2)
        assertEquals(3.0, line.findViewById<NumberLayout>(R.id.number_layout).number, 0.0)
        // 33.00 = 11 x 3, the edited tax-inclusive price times the new quantity.
        assertEquals("￥33.00", text(line, R.id.item_total_rate_price))
    }

    @Test
    fun aProductScannedAgainAddsToItsLine() {
        val screen = withCustomer()
        // The two scans of the same product carry 2 and 3, which must merge into one line of 5.
        for (code in listOf("LS-M8|2", "LS-M8|3")) {
            tap(screen.findViewById(R.id.scan_add_product_btn))
            val scan = openStarted(screen, ScanAddProductActivity::class.java)
            assertTrue(scan.handleDecode(code, "QR_CODE"))
            // Waits for the scan screen to resolve the code to a single row before confirming.
            backend.await { Screens.rows(Screens.firstList(scan.window.decorView)!!).size == 1 }
            shadowOf(scan).clickMenuItem(R.id.menu1)
            returnResult(screen, scan)
            backend.settle()
        }
        // Only children with an edit button are product lines; the dividers between them are
        // filtered out.
        val rows = lines(screen).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }.filter { it.findViewById<View>(R.id.order_modify) != null }
        assertEquals(listOf(5.0), rows.map { it.findViewById<NumberLayout>(R.id.number_layout).number })
    }
}

/*
 * Checks the supplier order detail for order 7001 and the modify screen it opens, against records
 * the Backend rule serves; some tests edit those records before opening. Modify tests tap the
 * modify button and take the started ModifyOrderActivity. They change lines, charges or the
 * special price, commit, and read the JSON of the modify request. Returning modify's result to the
 * detail makes it load the order again, and the price, payments and delivery views are read after
 * that. Waits on request counts keep these steps in order, since the reload and the delivery
 * records arrive later.
 */
package com.jaltero.activity.order

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonArray
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.latestDialog
import com.jaltero.Screens.open
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.requests
import com.jaltero.Screens.tap
import com.jaltero.Screens.text
import com.jaltero.bean.CartProduct
import com.jaltero.bean.SystemConfig
import com.jaltero.modules.order.ModifyOrderActivity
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
import java.math.BigDecimal

/**
 * The order detail as the list row and push open it (title, orderId), its share
 * link, the modify screen it opens, the payments tab.
 */
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
@RunWith(RobolectricTestRunner::class)
class SupplierOrderDetailTest {
    @get:Rule
    val backend = Backend()

    /**
     * Logs in once, on first use, and is shared by every detail opened in the test, including the
     * one reopened in the modify test.
     */
    private val caller by lazy { Screens.login(backend) }

    private fun detail() = Screens.orderDetail(backend, caller, 7001L)

    @Test
    fun showsTheOrderAndSharesItsLink() {
        val screen = detail()
        // The detail is loaded with the order id as a request parameter, and its pager builds four
        // pages.
        assertEquals("7001", requests(backend, "/api/order/detail").single().params["id"])
        assertEquals(4, screen.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)

        // The share id comes with the detail.
        shadowOf(screen).clickMenuItem(R.id.share)
        idle()
        val dialog = latestDialog()
        tap(dialog.findViewById(R.id.item_linked))
        val clip = (screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied link ends with the share id S7001 from the detail reply, not with the order
        // id itself.
        assertEquals("http://share.example/index/share/#/orderMobile/S7001", clip.getItemAt(0).text.toString())
    }

    @Test
    fun modifyKeepsTheLinesAndAddsTheNewOnes() {
        val screen = detail()
        tap(screen.findViewById(R.id.modify_order_btn))
        val modify = openStarted(screen, ModifyOrderActivity::class.java)
        assertEquals("华东贸易有限公司", text(modify.window.decorView, R.id.customer_name))
        assertEquals("月结30天", text(modify.window.decorView, R.id.pay_condition_text))

        // A product picked while modifying stays in the order.
        tap(modify.findViewById(R.id.add_product))
        val picker = shadowOf(modify).nextStartedActivity
        // The product picker is started with the order's customer id, 51.
        assertEquals(51L, picker.getLongExtra("customerId", 0))
        val added = CartProduct(item_id = "I-200", rootItemId = "I-200", name = "铝板", code = "P-200",
                price = BigDecimal("8"), tax_rate = BigDecimal("13"), number = BigDecimal("3"))
        shadowOf(modify).receiveResult(picker, android.app.Activity.RESULT_OK,
                Intent().putParcelableArrayListExtra("products", arrayListOf(added)))
        idle()
        // Three children: the kept line, the added one and the freight row, which the charges test
        // closes from this same container.
        assertEquals(3, modify.findViewById<LinearLayout>(R.id.products_container).childCount)

        shadowOf(modify).clickMenuItem(R.id.commit)
        backend.await { modify.isFinishing }
        val sent = Screens.body(backend, "/api/order/modify")
        assertEquals(7001L, sent["id"].asLong)
        // Lines are sent in screen order, kept line first, and the pay condition keeps its loaded
        // id 1.
        assertEquals(listOf("I-100", "I-200"), sent["products"].asJsonArray.map { it.asJsonObject["itemId"].asString })
        assertEquals(1L, sent["payConditionId"].asLong)

        // the detail reloads with both lines priced: 12.5 x 10 + 8 x 3 and the freight
        val loads = requests(backend, "/api/order/delivery-record").size
        Screens.returnResult(screen, modify)
        backend.await { requests(backend, "/api/order/detail").size == 2 && requests(backend, "/api/order/delivery-record").size > loads }
        // The screen's texts serve as the failure message, showing what was there instead; 169 =
        // 125 + 24 + the freight of 20.
        assertTrue(Screens.texts(screen.window.decorView).toString(), Screens.texts(screen.window.decorView).contains("￥169.00"))
        // and ships and owes on that new price (100 paid)
        assertEquals("￥169.00", text(screen.window.decorView, R.id.delivery_price))
        // 169 − 100 paid = 69.
        assertEquals("￥69.00", text(screen.window.decorView, R.id.unpaid_price))
        // each line with its no-tax unit price (at 13%)
        assertEquals(listOf("￥11.061947", "￥7.079646"), lineTexts(screen, R.id.item_currency2))
        // one under the other: the second line's 金额 row opens its no-tax total, and the freight shows under them
        val lines = Screens.views(screen.findViewById(R.id.product_container))
        // Index 1 picks the second line's views, since the filter keeps them in the order the
        // lines are laid out.
        tap(lines.filter { it.id == R.id.item_total_rate_price }[1])
        assertTrue(lines.filter { it.id == R.id.total_no_rate_layout }[1].isShown)
        Screens.checkFindable(lines.first { it is android.widget.TextView && it.text.toString() == "运费" })
        // the delivery tab has the new line to ship, and the payments tab of the reopened order the new price
        assertTrue(Screens.texts(screen.findViewById(R.id.container_pending_delivery)).contains("铝板【P-200】"))
        // both lines shipped from it, each at its own line's price: the kept line's 6 left and the added line's 3
        Screens.views(screen.window.decorView).filter { it.id == R.id.check_box }.forEach { (it as android.widget.CheckBox).isChecked = true }
        idle()
        tap(screen.findViewById(R.id.btn_delivery))
        val shipLoads = requests(backend, "/api/order/delivery-record").size
        // Screens.ship fills the logistics screen for two lines, and its result is fed back so the
        // detail reloads its delivery records.
        Screens.returnResult(screen, Screens.ship(backend, screen, "SF7001", "顺丰速运", lines = 2))
        backend.await { requests(backend, "/api/order/delivery-record").size > shipLoads }
        idle()
        // The newest record is the last child of the delivery container.
        val shipped = screen.findViewById<LinearLayout>(R.id.container_delivery).let { it.getChildAt(it.childCount - 1) }
        // 6 × 12.5 = 75 and 3 × 8 = 24, which sum to 99 for the record.
        assertEquals(listOf("￥75.00", "￥24.00", "￥99.00"), Screens.views(shipped).filter { it.id == R.id.item_delivery_money }
                .map { (it as android.widget.TextView).text.toString() } + text(shipped, R.id.item_total_price))
        assertTrue(Screens.texts(screen.findViewById(R.id.container_pending_delivery)).any { it.startsWith("已申请：3") })
        // Opened a second time with the same caller; its payments tab must show the modified 169.
        val reopened = detail()
        backend.settle()
        assertEquals("￥169.00", text(reopened.window.decorView, R.id.delivery_money))
    }

    @Test
    fun aModifiedSpecialPriceReachesTheLines() {
        // three lines of 12.5 x 10 and the freight, at the special price of 250
        backend.server.collection("orderDetails")[0].asJsonObject.run {
            // These changes go into the first stored order before the detail opens, so both the
            // detail and the modify screen load them.
            addProperty("hasSpecialPrice", 1)
            addProperty("specialPrice", 250)
            val products = getAsJsonArray("products")
            // Each new line is a deep copy of the first, so setting its id and item ids leaves the
            // first line unchanged; n takes 2 and 3, giving I-200 and I-300.
            for (n in 2..3) products.add(products[0].asJsonObject.deepCopy().apply {
                addProperty("id", n)
                addProperty("itemId", "I-${n}00")
                addProperty("rootItemId", "I-${n}00")
            })
            for (line in products) line.asJsonObject.run {
                // These per-line special figures belong to the old 250; after the modify, the
                // asserts expect figures worked from 260.
                addProperty("specialPrice", 8.333333)
                addProperty("noTaxSpecialPrice", 7.374631)
                addProperty("totalSpecialTaxPrice", 83.33)
                addProperty("totalSpecialNoTaxPrice", 73.75)
            }
        }
        val screen = detail()
        tap(screen.findViewById(R.id.modify_order_btn))
        val modify = openStarted(screen, ModifyOrderActivity::class.java)
        modify.findViewById<EditText>(R.id.special_price_edit).setText("260")
        shadowOf(modify).clickMenuItem(R.id.commit)
        backend.await { modify.isFinishing }
        // Compared with zero tolerance, so the sent value must be exactly 260.
        assertEquals(260.0, Screens.body(backend, "/api/order/modify")["specialPrice"].asDouble, 0.0)

        Screens.returnResult(screen, modify)
        // The second detail request marks the reload that modify's result triggers.
        backend.await { requests(backend, "/api/order/detail").size == 2 }
        // The line share 86.67 over a quantity of 10 gives 8.667, 86.67 / 1.13 = 76.70, and 260 −
        // 100 paid = 160. Splitting 260 three ways gives 86.67 and 86.67, and 260 − 173.34 = 86.66
        // for the last.
        backend.settle()
        // the first line's special unit price and no-tax total (at 13%), the order's price and the price owed (100 paid)
        assertEquals(listOf("￥8.667000", "￥76.70", "￥260.00", "￥160.00"), listOf(R.id.item_currency1, R.id.total_no_rate_price,
                R.id.should_pay_price, R.id.unpaid_price).map { text(screen.window.decorView, it) })
        // the lines' shares of 260 in cents, the last taking what is left
        assertEquals(listOf("￥86.67", "￥86.67", "￥86.66"), lineTexts(screen, R.id.item_total_tax_price))
    }

    @Test
    fun aClearedSpecialPriceIsSentAsZero() {
        // an order without charges
        backend.server.collection("orderDetails")[0].asJsonObject.add("extraPrice", JsonArray())
        val screen = detail()
        tap(screen.findViewById(R.id.modify_order_btn))
        val modify = openStarted(screen, ModifyOrderActivity::class.java)
        // The special price is switched on and its field then emptied, so the commit sends an
        // empty field.
        modify.findViewById<android.widget.Switch>(R.id.special_price_switch).isChecked = true
        modify.findViewById<EditText>(R.id.special_price_edit).setText("")
        shadowOf(modify).clickMenuItem(R.id.commit)
        // Only the sent body is checked, so the wait is for the request alone.
        backend.await { requests(backend, "/api/order/modify").isNotEmpty() }
        // The emptied field goes out as 0.0, not as a missing property, which asDouble would fail
        // on.
        assertEquals(0.0, Screens.body(backend, "/api/order/modify")["specialPrice"].asDouble, 0.0)
    }

    /** The texts of the view [id] in each line of the detail's products. */
    private fun lineTexts(screen: SupplierOrderDetailActivity, id: Int) = Screens.views(screen.findViewById(R.id.product_container))
            .filter { it.id == id }.map { (it as android.widget.TextView).text.toString() }

    @Test
    fun modifyShowsTheTotalAndFollowsTheQuantity() {
        // an order not confirmed yet, whose line quantities can still be changed
        backend.server.collection("orderDetails")[0].asJsonObject.addProperty("orderStatus", 0)
        val screen = detail()
        tap(screen.findViewById(R.id.modify_order_btn))
        val modify = openStarted(screen, ModifyOrderActivity::class.java)
        // 12.5 x 10 and the freight
        assertEquals("￥145.00", text(modify.window.decorView, R.id.should_pay))
        // Child 2 of the number view raises the quantity by one: 11 × 12.5 + 20 = 157.50.
        tap(modify.findViewById<LinearLayout>(R.id.numberView).getChildAt(2))
        backend.settle()
        assertEquals("￥157.50", text(modify.window.decorView, R.id.should_pay))
    }

    @Test
    fun modifyTotalFollowsTheChargesAndThePaymentsTabReloads() {
        val screen = detail()
        tap(screen.findViewById(R.id.modify_order_btn))
        val modify = openStarted(screen, ModifyOrderActivity::class.java)
        // 12.5 x 10 and the freight 20, not struck through
        val total = modify.findViewById<TextView>(R.id.should_pay)
        assertEquals("￥145.00", total.text.toString())
        // Masking with the strike-through flag gives 0 when the total is drawn plain.
        assertEquals(0, total.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
        // the loaded freight closed, a new one of 10 added
        tap(Screens.views(modify.findViewById(R.id.products_container)).first { it.id == R.id.close })
        assertEquals("￥125.00", total.text.toString())
        tap(modify.findViewById(R.id.add_extra_price))
        modify.findViewById<EditText>(R.id.name_edit).setText("运费")
        modify.findViewById<EditText>(R.id.price_edit).setText("10")
        // 125 + 10 = 135, updated as the price is typed, before any commit.
        assertEquals("￥135.00", total.text.toString())
        shadowOf(modify).clickMenuItem(R.id.commit)
        backend.await { modify.isFinishing }
        // Only the new charge of 10 is sent; the closed freight is left out.
        assertEquals(listOf(10.0), Screens.body(backend, "/api/order/modify")["extraPrice"].asJsonArray.map { it.asJsonObject["price"].asDouble })

        // 收款记录 reloads with the detail: 135 to receive, 100 paid, 35 left
        Screens.returnResult(screen, modify)
        backend.await { requests(backend, "/api/order/detail").size == 2 }
        backend.settle()
        // The three amounts share a header, found as the parent of the paid amount.
        val header = screen.findViewById<View>(R.id.paid_money).parent as View
        assertEquals(listOf("￥135.00", "￥100.00", "￥35.00"), listOf(R.id.delivery_money, R.id.paid_money, R.id.unpaid_money)
                .map { text(header, it) })
    }

    @Test
    fun aNoTaxOrdersTotalOpensNothing() {
        // 垫片 100 x 0.50 at 0 %, no charges
        backend.server.collection("orderDetails")[0].asJsonObject.run {
            add("extraPrice", JsonArray())
            // realPrice and the line totals are set to match 100 × 0.5 = 50, so the detail's
            // figures agree.
            addProperty("realPrice", 50)
            getAsJsonArray("products")[0].asJsonObject.run {
                addProperty("name", "垫片")
                addProperty("quantity", 100)
                addProperty("price", 0.5)
                addProperty("taxRate", 0)
                addProperty("totalTaxPrice", 50)
                addProperty("totalNoTaxPrice", 50)
            }
        }
        val root = detail().window.decorView
        backend.settle()
        tap(root.findViewById(R.id.total_price_layout))
        // With a 0% rate, the tap on the total leaves the no-tax layout hidden.
        assertFalse(root.findViewById<View>(R.id.total_no_tax_layout).isShown)
    }

    @Test
    fun modifyNamesTheOrdersCurrency() {
        val screen = detail()
        // Turns multi-currency on in the stored config before modify opens, so the modify screen
        // shows the currency field.
        SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig(multi_currency = 1))
        try {
            tap(screen.findViewById(R.id.modify_order_btn))
            val modify = openStarted(screen, ModifyOrderActivity::class.java)
            backend.await { text(modify.window.decorView, R.id.currency_type) == "人民币" }
        } finally {
            // Restored in finally, so later tests see the default config even if the wait fails.
            SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig())
        }
    }

    @Test
    fun deliveryTabShipsTheCheckedLineAndPaymentsTabLoads() {
        val screen = detail()
        // Settles so the delivery and payments tabs have loaded before any view is read.
        backend.settle()
        val root = screen.window.decorView
        // The customer, the record shipped, the line still to ship.
        assertEquals("华东贸易有限公司", text(root, R.id.text_company))
        assertEquals("FH001", text(root.findViewById(R.id.container_delivery), R.id.item_number_text))

        // The checked line goes to the logistics screen with what is left to ship.
        root.findViewById<android.widget.CheckBox>(R.id.check_box).isChecked = true
        idle()
        tap(root.findViewById(R.id.btn_delivery))
        val started = shadowOf(screen).nextStartedActivity
        // Tapping delivery starts the logistics screen and hands it the checked lines, rather than
        // sending a request.
        assertEquals(LogisticInfoActivity::class.java.name, started.component!!.className)
        val lines = started.getParcelableArrayListExtra<OrderProductItem>("inventoryProduct")
        assertEquals(listOf("I-100"), lines.map { it.itemId })
        // compareTo checks the amount left to ship, 6, whatever its scale, which equals would not.
        assertEquals(0, BigDecimal("6").compareTo(lines[0].quantity))

        // The payments of the order.
        val money = requests(backend, "/api/order/receive-money").last().params
        assertEquals("7001", money["id"])
        assertEquals("1", money["type"])
    }
}

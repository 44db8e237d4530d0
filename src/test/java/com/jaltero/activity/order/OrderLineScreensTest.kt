/*
 * Checks two screens used while building a new order, each opened from a logged-in caller and read
 * back through Screens.result. The line editor takes a CartProduct extra and returns the edited
 * one as its result. The scan screen looks each new code up on the server and sums repeated codes
 * into one line.
 */
package com.jaltero.activity.order

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import com.jaltero.Screens.open
import com.jaltero.Screens.requests
import com.jaltero.Screens.rows
import com.jaltero.bean.CartProduct
import com.jaltero.newcorepro.R
import com.jaltero.widgets.NumberLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/** The line screens of a new order: editing one line, adding products by scanning. */
@RunWith(RobolectricTestRunner::class)
class OrderLineScreensTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun editsTheLinesPriceRateDiscountAndNumber() {
        val caller = Screens.login(backend)
        val line = CartProduct(item_id = "I-100", rootItemId = "I-100", name = "不锈钢板", code = "P-100", unit = "张",
                price = BigDecimal("12.5"), tax_rate = BigDecimal("13"), number = BigDecimal("10"), discount = BigDecimal("-1"))
        // The line travels as a parcelable extra under "product", and the edited one comes back
        // under the same key.
        val intent = Intent(caller, EditOrderProductActivity::class.java).putExtra("product", line).putExtra("mSelectCustomerId", 51L)
        val screen = open(caller, intent, EditOrderProductActivity::class.java)
        val number = screen.findViewById<NumberLayout>(R.id.number_layout)
        // Waits until the number layout shows the line's 10, the sign that the screen has filled
        // its fields from the extra.
        backend.await { number.number == 10.0 }
        idle()
        assertEquals("12.5", screen.findViewById<EditText>(R.id.tax_price_edit).text.toString())

        // A rate over 100 is refused.
        screen.findViewById<EditText>(R.id.rate_edit).setText("120")
        // Setting 120 raises the toast and clears the rate field, so it holds nothing rather than
        // 100 or the old 13.
        assertEquals("税率不能大于100", lastToast())
        assertEquals("", screen.findViewById<EditText>(R.id.rate_edit).text.toString())

        screen.findViewById<EditText>(R.id.tax_price_edit).setText("11.3")
        screen.findViewById<EditText>(R.id.rate_edit).setText("9")
        screen.findViewById<EditText>(R.id.discount_edit).setText("95")
        number.setNumber(12.0)
        shadowOf(screen).clickMenuItem(com.jaltero.procedure.R.id.confirm)
        val (code, data) = Screens.result(screen)
        assertEquals(Activity.RESULT_OK, code)
        val edited = data!!.getParcelableExtra<CartProduct>("product")
        // Compared as doubles, so a scale difference such as 11.3 against 11.30 cannot fail the
        // check.
        assertEquals(listOf(11.3, 9.0, 95.0, 12.0), listOf(edited.price!!.toDouble(), edited.tax_rate!!.toDouble(), edited.discount!!.toDouble(), edited.number!!.toDouble()))
    }

    @Test
    fun theEditorOpensWithTheLinesTotal() {
        val caller = Screens.login(backend)
        val line = CartProduct(item_id = "I-100", rootItemId = "I-100", name = "不锈钢板", code = "P-100", unit = "张",
                price = BigDecimal("12.5"), tax_rate = BigDecimal("13"), number = BigDecimal("10"), discount = BigDecimal("-1"))
        // Opened without a customer id; the total comes from the line's price and number.
        val screen = open(caller, Intent(caller, EditOrderProductActivity::class.java).putExtra("product", line), EditOrderProductActivity::class.java)
        backend.settle()
        // 10 x 12.50
        assertEquals("￥125.00", Screens.text(screen.window.decorView, R.id.total_price_text))
    }

    @Test
    fun scansProductsAndAddsUpTheSameCode() {
        val caller = Screens.login(backend)
        val intent = Intent(caller, ScanAddProductActivity::class.java)
                .putExtra("customerId", 51L).putExtra("orderType", 1).putExtra("clientType", 1)
        val screen = open(caller, intent, ScanAddProductActivity::class.java)
        // The code before the bar is the search term and the number after it the quantity: 3 here
        // and 2 on the second scan, 5 in all.
        assertTrue(screen.handleDecode("LS-M8|3", "QR_CODE"))
        backend.await { requests(backend, "/api/materials/items").isNotEmpty() }
        val sent = requests(backend, "/api/materials/items").single().params
        // customerId comes from the extra, and the search is the code without its quantity.
        assertEquals(listOf("51", "1", "LS-M8"), listOf(sent["customerId"], sent["type"], sent["search"]))
        val list = Screens.firstList(screen.window.decorView)!!
        backend.await { rows(list).size == 1 }

        // The same code again adds to its line, without asking the server.
        screen.restartPreviewAfterDelay(0L)
        idle()
        assertTrue(screen.handleDecode("LS-M8|2", "QR_CODE"))
        idle()
        // Still one request, because the second scan of LS-M8 is added to the existing line.
        assertEquals(1, requests(backend, "/api/materials/items").size)
        shadowOf(screen).clickMenuItem(R.id.menu1)
        val products = Screens.result(screen).second!!.getParcelableArrayListExtra<CartProduct>("products")
        // M-1001 is the item id the server returned for LS-M8, carrying 3 + 2 = 5.
        assertEquals(listOf("M-1001" to 5.0), products.map { it.item_id to it.number!!.toDouble() })
    }
}

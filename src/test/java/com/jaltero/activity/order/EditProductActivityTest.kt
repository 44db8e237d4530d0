/*
 * Drives the product editor under Robolectric. Each test builds a cart product with price 12.5,
 * quantity 4, tax rate 13.00 and a chosen discount, and opens the editor with it from a logged-in
 * caller. It then changes fields, saves through the options menu and reads the edited product back
 * from the result intent. The Backend rule's request log shows that editing a product sends
 * nothing to the server.
 */
package com.jaltero.activity.order

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.lastToast
import com.jaltero.Screens.open
import com.jaltero.Screens.text
import com.jaltero.bean.CartProduct
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/** Editing a cart product's price, quantity, tax rate and discount; the line total and the saved markers. */
@RunWith(RobolectricTestRunner::class)
class EditProductActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * The discount defaults to -1, the marker the editor shows as an empty field. The purchase
     * flag sets the extra that hides the discount row.
     */
    private fun edit(purchase: Boolean = false, discount: String = "-1"): EditProductActivity {
        val caller = Screens.login(backend)
        val product = CartProduct(item_id = "I-100", name = "不锈钢板", code = "P-100", unit = "张",
                attributes = linkedMapOf("厚度" to "2mm"), price = BigDecimal("12.5"), tax_rate = BigDecimal("13.00"),
                number = BigDecimal("4"), discount = BigDecimal(discount))
        val intent = Intent(caller, EditProductActivity::class.java).putExtra("product", product)
                .putExtra("isEditPurchaseProduct", purchase)
        return open(caller, intent, EditProductActivity::class.java)
    }

    private fun field(screen: Activity, id: Int) = screen.findViewById<EditText>(id)

    /**
     * Saving goes through the menu item rather than a button. RESULT_OK is asserted before the
     * intent is unwrapped, so a refused save fails on the result code and not on a null data
     * intent.
     */
    private fun save(screen: Activity): CartProduct {
        shadowOf(screen).clickMenuItem(R.id.save)
        val (code, data) = Screens.result(screen)
        assertEquals(Activity.RESULT_OK, code)
        return data!!.getParcelableExtra("product")!!
    }

    @Test
    fun editsTheProductAndHandsItBack() {
        val screen = edit()
        val root = screen.window.decorView
        assertEquals(listOf("不锈钢板", "P-100", "张"), listOf(text(root, R.id.item_title), text(root, R.id.item_code), text(root, R.id.unit)))
        // Tax rate 13.00 is shown as 13, and the -1 discount is shown as an empty field, not as
        // "-1".
        assertEquals(listOf("12.5", "4", "13", ""), listOf(R.id.price_edit, R.id.number_edit, R.id.rate_edit, R.id.discount_edit).map { field(screen, it).text.toString() })
        // 50.00 is 12.5 x 4: the line total is price times quantity, formatted with the currency
        // sign and two decimals.
        assertEquals("￥50.00", text(root, R.id.total_price))

        field(screen, R.id.price_edit).setText("10")
        field(screen, R.id.number_edit).setText("3")
        // 10 x 3 = 30.00, recomputed as the fields change, before any save.
        assertEquals("￥30.00", text(root, R.id.total_price))
        field(screen, R.id.rate_edit).setText("9")
        field(screen, R.id.discount_edit).setText("95")
        // Rate and discount do not change the total.
        assertEquals("￥30.00", text(root, R.id.total_price))
        // The saved product carries the values typed into the fields, read back as numbers.
        val edited = save(screen)
        assertEquals(listOf(10.0, 3.0, 9.0, 95.0), listOf(edited.price, edited.number, edited.tax_rate, edited.discount).map { it!!.toDouble() })
        assertEquals("I-100" to "不锈钢板", edited.item_id to edited.name)
        // Editing stays on the device: the whole edit-and-save round produces no server request.
        assertEquals(emptyList<Any>(), backend.server.requests())
    }

    @Test
    fun theLimitsAndTheEmptyFieldMarkers() {
        // A real discount of 90 is shown as typed, unlike the -1 marker, which shows empty.
        val screen = edit(discount = "90")
        assertEquals("90", field(screen, R.id.discount_edit).text.toString())
        // Over 100 is refused and cleared.
        field(screen, R.id.rate_edit).setText("120")
        assertEquals("税率不能大于100" to "", lastToast() to field(screen, R.id.rate_edit).text.toString())
        field(screen, R.id.discount_edit).setText("101")
        assertEquals("折扣率不能大于100" to "", lastToast() to field(screen, R.id.discount_edit).text.toString())
        // An empty rate saves 0 and an empty discount saves the "no discount" marker -1.
        val edited = save(screen)
        assertEquals(0.0 to -1.0, edited.tax_rate!!.toDouble() to edited.discount!!.toDouble())

        // A purchase product is edited without the discount row.
        val purchase = edit(purchase = true)
        assertEquals(View.GONE, purchase.findViewById<View>(R.id.discount_layout).visibility)
    }
}

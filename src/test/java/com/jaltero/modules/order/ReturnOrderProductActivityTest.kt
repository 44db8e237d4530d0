package com.jaltero.modules.order

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.lastToast
import com.jaltero.Screens.open
import com.jaltero.Screens.requests
import com.jaltero.Screens.tap
import com.jaltero.Screens.text
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * ORD-34 sending a delivery back from ReturnOrderProductActivity, started as the Kotlin delivery
 * tab (OrderDeliveryRecordFragment, not in the build) starts it: the order and the delivery's number.
 */
@RunWith(RobolectricTestRunner::class)
class ReturnOrderProductActivityTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun sendsTheDeliveryBackWithItsReason() {
        val caller = Screens.login(backend)
        val intent = Intent(caller, ReturnOrderProductActivity::class.java).putExtra("orderId", 7005L).putExtra("number", "FH005")
        val screen = open(caller, intent, ReturnOrderProductActivity::class.java)
        val products = screen.findViewById<LinearLayout>(R.id.returnProducts)
        backend.await { products.childCount == 1 }
        assertEquals("不锈钢板【P-100】", text(products.getChildAt(0), R.id.returnProductName))
        assertEquals("4张", text(products.getChildAt(0), R.id.returnProductQuantity))

        tap(screen.findViewById(R.id.confirmReturn))
        assertEquals("请输入原因", lastToast())
        screen.findViewById<EditText>(R.id.returnReason).setText("质量问题")
        tap(screen.findViewById(R.id.confirmReturn))
        backend.await { screen.isFinishing }
        val sent = requests(backend, "/api/inventory/abandon").single().params
        assertEquals(listOf("7005", "905", "质量问题", "1"), listOf(sent["id"], sent["warehouseId"], sent["code"], sent["count"]))
        assertEquals("退回成功", lastToast())
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
    }
}

/*
 * Tests StockAddressActivity, which builds everything from its Intent: the title, the customer and
 * a StockAddress. It needs no login or backend, and it checks how the address text is joined.
 */
package com.jaltero.activity.stocktask

import android.content.Intent
import com.jaltero.bean.StockAddress
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A delivery address, all from the Intent (no caller left). */
@RunWith(RobolectricTestRunner::class)
class StockAddressActivityTest {

    @Test
    fun showsTheCustomerAndTheAddressWithoutItsMissingParts() {
        // No Backend rule is used, so the plain application context is enough to build the Intent.
        val intent = Intent(RuntimeEnvironment.getApplication(), StockAddressActivity::class.java)
        intent.putExtra("title", "收货地址")
        intent.putExtra("customer", "华东贸易有限公司")
        intent.putExtra("address", StockAddress(contacts = "张三", mobile = "13800000000", country = "中国",
                province = "浙江省", city = "杭州市", district = null, address = "文三路1号"))
        val screen = Screens.start(StockAddressActivity::class.java, intent)

        assertEquals("收货地址", screen.supportActionBar!!.title)
        assertEquals("华东贸易有限公司", Screens.text(screen.window.decorView, R.id.company_txt))
        // The contact and mobile are separated by four spaces, the address parts are joined
        // without spaces, and the null district is left out.
        assertEquals("张三    13800000000\n中国浙江省杭州市文三路1号", Screens.text(screen.window.decorView, R.id.address_info))
    }
}

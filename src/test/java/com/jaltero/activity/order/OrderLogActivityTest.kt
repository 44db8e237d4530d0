package com.jaltero.activity.order

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.open
import com.jaltero.Screens.requests
import com.jaltero.Screens.rows
import com.jaltero.Screens.text
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The older order log (nothing opens it yet), started with an order id and type. */
@RunWith(RobolectricTestRunner::class)
class OrderLogActivityTest {
    @get:Rule
    val backend = Backend()

    private val caller by lazy { Screens.login(backend) }

    @Test
    fun showsTheLogOfTheOrder() {
        val intent = Intent(caller, OrderLogActivity::class.java)
        intent.putExtra("orderId", 7001L)
        intent.putExtra("type", 1)
        val screen = open(caller, intent, OrderLogActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        backend.await { list.adapter!!.itemCount > 0 }

        assertEquals(listOf(listOf("12-01 09:12", "创建订单", "王磊 示例工厂"), listOf("12-01 10:05", "销售审核通过", "王磊 示例工厂")),
                rows(list).map { listOf(text(it, R.id.item_time), text(it, R.id.item_status), text(it, R.id.item_text)) })
        // A sales order asks for log kind 1 (a purchase, type 2, for 3), the first page of 30.
        assertEquals(mapOf("id" to "7001", "after" to "1", "offset" to "0", "limit" to "30"),
                requests(backend, "/api/order/logs").single().params)
    }
}

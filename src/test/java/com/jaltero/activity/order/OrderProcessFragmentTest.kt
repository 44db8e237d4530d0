/*
 * Checks the production-process fragment, which gets its lines only through refresh(list); in the
 * first test it sends no request at all. Each test logs in as a paid or free account, shows the
 * fragment for order 7001 and reads the rows of its RecyclerView. A line row holds a nested list
 * of procedures. Tapping a procedure inserts its products below the line, and a second tap removes
 * them. A free account sees the notice layer with a call button, while the lines handed earlier
 * still fill the list.
 */
package com.jaltero.activity.order

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.jaltero.Screens.text
import com.jaltero.bean.Item
import com.jaltero.bean.OrderProcessItem
import com.jaltero.bean.OrderProcessItem.OrderProcessingProduction
import com.jaltero.bean.OrderProcessItem.OrderProcessingTask
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/** The older production-process tab, fed by its caller through refresh(list); paid accounts only. */
@RunWith(RobolectricTestRunner::class)
class OrderProcessFragmentTest {
    @get:Rule
    val backend = Backend()

    /** Two lines of order 7001 as the caller hands them: one in production with two procedures, one finished. */
    private val lines = listOf(
            OrderProcessItem("XS20261201-1", OrderProcessItem.State(1, "生产中"), BigDecimal(10), BigDecimal(4), BigDecimal(2),
                    processing_tasks = listOf(
                            OrderProcessingTask("车削", BigDecimal(50), 0, listOf(OrderProcessingProduction().apply {
                                // The first task's progress 50 shows as 50% and the second task's
                                // null as 0%; the second's trailing 1 shows the out_source mark
                                // that the first's 0 hides.
                                item = Item(name = "法兰盘", code = "P-200", unit = "件"); production_unit_name = "箱"
                                // The product row's plan number shows production_qty 10 with
                                // production_unit_name, not the item's own unit.
                                production_qty = BigDecimal(10); processing_qty = BigDecimal(4); pending_qc_qty = BigDecimal(2) })),
                            OrderProcessingTask("钻孔", null, 1))),
            OrderProcessItem("XS20261201-2", OrderProcessItem.State(100, "已完成"), BigDecimal(5), BigDecimal(5), BigDecimal.ZERO,
                    BigDecimal("1.5"), BigDecimal("98.5")))

    /**
     * Logs in as the given user and shows the fragment, then runs fill and idles so the adapter's
     * rows are laid out before the test reads them.
     */
    private fun host(user: String, password: String, fill: (OrderProcessFragment) -> Unit): OrderProcessFragment {
        Screens.login(backend, user, password)
        val fragment = Screens.show(OrderProcessFragment.newInstance(7001L))
        fill(fragment)
        Screens.idle()
        return fragment
    }

    private fun list(fragment: OrderProcessFragment) = fragment.view!!.findViewById<RecyclerView>(R.id.rv_list)

    @Test
    fun showsTheLinesAndOpensAProceduresProducts() {
        val fragment = host("admin", "123456") { it.refresh(lines) }
        val root = fragment.view!!
        // Both overlays stay hidden for a paid account with lines.
        assertEquals(View.GONE, root.findViewById<View>(R.id.layout_progress).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.empty_holder).visibility)
        var shown = rows(list(fragment))
        assertEquals(listOf("XS20261201-1", "XS20261201-2"), shown.map { text(it, R.id.item_number) })
        assertEquals(listOf("生产中", "已完成"), shown.map { text(it, R.id.item_state) })
        // Only the finished line shows its rates.
        assertEquals(View.GONE, shown[0].findViewById<View>(R.id.production_rate_item).visibility)
        // 1.5 and 98.5 come straight from the finished line's last two values, with a percent sign
        // added.
        assertEquals("1.5%" to "98.5%", text(shown[1], R.id.production_rate) to text(shown[1], R.id.qualified_rate))
        val procedures = rows(shown[0].findViewById(R.id.process_view))
        assertEquals(listOf("50%", "0%"), procedures.map { text(it, R.id.progress_text) })
        assertEquals(listOf(View.GONE, View.VISIBLE), procedures.map { it.findViewById<View>(R.id.out_source).visibility })

        // A procedure opens its products under its line; a second tap closes them.
        tap(procedures[0])
        shown = rows(list(fragment))
        // Expanding inserts two rows under the first line, the procedure title and its one
        // product, so the list grows from 2 to 4 and the second line moves to index 3.
        assertEquals(4, shown.size)
        assertEquals("车削", (shown[1] as TextView).text.toString())
        assertEquals(listOf("法兰盘", "P-200", "检验：10箱"), listOf(text(shown[2], R.id.item_title), text(shown[2], R.id.item_code), text(shown[2], R.id.plan_number)))
        // The procedure row is looked up again from the first line as the list now shows it.
        tap(rows(shown[0].findViewById(R.id.process_view))[0])
        assertEquals(2, rows(list(fragment)).size)
        // The tab asks the stand-in for nothing: its caller hands it the lines.
        assertEquals(emptyList<Any>(), backend.server.requests())
    }

    @Test
    fun aFreeAccountGetsTheCallNoticeAndLinesHandedBeforeTheViewsShow() {
        // Lines handed before the views exist are shown once they do.
        val host = Screens.login(backend, "free", "654321")
        val fragment = OrderProcessFragment.newInstance(7001L)
        fragment.refresh(lines)
        Screens.show(fragment, host)
        Screens.idle()
        val root = fragment.view!!
        // For the free account the progress layer stays visible, carrying the notice text and a
        // retry button relabelled to place a call.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.layout_progress).visibility)
        assertEquals("订单生产进度功能目前只向付费用户开放，请联系示例公司咨询更多", text(root, R.id.failed_text))
        assertEquals("拨打电话", text(root, R.id.retry_btn))
        // The list behind the notice still holds both lines.
        assertEquals(2, rows(list(fragment)).size)
        tap(root.findViewById(R.id.retry_btn))
        // The call is started from the host activity, so its shadow records the intent.
        val call = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_CALL to "tel:02100000000", call.action to call.data.toString())
    }
}

/*
 * Renders three production-bill fragments in a plain activity and checks what their recycler rows
 * show. loadBill logs in against the Backend rule, asks RestAPI for bill 503, and blocks in
 * backend.await until the asynchronous callback has stored it. Each test creates a fragment, shows
 * it and calls setData. The processing test also calls setData before show, so both orders are
 * checked. Row texts are compared as "|"-joined strings from texts, and a tap is checked through
 * the intent that Robolectric's shadow activity records as the next one started.
 */
package com.jaltero.activity.task

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.activity.CommonTextActivity
import com.jaltero.activity.customer.ShowAttachInfoActivity
import com.jaltero.activity.worktask.GetMaterialRecordActivity
import com.jaltero.api.OnApiResponse
import com.jaltero.api.RestAPI
import com.jaltero.bean.Bill
import com.jaltero.bean.BillDetail
import com.jaltero.bean.BillProcessTask
import com.jaltero.bean.BillProduct
import com.jaltero.bean.BillStatistic
import com.jaltero.bean.Item
import com.jaltero.bean.SystemConfig
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/**
 * The bill fragments (base info, planned materials, progress) show what setData hands them;
 * their host is not in use, so they are shown in a plain activity with the bill the stand-in gives.
 */
@RunWith(RobolectricTestRunner::class)
class ProductionBillFragmentsTest {
    /**
     * Both Screens.login and backend.await go through this rule, so loadBill works only once the
     * rule is set up.
     */
    @get:Rule
    val backend = Backend()
    /**
     * This precision setting is what setData receives; the pending-bill test passes null instead,
     * to show the fragment still renders without a config.
     */
    private val config = SystemConfig().apply { length_of_quantity = 2 }

    /**
     * The failed callback does nothing, so an API error shows up only as await never seeing a
     * bill.
     */
    private fun loadBill(): Bill {
        val host = Screens.login(backend)
        var bill: Bill? = null
        RestAPI.getInstance(host).getBillDetail(503L, object : OnApiResponse<BillDetail> {
            override fun success(data: BillDetail) { bill = data.bill }
            override fun failed(code: Int, message: String?) {}
        })
        backend.await { bill != null }
        return bill!!
    }

    /**
     * fragment.view is non-null only after Screens.show, which is why every test shows the
     * fragment before reading rows.
     */
    private fun rows(fragment: Fragment) = Screens.rows(fragment.view!!.findViewById<RecyclerView>(R.id.recycler_view))

    /**
     * Joins the text of each id, in the order given, with "|". One assertEquals can then check
     * several fields of a row.
     */
    private fun texts(row: View, vararg ids: Int) = ids.joinToString("|") { Screens.text(row, it) }

    @Test
    fun baseInfoShowsTheHeaderAndProducedOverPlanned() {
        val bill = loadBill()
        val fragment = ProductionBaseInfoFragment.newInstance()
        // The activity is kept because the taps below are verified through its shadow's started
        // intents.
        val activity = Screens.show(fragment).activity!!
        fragment.setData(bill, config)

        val rows = rows(fragment)
        // Row 0 is the bill header and each following row is one product, so 3 rows means two
        // products.
        assertEquals(3, rows.size)
        assertEquals("生产中|管理员|先做法兰盘|2张", texts(rows[0], R.id.state_text, R.id.staff_name, R.id.item_comment_text, R.id.item_image_count))
        // Only the start of the end-time text is asserted; whatever follows the opening bracket is
        // not checked.
        assertEquals(true, Screens.text(rows[0], R.id.end_time).startsWith("2026-12-01 ~ 2026-12-20\n("))
        // The quantity is produced over planned in the item unit, followed by the qualified and
        // unqualified counts.
        assertEquals("法兰盘|[A100]|32/120件|30|2", texts(rows[1], R.id.item_title, R.id.item_code, R.id.item_quantity, R.id.qualified_text, R.id.unqualified_text))
        // a product with a production unit is counted in that unit
        assertEquals("1/5箱", Screens.text(rows[2], R.id.item_quantity))

        Screens.tap(rows[0].findViewById(R.id.item_comment))
        val note = shadowOf(activity).nextStartedActivity
        assertEquals(CommonTextActivity::class.java.name, note.component!!.className)
        assertEquals("先做法兰盘", note.getStringExtra("text"))
        // The image count shown in the header ("2张") matches the two parcelables handed to
        // ShowAttachInfoActivity.
        Screens.tap(rows[0].findViewById(R.id.item_images))
        val files = shadowOf(activity).nextStartedActivity
        assertEquals(ShowAttachInfoActivity::class.java.name, files.component!!.className)
        assertEquals(2, files.getParcelableArrayListExtra<android.os.Parcelable>("attachFiles")!!.size)
    }

    @Test
    fun aPendingBillShowsNoProducedQuantities() {
        // Setting state to 0 on the loaded bill before setData makes the header render as pending.
        val bill = loadBill().apply { state = 0 }
        val fragment = ProductionBaseInfoFragment.newInstance()
        Screens.show(fragment)
        fragment.setData(bill, null)
        val rows = rows(fragment)
        assertEquals("待派发", Screens.text(rows[0], R.id.state_text))
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.staff_layout).visibility)
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.qualified_text).visibility)
        // The produced part reads 0 even though the same bill shows 32 when in production.
        assertEquals("0/120件", Screens.text(rows[1], R.id.item_quantity))
    }

    @Test
    fun materialsShowUsedOverPlannedAndOpenThePickRecords() {
        val bill = loadBill()
        val fragment = ProductionAssembleFragment.newInstance()
        val activity = Screens.show(fragment).activity!!
        fragment.setData(bill, config)

        val rows = rows(fragment)
        assertEquals("领料|不使用", texts(rows[0], R.id.assemble_text1, R.id.assemble_text2))
        assertEquals("轴承6205|10/20个", texts(rows[1], R.id.item_title, R.id.item_quantity))
        // The record button passes the bill's id (503) to GetMaterialRecordActivity as "billId".
        Screens.tap(rows[0].findViewById(R.id.item_record))
        val records = shadowOf(activity).nextStartedActivity
        assertEquals(GetMaterialRecordActivity::class.java.name, records.component!!.className)
        assertEquals(503L, records.getLongExtra("billId", 0))
    }

    @Test
    fun progressShowsTheChosenProceduresProducts() {
        // The statistics are built in memory, so this test makes no backend call.
        val item = Item(code = "A100", name = "法兰盘", unit = "件")
        val statistic = BillStatistic(production_qty = BigDecimal(120), processing_qty = BigDecimal(40), pending_confirm_qty = BigDecimal(8),
                error_rate = BigDecimal("1.5"), qualified_rate = BigDecimal("98.5"), processing_tasks = listOf(
                BillProcessTask("车削", 50.0, 0, listOf(BillProduct(item, null, BigDecimal(120), BigDecimal(60), BigDecimal(10)))),
                BillProcessTask("电镀", 10.0, 1, listOf(BillProduct(item, "箱", BigDecimal(12), BigDecimal(1), BigDecimal(0))))))
        // Here setData runs before show; the fragment must keep the data and bind it once its view
        // exists.
        val fragment = ProductionProcessingFragment.newInsetance()
        fragment.setData(100, statistic, config)
        Screens.show(fragment)

        var rows = rows(fragment)
        // Rates come from BigDecimal and are printed with "%" appended, e.g. "1.5" becomes "1.5%".
        assertEquals("120|40|8|1.5%|98.5%", texts(rows[0], R.id.plan_quantity, R.id.production_quantity, R.id.stock_quantity, R.id.production_rate, R.id.qualified_rate))
        // With no procedure chosen yet, the first procedure's name heads the product rows as a
        // bare TextView.
        assertEquals("车削", (rows[1] as TextView).text.toString())
        assertEquals("60|件|10|计划：120件", texts(rows[2], R.id.pending_number, R.id.pending_unit, R.id.process_number, R.id.plan_number))

        val procedures = Screens.rows(rows[0].findViewById<RecyclerView>(R.id.process_view))
        // The progress value 50.0 is printed without decimals as "50%".
        assertEquals("50%|车削", texts(procedures[0], R.id.progress_text, R.id.procedure_text))
        assertEquals(View.VISIBLE, procedures[1].findViewById<View>(R.id.out_source).visibility)
        // Tapping a procedure rebinds the list, so rows is read again before asserting.
        Screens.tap(procedures[1])
        rows = rows(fragment)
        assertEquals("电镀", (rows[1] as TextView).text.toString())
        assertEquals("1|箱", texts(rows[2], R.id.pending_number, R.id.pending_unit))

        // new statistics with one procedure left: the first is shown; with none, the header only
        fragment.setData(100, BillStatistic(processing_tasks = statistic.processing_tasks!!.take(1)), config)
        // The second procedure was selected, but the new statistics hold only one, so the
        // selection falls back to the first.
        assertEquals("车削", (rows(fragment)[1] as TextView).text.toString())
        fragment.setData(100, BillStatistic(processing_tasks = emptyList()), config)
        // With no procedures, only the header row remains.
        assertEquals(1, rows(fragment).size)
        val empty = ProductionProcessingFragment.newInsetance()
        empty.setData(100, BillStatistic(processing_tasks = emptyList()), config)
        Screens.show(empty)
        assertEquals(1, rows(empty).size)
    }
}

/*
 * Walks the report detail flow under Robolectric. openFromList logs in, opens
 * MyUpdateRecordActivity, taps a laid-out record row and takes the detail activity it started,
 * waiting until the detail's progress layout is gone. The first test goes on from the detail to
 * MyQcDetailActivity and then ShowAttachInfoActivity, reading each screen's views and the extras
 * it received. The second covers a record awaiting QC; the third opens the detail directly with an
 * id the server lacks, then adds that id and retries.
 */
package com.jaltero.activity.my

import com.jaltero.Screens
import com.jaltero.Screens.login
import com.jaltero.Screens.open
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.idle
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.activity.customer.ShowAttachInfoActivity
import com.jaltero.bean.AttachInfo
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A row of MyUpdateRecordActivity opens MyUpdateRecordDetailActivity (extra
 * "processingId"); its "检验详情" row opens MyQcDetailActivity with the QC records, whose photos open
 * ShowAttachInfoActivity.
 */
@RunWith(RobolectricTestRunner::class)
class MyUpdateRecordDetailActivityTest {
    @get:Rule
    val backend = Backend()
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * An extension on RecyclerView, so lists from all three screens can be laid out tall enough
     * for every row to get a holder.
     */
    private fun RecyclerView.layOut(): RecyclerView = also { Screens.rows(it, 480, 20000) }

    /** Opens the list as IndexMyFragment does and taps the record at row (1 = the first record). */
    private fun openFromList(row: Int): MyUpdateRecordDetailActivity {
        login(backend)
        val list = open(host, Intent(host, MyUpdateRecordActivity::class.java), MyUpdateRecordActivity::class.java)
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerview)
        // Row 0 is the list's header, so this waits until the wanted record row exists.
        backend.await { recycler.adapter!!.itemCount > row }
        // The layout must come before findViewHolderForAdapterPosition, which gives null for rows
        // that were never laid out.
        recycler.layOut().findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val detail = openStarted(list, MyUpdateRecordDetailActivity::class.java)
        // This progress layout comes from the procedure module's R; GONE marks the end of loading.
        backend.await { detail.findViewById<View>(com.jaltero.procedure.R.id.layout_progress).visibility == View.GONE }
        return detail
    }

    /**
     * Reads a TextView under this view by id as a String, ready for assertEquals.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheReportAndItsQcRecordsWithTheirPhotos() {
        val detail = openFromList(1)
        // Tapping row 1 fetches the detail by that record's processingId, 9001, in the path.
        assertEquals("/api/production/my/process-records/9001", backend.server.requests().last().path)
        val content = detail.window.decorView
        assertEquals("报工详情", detail.supportActionBar!!.title)
        assertEquals("120", content.text(R.id.quantity_text))
        assertEquals("98.5", content.text(R.id.rate_text))
        assertEquals("A100  法兰盘", content.text(R.id.name_text))
        assertEquals("SC20261201", content.text(R.id.number_text))
        assertEquals("车削", content.text(R.id.procedure_text))
        assertEquals("夜班补报", content.text(R.id.remark_text))
        // qc_detail shows only for an inspected report and leads to the QC list.
        assertEquals(View.VISIBLE, content.findViewById<View>(R.id.qc_detail).visibility)

        content.findViewById<View>(R.id.qc_detail).performClick()
        val qc = openStarted(detail, MyQcDetailActivity::class.java)
        assertEquals("检验详情", qc.supportActionBar!!.title)
        // The QC list is the first child of the parent layout from the ui module's R.
        val rows = (qc.findViewById<ViewGroup>(com.jaltero.ncui.R.id.parent).getChildAt(0) as RecyclerView).layOut()
        assertEquals(3, rows.adapter!!.itemCount) // the top spacer and two records

        val passed = rows.findViewHolderForAdapterPosition(1)!!.itemView
        // The passing record lists a single item and shows neither remark nor image.
        assertEquals(listOf("合格"), itemTexts(passed))
        assertEquals("100", passed.text(R.id.quantity_text))
        assertEquals("件", passed.text(R.id.unit_text))
        assertEquals(View.GONE, passed.findViewById<View>(R.id.item_remark).visibility)
        assertEquals(View.GONE, passed.findViewById<View>(R.id.item_image).visibility)

        val failed = rows.findViewHolderForAdapterPosition(2)!!.itemView
        // The failing record lists two defects, a remark and an image view that opens its photos.
        assertEquals(listOf("外观毛刺", "尺寸超差"), itemTexts(failed))
        assertEquals("毛刺需返工", failed.text(R.id.remark_text))
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.item_image).visibility)

        failed.findViewById<View>(R.id.item_image).performClick()
        idle()
        val attachments = openStarted(qc, ShowAttachInfoActivity::class.java)
        // The tapped record's photos arrive as AttachInfo parcelables in the attachFiles extra.
        val files = attachments.intent.getParcelableArrayListExtra<AttachInfo>("attachFiles")!!
        assertEquals(listOf("毛刺.png"), files.map { it.name })
        val grid = attachments.findViewById<RecyclerView>(R.id.recycler_grid).layOut()
        assertEquals(1, grid.adapter!!.itemCount)
        // The photo is shown without its delete control.
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete).visibility)
    }

    private fun itemTexts(row: View): List<String> {
        val items = row.findViewById<ViewGroup>(R.id.qc_items)
        return (0 until items.childCount).map { items.getChildAt(it).text(R.id.text) }
    }

    @Test
    fun aReportNotYetInspectedShowsPendingWithoutQcOrRemark() {
        // Row 2 is the record with qcStatus 0 and quantity 45.
        val detail = openFromList(2)
        val content = detail.window.decorView
        assertEquals("45", content.text(R.id.quantity_text))
        // Awaiting QC hides the rate, the remark and the way to the QC screen.
        assertEquals(View.VISIBLE, content.findViewById<View>(R.id.pending_qc_layout).visibility)
        assertEquals(View.GONE, content.findViewById<View>(R.id.rate_layout).visibility)
        assertEquals(View.GONE, content.findViewById<View>(R.id.remark_layout).visibility)
        assertEquals(View.GONE, content.findViewById<View>(R.id.qc_detail).visibility)
    }

    @Test
    fun aReportTheServerDoesNotHaveOffersARetry() {
        login(backend)
        // No detail record has id 4242, so loading fails and the failure layout shows.
        val intent = Intent(host, MyUpdateRecordDetailActivity::class.java).putExtra("processingId", 4242L)
        val detail = open(host, intent, MyUpdateRecordDetailActivity::class.java)
        backend.await { detail.findViewById<View>(R.id.failed_layout).visibility == View.VISIBLE }
        assertEquals("记录不存在", detail.window.decorView.text(R.id.failed_text))

        // Giving the second detail record that id lets the retry find it; its quantity, 45, proves
        // the retry loaded it.
        backend.server.collection("myProcessRecordDetails")[1].asJsonObject.addProperty("processingId", 4242)
        detail.findViewById<View>(R.id.retry_btn).performClick()
        backend.await { detail.findViewById<View>(com.jaltero.procedure.R.id.layout_progress).visibility == View.GONE }
        assertEquals("45", detail.window.decorView.text(R.id.quantity_text))
    }
}

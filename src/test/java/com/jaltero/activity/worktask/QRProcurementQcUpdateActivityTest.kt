/*
 * Robolectric tests feed decoded text straight into QRProcurementQcUpdateActivity through
 * handleDecode, so no camera is involved. They read back the SN rows, the count label, toasts,
 * refusal dialogs and the result that the confirm menu item returns. open builds the intent for
 * item M501, with earlier codes and quantities when a rescan is being tested. scan re-arms the
 * preview before each decode. The cases are duplicate and wrong codes, removing a scan, the
 * returned keys and quantities, resuming from earlier scans and a non-numeric quantity.
 */
package com.jaltero.activity.worktask

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.jaltero.Screens
import com.jaltero.bean.Item
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * "扫码" in the procurement QC's scan mode opens QRProcurementQcUpdateActivity: codes of the
 * line's product are counted once each (by QR and by SN), wrong ones refused, scans removed, and
 * the quantities go back keyed "qr,sn".
 */
@RunWith(RobolectricTestRunner::class)
class QRProcurementQcUpdateActivityTest {

    /**
     * Both extras stay null for a first scan; for a rescan they carry what an earlier confirm
     * returned, keyed "qr,sn".
     */
    private fun open(qrCodes: ArrayList<String>? = null, quantity: Bundle? = null): QRProcurementQcUpdateActivity {
        // as ProcurementQcDetailActivity.onScanClick builds it
        val intent = Intent(RuntimeEnvironment.getApplication(), QRProcurementQcUpdateActivity::class.java)
                .putExtra("item", Item(id = "M501", code = "M501", name = "轴承6205"))
                .putStringArrayListExtra("qrCodes", qrCodes)
                .putExtra("quantity", quantity)
        return Screens.start(QRProcurementQcUpdateActivity::class.java, intent)
    }

    private fun scan(screen: QRProcurementQcUpdateActivity, code: String) {
        // The preview restarts with no delay and is idled before each decode, then idled again, so
        // the list, count and any toast are current when the helper returns.
        screen.restartPreviewAfterDelay(0)
        Screens.idle()
        // handleDecode must report the code as handled, even when the screen then refuses it with
        // a toast or dialog.
        assertTrue(screen.handleDecode(code, "QR_CODE"))
        Screens.idle()
    }

    private fun sns(screen: Activity) =
            Screens.rows(screen.findViewById<RecyclerView>(R.id.recycler)).map { Screens.text(it, R.id.item_sn_name) }

    private fun count(screen: Activity) = Screens.text(screen.window.decorView, R.id.sn_count)

    @Test
    fun eachCodeCountsOnceAndWrongOnesAreRefused() {
        val screen = open()
        // A full code has five "|" fields: the QR first, the product code third, the quantity
        // fourth and the SN fifth.
        scan(screen, "Q1|1|M501|2|SN1")
        // "m501 " is still matched to M501, so case and trailing spaces do not matter, and 3.5 is
        // kept as a fractional quantity.
        scan(screen, "Q2|1|m501 |3.5|SN2")
        assertEquals(listOf("SN1", "SN2"), sns(screen))
        assertEquals("SN（2）", count(screen))

        // A known QR is refused even with a new SN, and a known SN even under a new QR (Q3 with
        // SN2).
        scan(screen, "Q1|1|M501|2|SN9")
        assertEquals("该二维码已扫描", Screens.lastToast())
        scan(screen, "Q3|1|M501|1|SN2")
        assertEquals("该SN已扫描", Screens.lastToast())
        // A code for another product (X900) is refused with a dialog instead of a toast, which is
        // dismissed before the next scan.
        scan(screen, "Q4|1|X900|1|SN4")
        val refused = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("不包含此商品", refused.findViewById<TextView>(android.R.id.message)!!.text.toString())
        refused.dismiss()
        // "code|qty" has no QR or SN
        scan(screen, "M501|4")
        // The short code adds a row with an empty SN.
        assertEquals(listOf("SN1", "SN2", ""), sns(screen))

        // a removed scan can be scanned again
        Screens.tap(Screens.rows(screen.findViewById<RecyclerView>(R.id.recycler))[0].findViewById(R.id.item_delete))
        // The label counts rows, including the one with no SN: three after the short code, and two
        // once SN1 is removed.
        assertEquals("SN（2）", count(screen))
        scan(screen, "Q1|1|M501|1|SN1")
        // A scan that was removed and then made again is appended at the end, not put back in its
        // old place.
        assertEquals(listOf("SN2", "", "SN1"), sns(screen))

        shadowOf(screen).clickMenuItem(R.id.confirm)
        val (code, data) = Screens.result(screen)
        assertEquals(Activity.RESULT_OK, code)
        // Each key is "qr,sn" in list order, so the short code becomes a bare ",".
        assertEquals(listOf("Q2,SN2", ",", "Q1,SN1"), data!!.getStringArrayListExtra("qrCodes"))
        val quantity = data.getBundleExtra("quantity")!!
        // The quantities come from the fourth field: 3.5, 4 for "M501|4", and 1 for the second Q1
        // scan instead of the first one's 2.
        assertEquals(mapOf("Q2,SN2" to 3.5, "," to 4.0, "Q1,SN1" to 1.0), quantity.keySet().associateWith { quantity.getDouble(it) })
    }

    @Test
    fun aRescanStartsFromTheEarlierCodes() {
        // The earlier bundle has the same shape that confirm returns.
        val earlier = Bundle().apply { putDouble("Q1,SN1", 2.0) }
        val screen = open(arrayListOf("Q1,SN1"), earlier)
        // SN1 is read back out of the "Q1,SN1" key, so earlier QRs and SNs both count as already
        // scanned.
        assertEquals(listOf("SN1"), sns(screen))
        scan(screen, "Q1|1|M501|2|SN7")
        assertEquals("该二维码已扫描", Screens.lastToast())
        scan(screen, "Q8|1|M501|2|SN1")
        assertEquals("该SN已扫描", Screens.lastToast())
    }

    @Test
    fun aCodeWithANonNumericQuantityIsRefusedAndTheScansKept() {
        val screen = open()
        scan(screen, "Q1|1|M501|2|SN1")
        // "abc" is not a number: the code is refused with a toast, and the existing scans stay in
        // the list and in the result.
        scan(screen, "M501|abc")
        assertEquals("数量无效", Screens.lastToast())
        assertEquals(listOf("SN1"), sns(screen))
        shadowOf(screen).clickMenuItem(R.id.confirm)
        assertEquals(listOf("Q1,SN1"), Screens.result(screen).second!!.getStringArrayListExtra("qrCodes"))
    }
}

/*
 * Tests PrintPreviewActivity's label printing over Robolectric's Bluetooth shadows. openScreen
 * logs in, turns the adapter on or off, binds the printer unless told not to, and opens the screen
 * with a fixed product label intent. After the 打印机设置完成 toast, the tests change the copy count,
 * press the print menu item and compare Printer.received with the expected TSPL. Other tests wait
 * for the dialogs shown when no printer is bound or the connection fails.
 */
package com.jaltero.activity.my

import com.jaltero.Screens
import com.jaltero.Screens.login
import com.jaltero.Screens.open
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.bean.Item
import com.jaltero.newcorepro.R
import com.jaltero.preferences.BtPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * PrintPreviewActivity, started with a product (productItem, codeId, codeType, attrs,
 * quantity), connects to the bound printer and prints that many copies of its QR label as TSPL in
 * GB2312.
 */
@RunWith(RobolectricTestRunner::class)
class PrintPreviewActivityTest {
    @get:Rule
    val backend = Backend()
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The quantity extra, 5, goes into the QR text and not into the copy count, which starts at 1.
     */
    private fun labelIntent() = Intent(host, PrintPreviewActivity::class.java)
            .putExtra("productItem", Item("301", "法兰盘", "A100", "件", linkedMapOf("材质" to "304不锈钢", "规格" to "DN50")))
            .putExtra("codeId", "QR1001")
            .putExtra("codeType", "1")
            .putExtra("attrs", "304不锈钢 DN50 表面:抛光镜面 ")
            .putExtra("quantity", "5")

    private fun openScreen(bound: Boolean = true, bluetoothOn: Boolean = true): PrintPreviewActivity {
        login(backend)
        // Bluetooth on or off decides whether the connection to the bound printer can succeed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn)
        // Binding Printer.ADDRESS points the screen at the device whose socket the tests read.
        if (bound) BtPreferences.bindPrinterDevice(context, 1L, "TSC-A1", Printer.ADDRESS)
        return open(host, labelIntent(), PrintPreviewActivity::class.java)
    }

    private fun awaitDialog(message: String): AlertDialog {
        // Waits for an AlertDialog whose message is exactly this text; the as? and ?. calls keep
        // it waiting while no dialog, or some other kind, is the latest.
        backend.await {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text == message
        }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun printsTheBigLabelWithItsQrCodeInTheChosenNumberOfCopies() {
        val screen = openScreen()
        // The toast marks a finished connection, which the steps below depend on.
        backend.await { lastToast() == "打印机设置完成" }
        assertEquals("打印设置", screen.supportActionBar!!.title)
        assertTrue(screen.findViewById<View>(R.id.big_preview).isSelected)
        // received() reads out what was written, so this call also empties the sink before
        // printing.
        assertEquals("", Printer.received()) // connecting sends nothing

        // One tap on add takes the count from 1 to 2.
        screen.findViewById<View>(R.id.add_number).performClick()
        idle()
        assertEquals("2", screen.findViewById<EditText>(R.id.edit_number).text.toString())
        // The label is 100 × 50 mm, with text lines at x 270 in steps of 60. "304不锈钢 DN50 表面:" is
        // 3 + 6 + 1 + 4 + 1 + 4 + 1 = 20 units, so the line breaks there. PRINT 1, 2 prints one
        // set of two copies.
        shadowOf(screen).clickMenuItem(R.id.print)
        idle()

        // the attributes wrap at 20 half-width units (a Chinese character counts 2)
        assertEquals(Printer.setup(100, 50) +
                Printer.text(10, 10, 1, "QR1001") +
                Printer.text(270, 10, 2, "法兰盘") +
                Printer.text(270, 70, 2, "A100") +
                Printer.text(270, 130, 2, "304不锈钢 DN50 表面:") +
                Printer.text(270, 190, 2, "抛光镜面 ") +
                "QRCODE 15,40,H,8,A,0,\"QR1001|1|A100|5\"\n" +
                "PRINT 1, 2\n", Printer.received())
    }

    @Test
    fun noCopiesPrintsNothing() {
        val screen = openScreen()
        backend.await { lastToast() == "打印机设置完成" }
        // Zero copies is refused with a toast, and nothing reaches the socket.
        screen.findViewById<EditText>(R.id.edit_number).setText("0")
        shadowOf(screen).clickMenuItem(R.id.print)
        idle()
        assertEquals("打印数量不能小于1", lastToast())
        assertEquals("", Printer.received())
    }

    @Test
    fun aLonePointCountsAsNoCopiesAndPlusMakesItOne() {
        val screen = openScreen()
        backend.await { lastToast() == "打印机设置完成" }
        val number = screen.findViewById<EditText>(R.id.edit_number)
        number.setText("5.")
        // Deleting the 5 from "5." leaves a lone point, which is read as no copies.
        number.text.delete(0, 1)
        shadowOf(screen).clickMenuItem(R.id.print)
        idle()
        assertEquals("打印数量不能小于1", lastToast())
        // Plus from that state gives 1, as from 0.
        screen.findViewById<View>(R.id.add_number).performClick()
        idle()
        assertEquals("1", number.text.toString())
    }

    @Test
    fun withoutABoundPrinterTheScreenCloses() {
        // Unbound: a dialog says so, and its negative button closes the screen.
        val screen = openScreen(bound = false)
        awaitDialog("未绑定打印机").getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aFailedConnectionCanBeRetried() {
        // With Bluetooth off the connection fails and a retry dialog appears.
        val screen = openScreen(bluetoothOn = false)
        val failed = awaitDialog("连接打印机失败")

        // Bluetooth is turned on before the positive button so the retry can connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick() // 重试
        backend.await { lastToast() == "打印机设置完成" }
        shadowOf(screen).clickMenuItem(R.id.print)
        idle()
        // After the retry, one copy prints, the starting count.
        assertTrue(Printer.received().endsWith("PRINT 1, 1\n"))
    }
}

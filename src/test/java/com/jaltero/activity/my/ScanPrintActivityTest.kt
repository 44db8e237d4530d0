/*
 * Tests ScanPrintActivity, reached from PrintPreviewActivity or started directly with printNumber
 * and printMode extras. prepare logs in, turns Bluetooth on and binds the printer; openScanner
 * takes the started activity and waits for a new 打印机设置完成 toast. Codes enter through handleDecode
 * for the camera or BluetoothConnect.receive for the bound scanner. A label code triggers a lookup
 * on the products/qrcode path, and Printer.received shows the TSPL printed: a big label for
 * printMode 1, a small one for 0. The tests also cover codes that are no label, an unknown label,
 * the camera's pause after a scan, and leaving the screen.
 */
package com.jaltero.activity.my

import com.jaltero.Screens
import com.jaltero.Screens.login
import com.jaltero.Screens.open
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.bim.io.ATConnectThread
import com.bimsdk.bluetooth.BluetoothConnect
import com.jaltero.Backend
import com.jaltero.bean.Item
import com.jaltero.newcorepro.R
import com.jaltero.preferences.BtPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * PrintPreviewActivity's "扫码打印其他产品" starts ScanPrintActivity (printNumber,
 * printMode); each label code scanned ("codeId|codeType|code|quantity", by camera or the bound
 * Bluetooth scanner) is looked up with RestAPI.getProductsQrcode and printed as a new label.
 */
@RunWith(RobolectricTestRunner::class)
class ScanPrintActivityTest {
    @get:Rule
    val backend = Backend()
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Only product lookups by label code are counted.
     */
    private fun qrRequests() = backend.server.requests().filter { it.path == "/api/products/qrcode" }

    private fun prepare() {
        login(backend)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Binding Printer.ADDRESS makes the scanner screen connect to the socket the tests read.
        BtPreferences.bindPrinterDevice(context, 1L, "TSC-A1", Printer.ADDRESS)
    }

    /** Brings ScanPrintActivity up as its caller started it and waits for the printer. */
    private fun openScanner(caller: android.app.Activity): ScanPrintActivity {
        // Counting toasts first makes the wait need a new toast, because the preview's own 打印机设置完成
        // toast is already the last one.
        val toasts = ShadowToast.shownToastCount()
        val scanner = openStarted(caller, ScanPrintActivity::class.java)
        backend.await { ShadowToast.shownToastCount() > toasts && lastToast() == "打印机设置完成" }
        return scanner
    }

    private fun scanWithCamera(scanner: ScanPrintActivity, code: String) {
        val requests = qrRequests().size
        // handleDecode returns true when it takes the code; the wait then needs the lookup sent
        // and the latest dialog closed.
        assertTrue(scanner.handleDecode(code, "QR_CODE"))
        backend.await { qrRequests().size > requests && !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun fromThePreviewEachScannedLabelIsPrintedAgain() {
        prepare()
        val item = Item("301", "法兰盘", "A100", "件", linkedMapOf("材质" to "304不锈钢", "规格" to "DN50"))
        val preview = open(host, Intent(host, PrintPreviewActivity::class.java).putExtra("productItem", item)
                .putExtra("codeId", "QR1001").putExtra("codeType", "1").putExtra("attrs", "304不锈钢 DN50 ")
                .putExtra("quantity", "5"), PrintPreviewActivity::class.java)
        backend.await { lastToast() == "打印机设置完成" }
        // Copies go from 1 to 2 and reach the scanner as printNumber.
        preview.findViewById<View>(R.id.add_number).performClick()
        idle()
        preview.findViewById<View>(R.id.print_other_btn).performClick()
        idle()
        assertFalse(Printer.socket().isConnected) // the preview lets go of the printer
        ShadowBluetoothDevice.reset() // the printer takes a new connection

        val scanner = openScanner(preview)
        assertEquals(2, scanner.intent.getIntExtra("printNumber", 0))
        // printMode 1 is the mode that prints the big label seen below.
        assertEquals(1, scanner.intent.getIntExtra("printMode", -1))

        // The scanned quantity, 3, replaces the preview's 5 in the new QR text; only the id and
        // the code go to the server.
        scanWithCamera(scanner, "QR1001|1|A100|3")
        assertEquals(mapOf("id" to "QR1001", "code" to "A100"), qrRequests().last().params)
        assertEquals(Printer.setup(100, 50) +
                Printer.text(10, 10, 1, "QR1001") +
                Printer.text(270, 10, 2, "法兰盘") +
                Printer.text(270, 70, 2, "A100") +
                Printer.text(270, 130, 2, "304不锈钢 DN50 ") +
                "QRCODE 15,40,H,8,A,0,\"QR1001|1|A100|3\"\n" +
                "PRINT 1, 2\n", Printer.received())
        // the camera waits for a tap before the next label
        assertEquals(View.VISIBLE, scanner.findViewById<View>(R.id.start_qr).visibility)
        // A second decode before the tap returns false and sends nothing.
        assertFalse(scanner.handleDecode("QR1001|1|A100|3", "QR_CODE"))
        scanner.findViewById<View>(R.id.start_qr).performClick()
        idle()
        scanWithCamera(scanner, "QR1001|1|A100|3")
        // After the tap the same code is taken again, making two lookups.
        assertEquals(2, qrRequests().size)
    }

    @Test
    fun theSmallLabelAndCodesThatAreNoLabel() {
        prepare()
        // Started directly with mode 0 and one copy.
        host.startActivityForResult(Intent(host, ScanPrintActivity::class.java)
                .putExtra("printNumber", 1).putExtra("printMode", 0), 1)
        val scanner = openScanner(host)

        scanWithCamera(scanner, "QR1002|1|B200|1")
        // Mode 0 prints a 60 × 30 mm label at scale 1, with text at x 180 and a QR cell size of 5
        // instead of 8; the attribute line comes from the server's product.
        assertEquals(Printer.setup(60, 30) +
                Printer.text(10, 10, 1, "QR1002") +
                Printer.text(180, 10, 1, "轴套") +
                Printer.text(180, 50, 1, "B200") +
                Printer.text(180, 80, 1, "铜 ") +
                "QRCODE 15,40,H,5,A,0,\"QR1002|1|B200|1\"\n" +
                "PRINT 1, 1\n", Printer.received())

        // a code of another form is not a label: nothing is asked or printed
        scanner.findViewById<View>(R.id.start_qr).performClick()
        idle()
        val requests = qrRequests().size
        // handleDecode takes the code, yet with only two parts it is no label, so the lookup count
        // stays the same.
        assertTrue(scanner.handleDecode("A100|SN0001", "QR_CODE"))
        idle()
        assertEquals(requests, qrRequests().size)
        // nor is one whose type is no number
        scanner.restartPreviewAfterDelay(0)
        idle()
        // After the preview restarts, a code with four parts but the non-numeric type A is taken
        // and still starts no lookup.
        assertTrue(scanner.handleDecode("QR1002|A|B200|1", "QR_CODE"))
        idle()
        assertEquals(requests, qrRequests().size)

        // a label the server does not know: its message, and nothing printed
        scanner.restartPreviewAfterDelay(0)
        idle()
        // An unknown label is still looked up, and the server's 记录不存在 message is shown as a toast.
        scanWithCamera(scanner, "QR9999|1|Z999|1")
        assertEquals("记录不存在", lastToast())
        // The sink is empty here: the earlier received() drained the previous label, and nothing
        // new was written.
        assertEquals("", Printer.received())
    }

    @Test
    fun theBoundBluetoothScannerReplacesTheCamera() {
        prepare()
        // Binding a barcode scanner switches the screen from camera input to Bluetooth input.
        BtPreferences.bindBarscanDevice(context, 1L, "BIM-S1", "00:11:22:33:44:55")
        BluetoothConnect.Start(context, arrayOf("BIM-S1", "00:11:22:33:44:55")) // its service runs
        host.startActivityForResult(Intent(host, ScanPrintActivity::class.java)
                .putExtra("printNumber", 1).putExtra("printMode", 1), 1)
        val scanner = openScanner(host)
        // The Bluetooth layout replaces the camera layout, and camera decodes are then refused.
        backend.await { scanner.findViewById<View>(R.id.btscan_layout).visibility == View.VISIBLE }
        assertEquals(View.GONE, scanner.findViewById<View>(R.id.camera_layout).visibility)
        assertFalse(scanner.handleDecode("QR1002|1|B200|4", "QR_CODE"))

        // Bytes from the scanner's connection take the same lookup and print path as a camera
        // scan.
        BluetoothConnect.receive("QR1002|1|B200|4".toByteArray())
        backend.await { qrRequests().isNotEmpty() && !ShadowDialog.getLatestDialog().isShowing }
        // The scanned quantity, 4, lands in the QR text, and one copy prints.
        assertTrue(Printer.received().endsWith("QRCODE 15,40,H,8,A,0,\"QR1002|1|B200|4\"\nPRINT 1, 1\n"))

        // leaving asks first, then lets go of the printer and the scanner
        scanner.onBackPressed()
        // Back opens a confirmation dialog instead of closing at once.
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(scanner.isFinishing)
        assertFalse(ATConnectThread.CONNECT_BLUETOOTH_SUCCESS)
        assertFalse(Printer.socket().isConnected)
    }
}

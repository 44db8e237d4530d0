/*
 * Each test opens the scanner for a result, then feeds it a code by one input path (handleDecode,
 * a PDA broadcast or key presses) or presses back. It then reads what the scanner's shadow holds,
 * as the caller's onActivityResult would see it. Giving up is also checked to clear
 * ATConnectThread's static connected flag when a Bluetooth scanner is saved for the user.
 */
package com.jaltero.activity

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.widget.TextView
import com.bim.io.ATConnectThread
import com.jaltero.bean.AuthUser
import com.jaltero.helper.AuthUserHelper
import com.jaltero.ncbase.PDAHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A screen starts ZXingActivity for a result (as BaseSearchViewActivity's scan button does)
 * and gets the code back as RESULT_OK extra "content", whitespace removed, whichever source read
 * it; back asks first.
 */
@RunWith(RobolectricTestRunner::class)
class ZXingActivityTest {
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openScanner(): ZXingActivity {
        host.startActivityForResult(Intent(host, ZXingActivity::class.java), 103)
        // startActivityForResult is only recorded on the host. Its intent is popped here and built
        // into a real ZXingActivity, so the scanner sees the same extras the caller sent.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(ZXingActivity::class.java.name, started.intent.component!!.className)
        val scanner = Robolectric.buildActivity(ZXingActivity::class.java, started.intent).setup().get()
        idle()
        return scanner
    }

    /** What the caller receives in onActivityResult: the result code and the "content" extra. */
    private fun returned(scanner: ZXingActivity): Pair<Int, String?> {
        // A scanner that has not finished has delivered nothing, so each result check starts by
        // requiring it to be finishing.
        assertTrue(scanner.isFinishing)
        val shadow = shadowOf(scanner)
        return Pair(shadow.resultCode, shadow.resultIntent?.getStringExtra("content"))
    }

    @Test
    fun aCameraDecodeComesBackWithoutWhitespace() {
        val scanner = openScanner()
        // Whitespace inside the code is removed as well as at its ends: "SN 001|1|A100 |5" becomes
        // "SN001|1|A100|5".
        assertTrue(scanner.handleDecode("SN 001|1|A100 |5", "QR_CODE"))
        assertEquals(Pair(Activity.RESULT_OK, "SN001|1|A100|5"), returned(scanner))
    }

    @Test
    fun aPdaScanBroadcastComesBackWithoutWhitespace() {
        val scanner = openScanner()
        // The broadcast goes through the application, and idle() delivers it to the scanner's
        // receiver. The leading space, tab and newline are all dropped, so " P-01\t9\n" gives
        // "P-019".
        RuntimeEnvironment.getApplication().sendBroadcast(
                Intent(PDAHelper.ACTION_SCAN_RESULT).putExtra(PDAHelper.EXTRA_SCAN_DATA, " P-01\t9\n"))
        idle()
        assertEquals(Pair(Activity.RESULT_OK, "P-019"), returned(scanner))
    }

    @Test
    fun aScanGunCodeEndsWithEnter() {
        val scanner = openScanner()
        // Nothing is returned until Enter arrives. KEYCODE_A comes back as lowercase "a" and the
        // space is dropped, so A, 1, space, 2 then Enter gives "a12".
        for (code in intArrayOf(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_2)) {
            scanner.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))
        }
        assertFalse(scanner.isFinishing)
        scanner.onKeyDown(KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals(Pair(Activity.RESULT_OK, "a12"), returned(scanner))
    }

    @Test
    fun aBlankCodeIsIgnored() {
        val scanner = openScanner()
        // handleDecode still returns true for a blank code, but no result Intent is set and the
        // screen stays open.
        assertTrue(scanner.handleDecode(" \n\t", "QR_CODE"))
        assertFalse(scanner.isFinishing)
        assertNull(shadowOf(scanner).resultIntent)
    }

    @Test
    fun backAsksBeforeGivingUp() {
        val scanner = openScanner()
        scanner.onBackPressed()
        idle()
        // The confirm dialog is shown through the main looper, hence the idle() before it is read.
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("确定放弃扫描吗？", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // The negative button only dismisses the dialog and keeps scanning.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertFalse(scanner.isFinishing)

        scanner.onBackPressed()
        idle()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button gives up: the scanner finishes with RESULT_CANCELED and no result
        // Intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Pair(Activity.RESULT_CANCELED, null), returned(scanner))
        assertNull(shadowOf(scanner).resultIntent)
    }

    @Test
    fun givingUpStopsTheBoundBluetoothScanner() {
        val context = RuntimeEnvironment.getApplication()
        AuthUserHelper.saveAuthUser(context, AuthUser(id = 7))
        // These keys end in the saved AuthUser's id, 7, so they match the user saved just above.
        context.getSharedPreferences("bt_devices", Context.MODE_PRIVATE).edit()
                .putString("barscan_name_7", "BIM-S1").putString("barscan_address_7", "00:11:22:33:44:55").commit()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // The flag is static. It is set to true here so the test can see the giving-up path reset
        // it to false.
        ATConnectThread.CONNECT_BLUETOOTH_SUCCESS = true

        val scanner = openScanner()
        scanner.onBackPressed()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(ATConnectThread.CONNECT_BLUETOOTH_SUCCESS)
        assertEquals(Pair(Activity.RESULT_CANCELED, null), returned(scanner))
    }
}

/*
 * Stores two bound devices for user id 1 directly in BtPreferences, opens MyDevicesActivity and
 * taps the first row of one list to reach DeviceDetailActivity. confirm presses a detail button,
 * reads the question from the latest AlertDialog and presses the chosen answer, so a test can
 * check both the wording and the outcome. The tests then read the detail's result intent and
 * BtPreferences to see which records changed.
 */
package com.jaltero.activity.my

import com.jaltero.Screens
import com.jaltero.Screens.login
import com.jaltero.Screens.open
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.idle
import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.newcorepro.R
import com.jaltero.preferences.BtPreferences
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
 * The bound device's row in MyDevicesActivity opens DeviceDetailActivity (title, address,
 * deviceType); after a confirm it unbinds the device (result 1) or forgets it (result 2).
 */
@RunWith(RobolectricTestRunner::class)
class DeviceDetailActivityTest {
    @get:Rule
    val backend = Backend()
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val context = RuntimeEnvironment.getApplication()

    /** admin has a scanner and a printer, both bound; the row of kind listId is tapped. */
    private fun openDetail(listId: Int): DeviceDetailActivity {
        login(backend)
        // Each device is both added to the user's list and bound, so its row is the bound one and
        // tapping it opens the detail instead of binding.
        BtPreferences.addMyBarscanDevice(context, 1L, "BIM-S1", "00:11:22:33:44:55")
        BtPreferences.bindBarscanDevice(context, 1L, "BIM-S1", "00:11:22:33:44:55")
        BtPreferences.addMyPrinterDevice(context, 1L, "TSC-A1", "00:11:22:33:44:66")
        BtPreferences.bindPrinterDevice(context, 1L, "TSC-A1", "00:11:22:33:44:66")
        val myDevices = open(host, Intent(host, MyDevicesActivity::class.java), MyDevicesActivity::class.java)
        // Child 0 is the only row in each list here.
        myDevices.findViewById<android.view.ViewGroup>(listId).getChildAt(0).performClick()
        idle()
        return openStarted(myDevices, DeviceDetailActivity::class.java)
    }

    /** Taps button, answers the confirm dialog with answer, and gives the dialog's question. */
    private fun confirm(detail: DeviceDetailActivity, button: Int, answer: Int): String {
        detail.findViewById<View>(button).performClick()
        idle()
        // The cast assumes a support AlertDialog and fails for any other dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The question is read before the answer is pressed.
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.getButton(answer).performClick()
        idle()
        return message
    }

    @Test
    fun unbindingKeepsThePrinterAmongMyDevices() {
        val detail = openDetail(R.id.printer_list)
        assertEquals("TSC-A1", detail.supportActionBar!!.title)

        assertEquals("确定解绑设备 TSC-A1？", confirm(detail, R.id.disconnect_btn, AlertDialog.BUTTON_NEGATIVE))
        // A negative answer leaves the detail open and the stored devices as they were.
        assertFalse(detail.isFinishing)

        // The second attempt is confirmed and finishes the detail with its result.
        confirm(detail, R.id.disconnect_btn, AlertDialog.BUTTON_POSITIVE)
        assertTrue(detail.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        assertEquals(DeviceDetailActivity.RESULT_UNBIND, shadowOf(detail).resultIntent.getIntExtra("result", 0))
        assertEquals(2, shadowOf(detail).resultIntent.getIntExtra("deviceType", 0))
        // Unbinding clears only the binding: the printer stays in the user's device list.
        assertNull(BtPreferences.getBindPrinterDeviceInfo(context, 1L))
        assertEquals(listOf("00:11:22:33:44:66"), BtPreferences.getMyPrinterDevices(context, 1L).map { it[1] })
        // the scanner is untouched
        assertArrayEquals(arrayOf("BIM-S1", "00:11:22:33:44:55"), BtPreferences.getBindBarscanDeviceInfo(context, 1L))
    }

    @Test
    fun forgettingTheScannerRemovesIt() {
        val detail = openDetail(R.id.barscan_list)
        // On the ignore button, the positive answer deletes the device.
        assertEquals("确定删除设备 BIM-S1？", confirm(detail, R.id.ignore_btn, AlertDialog.BUTTON_POSITIVE))
        val result = shadowOf(detail).resultIntent
        assertEquals(DeviceDetailActivity.RESULT_DELETE, result.getIntExtra("result", 0))
        assertEquals(1, result.getIntExtra("deviceType", 0))
        // The delete result also carries the device's address.
        assertEquals("00:11:22:33:44:55", result.getStringExtra("deviceAddress"))
        assertNull(BtPreferences.getBindBarscanDeviceInfo(context, 1L))
        // Forgetting removes both the binding and the list entry, while the printer list keeps its
        // one device.
        assertTrue(BtPreferences.getMyBarscanDevices(context, 1L).isEmpty())
        assertEquals(1, BtPreferences.getMyPrinterDevices(context, 1L).size)
    }
}

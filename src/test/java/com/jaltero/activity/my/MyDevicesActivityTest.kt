/*
 * Exercises MyDevicesActivity as the hub of the device screens. add answers for AddDeviceActivity
 * by catching the intent started for a result and replying with a name, address and type as
 * BTDevicesActivity returns them. rows flattens each row's name, address and status text into one
 * string, so a whole list compares in one assertion. The tests check binding and rebinding,
 * per-user storage in BtPreferences, the handling of DeviceDetailActivity's result, and the link
 * to the failed-connection help.
 */
package com.jaltero.activity.my

import com.jaltero.Screens
import com.jaltero.Screens.login
import com.jaltero.Screens.open
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.newcorepro.R
import com.jaltero.preferences.BtPreferences
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * IndexMyFragment's "我的设备" row opens MyDevicesActivity: the signed-in user's scanners
 * and printers, the bound one of each marked; adding one binds it, tapping another binds that one,
 * tapping the bound one opens its detail. Its link explains failed connections.
 */
@RunWith(RobolectricTestRunner::class)
class MyDevicesActivityTest {
    @get:Rule
    val backend = Backend()
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val context = RuntimeEnvironment.getApplication()

    private fun openScreen(): MyDevicesActivity =
            open(host, Intent(host, MyDevicesActivity::class.java), MyDevicesActivity::class.java)

    /** Each row of a list as "name address status". */
    private fun MyDevicesActivity.rows(listId: Int): List<String> {
        // The list's direct child views are counted, so each device must be its own child row.
        val list = findViewById<ViewGroup>(listId)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            listOf(R.id.device_name, R.id.device_address, R.id.device_status)
                    .joinToString(" ") { row.findViewById<TextView>(it).text.toString() }
        }
    }

    private fun MyDevicesActivity.tapRow(listId: Int, index: Int) {
        findViewById<ViewGroup>(listId).getChildAt(index).performClick()
        idle()
    }

    /** The user adds a device: AddDeviceActivity (with BTDevicesActivity) hands back what was picked. */
    private fun MyDevicesActivity.add(name: String?, address: String, type: Int) {
        findViewById<View>(R.id.add_device_btn).performClick()
        idle()
        // The add button must start AddDeviceActivity for a result, and its intent is reused so
        // the reply matches that request.
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(AddDeviceActivity::class.java.name, started.intent.component!!.className)
        val picked = Intent().putExtra(BTDevicesActivity.EXTRA_DEVICE_NAME, name)
                .putExtra(BTDevicesActivity.EXTRA_DEVICE_ADDRESS, address)
                .putExtra(BTDevicesActivity.EXTRA_DEVICE_TYPE, type)
        // The reply goes back on the same intent with RESULT_OK, just as a real pick would.
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, picked)
        idle()
    }

    @Test
    fun addedDevicesAreBoundPerUserAndTappingAnotherBindsIt() {
        login(backend)
        val screen = openScreen()
        assertEquals("我的设备", screen.supportActionBar!!.title)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.barscan_empty).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.printer_empty).visibility)

        // Each added device becomes the bound one of its kind, so the first printer is bound and
        // then displaced by the second.
        screen.add("BIM-S1", "00:11:22:33:44:55", 1)
        screen.add("TSC-A1", "00:11:22:33:44:66", 2)
        // A null name is shown as the address in both the name and address columns, and the toast
        // names the address.
        screen.add(null, "00:11:22:33:44:77", 2)
        assertEquals("已绑定 00:11:22:33:44:77", lastToast())
        assertEquals(listOf("BIM-S1 00:11:22:33:44:55 已绑定"), screen.rows(R.id.barscan_list))
        assertEquals(listOf("TSC-A1 00:11:22:33:44:66 点击绑定", "00:11:22:33:44:77 00:11:22:33:44:77 已绑定"),
                screen.rows(R.id.printer_list))
        // With at least one printer the printer empty view is hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.printer_empty).visibility)

        // Tapping the unbound printer row binds it and unbinds the other one; tapping a bound row
        // would open its detail instead.
        screen.tapRow(R.id.printer_list, 0)
        assertEquals(listOf("TSC-A1 00:11:22:33:44:66 已绑定", "00:11:22:33:44:77 00:11:22:33:44:77 点击绑定"),
                screen.rows(R.id.printer_list))
        // what the label and scan screens read
        assertArrayEquals(arrayOf("TSC-A1", "00:11:22:33:44:66"), BtPreferences.getBindPrinterDeviceInfo(context, 1L))
        assertArrayEquals(arrayOf("BIM-S1", "00:11:22:33:44:55"), BtPreferences.getBindBarscanDeviceInfo(context, 1L))

        // the devices belong to the signed-in user: another user has none
        login(backend, "free", "654321")
        val other = openScreen()
        assertTrue(other.rows(R.id.barscan_list).isEmpty() && other.rows(R.id.printer_list).isEmpty())
        assertNull(BtPreferences.getBindPrinterDeviceInfo(context, 2L))
    }

    @Test
    fun theBoundDeviceOpensItsDetailAndComesBackChanged() {
        login(backend)
        val screen = openScreen()
        screen.add("TSC-A1", "00:11:22:33:44:66", 2)
        screen.tapRow(R.id.printer_list, 0)
        val detail = openStarted(screen, DeviceDetailActivity::class.java)
        assertEquals("TSC-A1", detail.intent.getStringExtra("title"))
        assertEquals("00:11:22:33:44:66", detail.intent.getStringExtra("address"))
        assertEquals(2, detail.intent.getIntExtra("deviceType", 0))

        // the detail unbinds it (DeviceDetailActivityTest) and hands back result 1
        BtPreferences.unbindPrinterDevice(context, 1L)
        shadowOf(screen).receiveResult(detail.intent, Activity.RESULT_OK,
                Intent().putExtra("result", DeviceDetailActivity.RESULT_UNBIND).putExtra("deviceType", 2))
        idle()
        // The unbind result is toasted, and the printer's row offers binding again.
        assertEquals("已解绑", lastToast())
        assertEquals(listOf("TSC-A1 00:11:22:33:44:66 点击绑定"), screen.rows(R.id.printer_list))
    }

    @Test
    fun theFailedConnectionLinkExplainsTheReasons() {
        login(backend)
        val screen = openScreen()
        screen.findViewById<View>(R.id.failed_reason_btn).performClick()
        idle()
        // The help screen is checked by its title and one line of its text.
        val reasons = openStarted(screen, BTFailedReasonActivity::class.java)
        assertEquals("连接失败原因", reasons.supportActionBar!!.title)
        assertTrue(reasons.findViewById<TextView>(R.id.text).text.contains("设备没有与手机配对"))
    }
}

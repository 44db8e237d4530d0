/*
 * Walks the add-device path under Robolectric using the shadowed Bluetooth adapter. openPicker
 * logs in, opens MyDevicesActivity from a bare host, taps the add button and then a kind button,
 * and returns AddDeviceActivity together with the BTDevicesActivity it started. Discovery is
 * simulated by broadcasting the platform's found and finished actions through the application,
 * then idling so receivers run. The tests check the listed devices, the search dialog, the
 * picker's result and how AddDeviceActivity handles it.
 */
package com.jaltero.activity.my

import com.jaltero.Screens
import com.jaltero.Screens.login
import com.jaltero.Screens.open
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.idle
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.Backend
import com.jaltero.newcorepro.R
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
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog

/**
 * MyDevicesActivity's "添加设备" opens AddDeviceActivity; picking scanner (type 1) or printer
 * (type 2) opens BTDevicesActivity, which lists the paired devices and those discovery finds;
 * the tapped one goes back through AddDeviceActivity to MyDevicesActivity.
 */
@RunWith(RobolectricTestRunner::class)
class AddDeviceActivityTest {
    @get:Rule
    val backend = Backend()
    /**
     * A plain set-up AppCompatActivity serves only as the context that starts MyDevicesActivity.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * This is Robolectric's shadowed default adapter, and each test sets its enabled state and
     * bonded devices before the picker opens.
     */
    private val adapter = BluetoothAdapter.getDefaultAdapter()

    /**
     * A null name models a device that reports none.
     */
    private fun device(address: String, name: String?): BluetoothDevice =
            ShadowBluetoothDevice.newInstance(address).also { shadowOf(it).setName(name) }

    private fun RecyclerView.titles(): List<String> = Screens.rows(this, 480, 4000).map { Screens.text(it, R.id.item_title) }

    /**
     * A null device sends discovery-finished instead of a found event, and idle lets the broadcast
     * reach the picker's receivers before views are checked.
     */
    private fun discovered(device: BluetoothDevice?) {
        val intent = if (device == null) Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        else Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
        RuntimeEnvironment.getApplication().sendBroadcast(intent)
        idle()
    }

    private fun openPicker(kindButton: Int): Pair<AddDeviceActivity, BTDevicesActivity> {
        login(backend)
        val myDevices = open(host, Intent(host, MyDevicesActivity::class.java), MyDevicesActivity::class.java)
        myDevices.findViewById<View>(R.id.add_device_btn).performClick()
        idle()
        val add = openStarted(myDevices, AddDeviceActivity::class.java)
        assertEquals("添加设备", add.supportActionBar!!.title)
        add.findViewById<View>(kindButton).performClick()
        idle()
        // The picker is the activity that add started, so the kind tap must be what starts it.
        return Pair(add, openStarted(add, BTDevicesActivity::class.java))
    }

    @Test
    fun aPairedOrFoundPrinterIsHandedBackToMyDevices() {
        shadowOf(adapter).setEnabled(true)
        // The printer is paired before the picker opens, so it is listed before discovery reports
        // anything.
        shadowOf(adapter).setBondedDevices(setOf(device("00:11:22:33:44:66", "TSC-A1")))
        val (add, picker) = openPicker(R.id.bt_printer_device)
        assertEquals(2, picker.intent.getIntExtra(BTDevicesActivity.EXTRA_DEVICE_TYPE, 0))
        assertEquals("选择设备", picker.supportActionBar!!.title)
        // Opening the picker starts discovery and shows the searching dialog until the finished
        // broadcast.
        assertTrue(adapter.isDiscovering)
        assertTrue(ShadowDialog.getLatestDialog().isShowing) // searching

        // discovery finds the paired printer again and one without a name
        discovered(device("00:11:22:33:44:66", "TSC-A1"))
        discovered(device("00:11:22:33:44:77", null))
        discovered(null)
        // The finished broadcast dismisses the searching dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val list = picker.findViewById<RecyclerView>(R.id.recycler_list)
        // The paired printer found again is listed once, and the nameless device is titled by its
        // address.
        assertEquals(listOf("TSC-A1", "00:11:22:33:44:77"), list.titles())

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(picker.isFinishing)
        val picked = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The name extra stays null instead of taking the address shown as the title, while the
        // address and the type from the picker's intent are returned.
        assertNull(picked.getStringExtra(BTDevicesActivity.EXTRA_DEVICE_NAME))
        assertEquals("00:11:22:33:44:77", picked.getStringExtra(BTDevicesActivity.EXTRA_DEVICE_ADDRESS))
        assertEquals(2, picked.getIntExtra(BTDevicesActivity.EXTRA_DEVICE_TYPE, 0))

        // AddDeviceActivity passes the pick on unchanged and closes
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, picked)
        assertTrue(add.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        assertEquals("00:11:22:33:44:77", shadowOf(add).resultIntent.getStringExtra(BTDevicesActivity.EXTRA_DEVICE_ADDRESS))
    }

    @Test
    fun nothingFoundOffersAnotherSearchAndBackKeepsAddOpen() {
        shadowOf(adapter).setEnabled(true)
        val (add, picker) = openPicker(R.id.bt_scanner_device)
        assertEquals(1, picker.intent.getIntExtra(BTDevicesActivity.EXTRA_DEVICE_TYPE, 0))
        // A search that finds nothing shows the empty view.
        discovered(null)
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.empty_view).visibility)

        // The research button hides the empty view and searches again, and a device found in that
        // second round lists normally.
        picker.findViewById<View>(R.id.research_button).performClick()
        idle()
        assertEquals(View.GONE, picker.findViewById<View>(R.id.empty_view).visibility)
        discovered(device("00:11:22:33:44:55", "BIM-S1"))
        discovered(null)
        assertEquals(listOf("BIM-S1"), picker.findViewById<RecyclerView>(R.id.recycler_list).titles())

        // leaving the list without a pick keeps the user on AddDeviceActivity
        picker.onBackPressed()
        // The picker's own result code after back is delivered, with null data.
        shadowOf(add).receiveResult(picker.intent, shadowOf(picker).resultCode, null)
        assertFalse(add.isFinishing)
    }
}

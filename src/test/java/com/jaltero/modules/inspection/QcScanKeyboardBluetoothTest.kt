/*
 * Tests QcTaskQRScanActivity, the SN scanner that a report opens, along with the number keyboard's
 * focus key. It also tests BluetoothStatusActivity's help flow and how the report tab reacts to a
 * Bluetooth keyboard. reportTab() enables the default adapter, opens report 9101, and turns the
 * pager to the progress page and back to the report page, idling after each step.
 * connectKeyboard() marks a profile connected and sends the ACL-connected broadcast. scan() feeds
 * one decoded code and restarts the preview before the next. Scan results reach the detail through
 * Screens.returnResult, where the counts and SN rows are checked.
 */
package com.jaltero.modules.inspection

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.DialogInterface
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.bean.CodeSN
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/** Scanning SNs for a report, the number keyboard's next key, Bluetooth keyboard help. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2000dp")
class QcScanKeyboardBluetoothTest {
    @get:Rule
    val backend = Backend()

    private fun reportTab(): ProcedureQcDetailActivity {
        val host = Screens.login(backend)
        // Bluetooth is enabled before the screen opens, so the report tab starts with the adapter
        // on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val screen = Screens.open(host, ProcedureQcDetailActivity.newIntent(host, 9101, "all"), ProcedureQcDetailActivity::class.java)
        val pager = screen.findViewById<android.support.v4.view.ViewPager>(R.id.viewpager)
        backend.await { pager.adapter != null }
        Screens.idle()
        pager.currentItem = 0
        Screens.idle()
        pager.currentItem = 1
        Screens.idle()
        return screen
    }

    private fun connectKeyboard(screen: Activity) {
        // Sets the profile state, then broadcasts the connection and idles so the screen's
        // handling runs before the test checks it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(4, BluetoothProfile.STATE_CONNECTED)
        screen.sendBroadcast(android.content.Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED))
        Screens.idle()
    }

    private fun scan(screen: QcTaskQRScanActivity, code: String) {
        // Fails the test if the scanner rejects the code; a rejected code still shows its toast or
        // dialog, which the caller checks.
        assertTrue(screen.handleDecode(code, "QR_CODE"))
        Screens.idle()
        screen.restartPreviewAfterDelay(0)
        Screens.idle()
    }

    @Test
    fun scannedCodesCountTheReportsQuantityAndListItsSns() {
        val host = Screens.login(backend)
        val detail = Screens.open(host, ProcedureQcDetailActivity.newIntent(host, 9102, "all"), ProcedureQcDetailActivity::class.java)
        // The scan button is awaited because it becomes visible only once the detail has loaded.
        backend.await { detail.findViewById<View>(R.id.sn_scan_btn)?.visibility == View.VISIBLE }
        Screens.tap(detail.findViewById(R.id.sn_scan_btn))
        val screen = Screens.openStarted(detail, QcTaskQRScanActivity::class.java)
        assertEquals("轴套", Screens.text(screen.window.decorView, R.id.item_title))

        scan(screen, "c1|1|B200|1|SN2001|SC20261202")
        scan(screen, "c2|1|B200|1|SN2002")
        // Both codes are accepted, including the second one, which carries no bill field.
        assertEquals("2", Screens.text(screen.window.decorView, R.id.item_scanned))
        // the same code again, another bill, an SN not waiting, another product
        scan(screen, "c1|1|B200|1|SN2001")
        assertEquals("当前产品已扫码", Screens.lastToast())
        scan(screen, "c3|1|B200|1|SN2003|SC9999")
        assertEquals("该产品不属于当前生产单", Screens.lastToast())
        scan(screen, "c4|1|B200|1|SN9999")
        assertEquals("该产品SN不在待检验列表里", Screens.lastToast())
        scan(screen, "A100|3")
        // This code raises a dialog rather than a toast, and the scanned count stays at 2.
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        assertEquals("2", Screens.text(screen.window.decorView, R.id.item_scanned))

        screen.onOptionsItemSelected(RoboMenuItem(com.jaltero.procedure.R.id.confirm))
        // Confirm returns RESULT_OK with a quantity of 2.0 and the scanned CodeSNs in scan order.
        val (code, data) = Screens.result(screen)
        assertEquals(Activity.RESULT_OK, code)
        assertEquals(2.0, data!!.getDoubleExtra("quantity", 0.0), 0.0)
        assertEquals(listOf("SN2001", "SN2002"), data.getParcelableArrayListExtra<CodeSN>("scannedCodes").map { it.sn })

        Screens.returnResult(detail, screen)
        assertEquals("已扫描：2个", Screens.text(detail.window.decorView, R.id.qc_scan_number_text))
        assertEquals(2, detail.findViewById<LinearLayout>(R.id.qc_sn_items_layout).childCount)
        // Report 9102 had 6 waiting (see QcReportTest), so after 2 scanned SNs it offers 6 - 2 =
        // 4.
        assertEquals("可检验4个", Screens.text(detail.window.decorView, R.id.quantity_message))
    }

    @Test
    fun theNextKeyMovesToTheNextItem() {
        // A bare Activity with two EditTexts, each given a generated id, tests the keyboard away
        // from the QC screens.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val inputs = mutableListOf(EditText(host).apply { id = View.generateViewId() }, EditText(host).apply { id = View.generateViewId() })
        host.setContentView(LinearLayout(host).apply { inputs.forEach { addView(it) } })
        val keyboard = ProcedureQcUpdateKeyboard(ProcedureQcUpdateFragment(), host, host, R.xml.newcore_num_keyboard, inputs)
        inputs[0].requestFocus()
        // The focus-change key code is looked up from its resource integer. handleSpecialKey
        // reports that it handled the key, and focus moves to the next input in the list.
        assertTrue(keyboard.handleSpecialKey(inputs[0], keyboard.getKeyCode(R.integer.keycode_foucs_change)))
        assertTrue(inputs[1].hasFocus())
    }

    @Test
    fun bluetoothHelpLeadsToTheSettingsAndBackWithWhatTheUserChose() {
        val host = Screens.login(backend)
        // ProcedureQcDetailActivity after a failed automatic connect
        val screen = Screens.open(host, BluetoothStatusActivity.newInstance(host, 0), BluetoothStatusActivity::class.java)
        // Opened with state 0, the screen shows the not-connected layout.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.notConnectLayout).visibility)
        Screens.tap(screen.findViewById(R.id.btStartConnect))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.connectHelpLayout).visibility)
        assertEquals("连接帮助", screen.supportActionBar!!.title)
        // btConnect starts the system Bluetooth settings.
        Screens.tap(screen.findViewById(R.id.btConnect))
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.action)

        // back from the settings, enabled but nothing connected: try again or type by hand (-100)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // receiveResult plays the return from the settings, cancelled, with the adapter now
        // enabled.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null)
        Screens.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Screens.idle()
        assertEquals(-100, Screens.result(screen).first)

        // connected: the operation guide, until "don't show again"
        val guide = Screens.open(host, BluetoothStatusActivity.newInstance(host, 2), BluetoothStatusActivity::class.java)
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.operateHelpLayout).visibility)
        Screens.tap(guide.findViewById(R.id.btNotTipAgain))
        assertEquals(Activity.RESULT_OK, Screens.result(guide).first)
        // "Don't show again" stores false in BtPreferences and finishes with RESULT_OK, while the
        // plain OK button finishes with 100.
        assertFalse(BtPreferences.getShowOperateGuildStatus(host))
        val ok = Screens.open(host, BluetoothStatusActivity.newInstance(host, 2), BluetoothStatusActivity::class.java)
        Screens.tap(ok.findViewById(R.id.btOperateOk))
        assertEquals(100, Screens.result(ok).first)
    }

    @Test
    fun onTheReportTabTheBluetoothSwitchShowsAndWithoutAKeyboardOffersHelp() {
        // the keyboard feature is on unless turned off: the user goes to the report tab
        val screen = reportTab()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.startConnectHelp).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.clearAllDataLayout).visibility)
        // On the report tab the Bluetooth switch item is visible in the options menu.
        assertTrue(shadowOf(screen).optionsMenu.findItem(R.id.blueToolSwitch).isVisible)
        // the help strip opens the connect help
        Screens.tap(screen.findViewById(R.id.startConnectHelp))
        // The help is started for a result, so the detail receives BluetoothStatusActivity's
        // result code.
        val help = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(BluetoothStatusActivity::class.java.name, help.component!!.className)

        // a keyboard connects: help goes, and once something is typed "clear all" shows
        connectKeyboard(screen)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.startConnectHelp).visibility)
        // The second child of qc_container is the measured item, and its first result input takes
        // the typed value.
        val input = screen.findViewById<LinearLayout>(R.id.qc_container).getChildAt(1)
                .findViewById<LinearLayout>(R.id.result_layout).getChildAt(0) as EditText
        input.setText("50")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.clearAllDataLayout).visibility)
        Thread.sleep(2100)
        Screens.tap(screen.findViewById(R.id.clearAllDataLayout))
        // Clear all empties the typed value.
        assertEquals("", input.text.toString())
    }

    @Test
    fun clearAllLeavesNoItemTickedAndTypedValuesTickByTheirLimits() {
        // Adds a third item that has only a maxValue of 0.05 to report 9101's stored standard
        // before the screen opens.
        backend.server.collection("qcDetails").map { it.asJsonObject }.single { it["processingId"].asLong == 9101L }
                .getAsJsonObject("qcInfo").getAsJsonObject("qcStandard").getAsJsonArray("qcItems")
                .add(JsonParser().parse("""{"id": 3, "name": "跳动", "requirements": "≤0.05", "maxValue": 0.05}"""))
        val screen = reportTab()
        connectKeyboard(screen)
        // 外观 has no limits, 外径 49.9 to 50.1, 跳动 up to 0.05
        val items = screen.findViewById<LinearLayout>(R.id.qc_container)
        val ticks = { (0 until items.childCount).map { items.getChildAt(it).findViewById<CheckBox>(R.id.item_check).isChecked } }
        (items.getChildAt(1).findViewById<LinearLayout>(R.id.result_layout).getChildAt(0) as EditText).setText("50")
        (items.getChildAt(2).findViewById<LinearLayout>(R.id.result_layout).getChildAt(0) as EditText).setText("0.2")
        // 50 lies within 49.9 to 50.1 and ticks; 0.2 is above 0.05 and does not; the untouched
        // check item stays unticked.
        assertEquals(listOf(false, true, false), ticks())
        Thread.sleep(2100)
        Screens.tap(screen.findViewById(R.id.clearAllDataLayout))
        // Clear all leaves every item unticked, the check item included.
        assertEquals(listOf(false, false, false), ticks())
    }
}

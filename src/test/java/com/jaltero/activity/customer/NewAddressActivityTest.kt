/*
 * Checks what NewAddressActivity requires before saving and what it sends. Each test logs in,
 * opens the form in add mode for customer 53, and types fields through the type() extension. The
 * server log then shows whether save reached the server. In these tests the receiver and the
 * mobile are the only fields a save needs.
 */
package com.jaltero.activity.customer

import com.jaltero.Screens
import android.content.Intent
import android.support.v7.widget.AppCompatSpinner
import android.widget.EditText
import com.jaltero.Backend
import com.jaltero.Screens.idle
import com.jaltero.Screens.open
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The checks the address form makes before it saves, and the calling code it sends. */
@RunWith(RobolectricTestRunner::class)
class NewAddressActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * Only a customer id is passed and no address, so the form is in add mode.
     */
    private fun form(): NewAddressActivity {
        val caller = Screens.login(backend)
        val intent = Intent(caller, NewAddressActivity::class.java)
        intent.putExtra("customerId", 53L)
        return open(caller, intent, NewAddressActivity::class.java)
    }

    /**
     * Sets an EditText's text by id, as typing would.
     */
    private fun NewAddressActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun theReceiverAndTheMobileMustBeFilledIn() {
        val form = form()
        form.type(R.id.addr_label_edit, "仓库")
        form.type(R.id.contact_edit, "13700000008")
        // The receiver is empty, so save shows the toast instead of sending.
        shadowOf(form).clickMenuItem(R.id.save)
        assertEquals("请填写收货人和联系电话", ShadowToast.getTextOfLatestToast())

        // Now the receiver is filled and the mobile emptied; the second toast shows each field is
        // checked on its own.
        form.type(R.id.receiver_edit, "周杰")
        form.type(R.id.contact_edit, "")
        shadowOf(form).clickMenuItem(R.id.save)
        assertEquals(2, ShadowToast.shownToastCount())
        // Runs any pending work, so a request that save might have queued would be in the log
        // before it is checked.
        idle()
        assertTrue(backend.server.requests().isEmpty())
        assertFalse(form.isFinishing)
        // No result was set, so the caller would receive nothing.
        assertNull(shadowOf(form).resultIntent)
    }

    @Test
    fun labelAreaAndStreetMayStayEmptyAndTheCallingCodeIsSent() {
        val form = form()
        form.type(R.id.receiver_edit, "周杰")
        form.type(R.id.contact_edit, "01701234567")
        // Spinner position 1 sends calling_code 49, where the untouched default sends 86; idle
        // lets the selection listener run before save.
        form.findViewById<AppCompatSpinner>(R.id.calling_code_spinner).setSelection(1)
        idle()
        shadowOf(form).clickMenuItem(R.id.save)
        backend.await { form.isFinishing }

        // Label and address go as empty strings, and no area ids are sent when no area was picked.
        val added = backend.server.requests().single().params
        assertEquals(mapOf("customerId" to "53", "label" to "", "address" to "", "contacts" to "周杰",
                "mobile" to "01701234567", "calling_code" to "49"), added)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(form).resultCode)
    }
}

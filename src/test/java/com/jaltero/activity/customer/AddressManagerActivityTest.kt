/*
 * Drives AddressManagerActivity under Robolectric against the Backend rule's server, and checks
 * the rows it shows, the requests it sends and the result it hands back. Each test logs in through
 * the lazy caller and opens the screen with manager(). Unless told otherwise, manager() waits for
 * the progress layout to go before any rows are read. Adding and editing go through
 * NewAddressActivity: the test fills that form, saves, then passes its result back with
 * returnResult so the list loads again. Requests are read from the server log, and clearLog
 * empties it before an action so that single() sees only the call that action made.
 */
package com.jaltero.activity.customer

import com.jaltero.Screens
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens.idle
import com.jaltero.Screens.open
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.returnResult
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.jaltero.bean.OrderAddress
import com.jaltero.ncui.base.NCRadioButton
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * A customer's delivery addresses, opened as NewOrderActivity / ModifyOrderActivity
 * open them (the address chosen so far, the customer); choose, add, edit and delete one.
 */
@RunWith(RobolectricTestRunner::class)
class AddressManagerActivityTest {
    /**
     * JUnit rule around each test; its server answers the address calls and keeps the request log
     * the tests read back.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Evaluated on first use within a test, and JUnit builds a new instance per test, so each test
     * logs in at most once.
     */
    private val caller by lazy { Screens.login(backend) }

    /**
     * Opens the screen for a customer, with addressId as the address chosen so far. With answered
     * true it waits until the progress layout is gone, that is until the list has loaded; answered
     * false skips the wait for a load that is meant to fail.
     */
    private fun manager(customerId: Long, addressId: Long? = null, answered: Boolean = true): AddressManagerActivity {
        val intent = Intent(caller, AddressManagerActivity::class.java)
        intent.putExtra("addressId", addressId)
        intent.putExtra("customerId", customerId)
        val screen = open(caller, intent, AddressManagerActivity::class.java)
        // The progress layout's id lives in the procedure module's R, not the app's.
        if (answered) backend.await { screen.findViewById<View>(com.jaltero.procedure.R.id.layout_progress).visibility == View.GONE }
        return screen
    }

    private fun list(screen: Activity) = screen.findViewById<RecyclerView>(R.id.recycler_list)

    /** Each row as the user reads it: receiver line, address line, and whether it is the chosen one. */
    private fun shown(screen: Activity) = rows(list(screen)).map {
        // The receiver text joins the name and the mobile with the spacing the row renders, so the
        // expected strings keep that exact gap.
        Triple(it.findViewById<TextView>(R.id.item_customer).text.toString(),
                it.findViewById<TextView>(R.id.item_address).text.toString(),
                it.findViewById<NCRadioButton>(R.id.item_radio).isChecked)
    }

    /**
     * Matches on the start of the receiver line, which is the name; first() throws when no row
     * matches, and that fails the test.
     */
    private fun row(screen: Activity, receiver: String) =
            rows(list(screen)).first { it.findViewById<TextView>(R.id.item_customer).text.startsWith(receiver) }

    /**
     * Reads a form field's current text for comparison.
     */
    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun choosesAnAddressOfTheCustomer() {
        // No addressId is passed, yet the first row comes up checked, so the screen picks an
        // address on its own.
        val screen = manager(51)
        assertEquals(listOf(
                Triple("王芳     13700000001", "中国浙江省杭州市西湖区文三路100号", true),
                Triple("李强     13700000002", "中国浙江省杭州市滨江区江南大道8号", false)), shown(screen))
        // single() fails unless exactly one request is in the log at this point.
        val asked = backend.server.requests().single()
        assertEquals("GET /api/order/addresses", "${asked.method} ${asked.path}")
        assertEquals("51", asked.params["id"])

        // Tapping a row's layout moves the check to it; only one row stays checked.
        tap(row(screen, "李强").findViewById(R.id.layout))
        assertEquals(listOf(false, true), shown(screen).map { it.third })
        shadowOf(screen).clickMenuItem(R.id.confirm)

        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        // The result carries the choice in three forms: the id, the full address text, and the
        // whole OrderAddress parcel.
        assertEquals(2L, result.getLongExtra("addressId", -1))
        assertEquals("中国浙江省杭州市滨江区江南大道8号", result.getStringExtra("fullAddress"))
        val address = result.getParcelableExtra<OrderAddress>("orderAddress")
        assertEquals("李强 13700000002", "${address.contacts} ${address.mobile}")
    }

    @Test
    fun theAddressChosenBeforeStaysChosenAndNoAddressCannotBeConfirmed() {
        // Passing addressId 2 checks the second row instead of the first.
        assertEquals(listOf(false, true), shown(manager(51, addressId = 2)).map { it.third })

        // Customer 53 has no addresses, so confirm can only show the toast and the screen stays
        // open.
        val none = manager(53)
        assertTrue(shown(none).isEmpty())
        shadowOf(none).clickMenuItem(R.id.confirm)
        assertEquals("请选择一个地址", ShadowToast.getTextOfLatestToast())
        assertFalse(none.isFinishing)
    }

    @Test
    fun addsAnAddressThatThenShowsInTheList() {
        // Customer 52 starts with a single address, so a successful add leaves two rows.
        val screen = manager(52)
        tap(screen.findViewById(R.id.new_address))
        // openStarted builds the form from the intent the manager started, so the customerId
        // checked next is the one the manager passed on.
        val form = openStarted(screen, NewAddressActivity::class.java)
        assertEquals(52L, form.intent.getLongExtra("customerId", 0))
        assertEquals("新建地址", form.supportActionBar!!.title)

        form.findViewById<EditText>(R.id.addr_label_edit).setText("门市")
        form.findViewById<EditText>(R.id.addr_full_edit).setText("解放路18号")
        form.findViewById<EditText>(R.id.receiver_edit).setText("孙丽")
        form.findViewById<EditText>(R.id.contact_edit).setText("13700000009")
        // The picked area ids show up below as provinceId 11, cityId 1101 and districtId 110101.
        ProvinceCityPickActivityTest.pickArea(backend, form, "浙江省", "杭州市", "西湖区")
        assertEquals("中国浙江省杭州市西湖区", text(form, R.id.city_text))
        // Drops the area picker's requests from the log so that single() sees only the save.
        backend.server.clearLog()
        shadowOf(form).clickMenuItem(R.id.save)
        // Save is asynchronous; the form finishes once the server has answered.
        backend.await { form.isFinishing }

        val added = backend.server.requests().single()
        assertEquals("POST /api/order/address", "${added.method} ${added.path}")
        // calling_code 86 is sent without the spinner being touched, so it is the default
        // selection.
        assertEquals(mapOf("customerId" to "52", "label" to "门市", "address" to "解放路18号", "contacts" to "孙丽",
                "mobile" to "13700000009", "countryId" to "1", "provinceId" to "11", "cityId" to "1101",
                "districtId" to "110101", "calling_code" to "86"), added.params)
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)

        // Handing the form's result back makes the manager reload; the await covers that round
        // trip.
        returnResult(screen, form)
        backend.await { shown(screen).size == 2 }
        // The new address is appended after the existing one and is not chosen.
        assertEquals(Triple("孙丽     13700000009", "中国浙江省杭州市西湖区解放路18号", false), shown(screen)[1])
    }

    @Test
    fun editsAnAddressWhoseNewTextThenShows() {
        val screen = manager(51)
        // Each row's edit button opens the same form in edit mode, filled from that address.
        tap(row(screen, "王芳").findViewById(R.id.item_edit))
        val form = openStarted(screen, NewAddressActivity::class.java)
        assertEquals("编辑地址", form.supportActionBar!!.title)
        assertEquals("公司", text(form, R.id.addr_label_edit))
        assertEquals("中国浙江省杭州市西湖区", text(form, R.id.city_text))
        assertEquals("文三路100号", text(form, R.id.addr_full_edit))
        assertEquals("王芳", text(form, R.id.receiver_edit))
        assertEquals("13700000001", text(form, R.id.contact_edit))

        form.findViewById<EditText>(R.id.addr_full_edit).setText("文三路200号")
        form.findViewById<EditText>(R.id.contact_edit).setText("13700000011")
        // Only the save request should remain in the log.
        backend.server.clearLog()
        shadowOf(form).clickMenuItem(R.id.save)
        backend.await { form.isFinishing }

        // An edit goes out as PUT carrying the address id, and the unchanged districtId is still
        // sent, so the whole address travels again.
        val updated = backend.server.requests().single()
        assertEquals("PUT /api/order/address", "${updated.method} ${updated.path}")
        assertEquals("1", updated.params["id"])
        assertEquals("文三路200号", updated.params["address"])
        assertEquals("110101", updated.params["districtId"])
        returnResult(screen, form)
        // Waits on the row text because the reload is asynchronous; the edited row keeps its
        // check.
        backend.await { shown(screen)[0].second.endsWith("200号") }
        assertEquals(Triple("王芳     13700000011", "中国浙江省杭州市西湖区文三路200号", true), shown(screen)[0])
    }

    @Test
    fun deletesAnAddress() {
        // Address 2 is chosen first so the test can delete the chosen one.
        val screen = manager(51, addressId = 2)
        backend.server.clearLog()
        // The tap alone sends the DELETE, with no prompt in between.
        tap(row(screen, "李强").findViewById(R.id.item_delete))
        backend.await { shown(screen).size == 1 }

        val deleted = backend.server.requests().single()
        assertEquals("DELETE /api/order/address", "${deleted.method} ${deleted.path}")
        assertEquals("2", deleted.params["id"])
        // the deleted address was the chosen one: the customer's default is chosen again
        assertEquals(listOf(Triple("王芳     13700000001", "中国浙江省杭州市西湖区文三路100号", true)), shown(screen))
        shadowOf(screen).clickMenuItem(R.id.confirm)
        // Confirm now returns id 1, the address chosen again after the deletion.
        assertEquals(1L, shadowOf(screen).resultIntent.getLongExtra("addressId", -1))
    }

    @Test
    fun aLapsedSessionShowsTheServersMessageAndRetryLoadsAgain() {
        // Touches the lazy caller so the login happens before the server is reset.
        caller
        // Running the rule's teardown and setup by hand gives a fresh server, while the app keeps
        // its old cookie.
        backend.after()
        backend.before() // the stand-in restarted: it no longer knows the session
        // answered is false because a failed load leaves the progress layout up.
        val screen = manager(51, answered = false)
        val progress = screen.findViewById<View>(com.jaltero.procedure.R.id.layout_progress)
        // The server's message arrives as a toast; the list stays empty behind the visible
        // progress layout.
        backend.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, progress.visibility)
        assertTrue(shown(screen).isEmpty())

        var done = false
        // Logs in again and waits on the callback flag, since login is asynchronous.
        com.jaltero.ncbase.auth.User.login(caller, "admin", "123456") { _, _ -> done = true }
        backend.await { done }
        // The retry button, also from the procedure module, reloads with the new session, and both
        // of customer 51's addresses then show.
        tap(screen.findViewById(com.jaltero.procedure.R.id.retry_btn))
        backend.await { progress.visibility == View.GONE }
        assertEquals(2, shown(screen).size)
    }
}

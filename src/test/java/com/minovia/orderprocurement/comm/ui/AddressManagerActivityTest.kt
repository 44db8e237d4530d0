/*
 * Drives the address manager screen under Robolectric against the Backend rule's seeded server.
 * Each test opens the manager for customer 501 from a logged-in caller and waits for its
 * address-list request, then walks the add, edit or pick flow through the forms the manager
 * starts. list, labels and rows read the shared rvPick list; tapArea waits for an area level's row
 * before tapping it; save clicks the form's save item and waits for the form to finish. Child
 * screens hand their results back only through returnResult, so each started form or picker must
 * be returned to its parent before the parent's reaction is checked.
 */
package com.minovia.orderprocurement.comm.ui

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.open
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.requests
import com.jaltero.Screens.result
import com.jaltero.Screens.returnResult
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.minovia.orderprocurement.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The supplier's delivery addresses as the order form opens them (AddressManagerActivity):
 * add one (area picked level by level), edit one, pick one for the order.
 */
@RunWith(RobolectricTestRunner::class)
class AddressManagerActivityTest {
    /**
     * A new test-class instance is made for each test, so each test gets its own Backend, with its
     * own seeded collections and request log.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Login happens on first use, so records a test adds to the server before calling manager()
     * are already there when the screens load.
     */
    private val caller by lazy { Screens.login(backend) }

    /**
     * The manager and the area picker both list their rows in a RecyclerView with id rvPick, so
     * this one lookup serves both.
     */
    private fun list(screen: Activity) = screen.findViewById<RecyclerView>(R.id.rvPick)

    /**
     * Row texts in list order. Every row view is cast to TextView, and any other kind of row fails
     * the cast.
     */
    private fun labels(screen: Activity) = rows(list(screen)).map { (it as TextView).text.toString() }

    /**
     * Passes customer id 501 and null to newIntent, waits until the address request appears in the
     * log, then idles so the list has bound the reply.
     */
    private fun manager(): AddressManagerActivity {
        val screen = open(caller, AddressManagerActivity.newIntent(caller, 501, null), AddressManagerActivity::class.java)
        // The wait uses the request log rather than the rows, because an empty list looks the same
        // before and after loading.
        backend.await { requests(backend, "/api/enterprises/address/data/data-auth").isNotEmpty() }
        idle()
        return screen
    }

    /**
     * Each area level loads only after the previous tap, so this waits until the name is listed
     * and then taps the first row whose text matches it exactly.
     */
    private fun tapArea(picker: Activity, name: String) {
        backend.await { labels(picker).contains(name) }
        tap(rows(list(picker)).first { (it as TextView).text == name })
    }

    /**
     * The save click only starts the request. Waiting for isFinishing means the sent request and
     * the form's result are in place when the caller reads them.
     */
    private fun save(screen: Activity) {
        shadowOf(screen).clickMenuItem(R.id.save)
        backend.await { screen.isFinishing }
    }

    @Test
    fun addsAnAddressAndPicksIt() {
        val screen = manager()
        // The list request carries the id given to newIntent under the key customer_id.
        assertEquals("501", requests(backend, "/api/enterprises/address/data/data-auth").single().params["customer_id"])
        assertEquals(emptyList<String>(), labels(screen))

        shadowOf(screen).clickMenuItem(R.id.menuNewAddress)
        val form = openStarted(screen, NewAddressActivity::class.java)
        assertEquals("新增地址", form.supportActionBar?.title)
        form.findViewById<EditText>(R.id.etAddressLabel).setText("钢材库")
        form.findViewById<EditText>(R.id.etAddress).setText("滨江路9号")
        form.findViewById<EditText>(R.id.etReceiver).setText("周强")
        form.findViewById<EditText>(R.id.etMobilePhone).setText("13700000009")
        // The city row opens the area picker. The four taps go country, province, city, district,
        // and returning the picker fills tvCity with the four names joined without spaces.
        tap(form.findViewById(R.id.btnCityItem))
        val areas = openStarted(form, AreaPickActivity::class.java)
        listOf("中国", "浙江省", "杭州市", "滨江区").forEach { tapArea(areas, it) }
        returnResult(form, areas)
        assertEquals("中国浙江省杭州市滨江区", form.findViewById<TextView>(R.id.tvCity).text.toString())

        save(form)
        val sent = requests(backend, "/api/order/address").single()
        assertEquals("POST", sent.method)
        // Only these keys are compared. The four area ids come from the taps above, and
        // calling_code 86 is what is sent when the spinner was never touched.
        assertEquals(mapOf("customerId" to "501", "label" to "钢材库", "contacts" to "周强", "countryId" to "1", "provinceId" to "11",
                "cityId" to "1101", "districtId" to "110102", "calling_code" to "86"),
                sent.params.filterKeys { it in setOf("customerId", "label", "contacts", "countryId", "provinceId", "cityId", "districtId", "calling_code") })
        assertEquals(Activity.RESULT_OK, result(form).first)

        // Handing the form's result to the manager makes it reload. The single row then holds
        // label, receiver and phone on its first line and area plus street on its second.
        returnResult(screen, form)
        backend.await { labels(screen).size == 1 }
        assertEquals("钢材库 周强 13700000009\n中国浙江省杭州市滨江区滨江路9号", labels(screen).single())
        // A plain tap on a row returns that address as the manager's result. The !! below fails
        // the test if the result carries no data.
        tap(rows(list(screen)).single())
        val picked = result(screen)
        assertEquals(Activity.RESULT_OK, picked.first)
        AddressManagerActivity.onResult(picked.second!!) { assertEquals("滨江路9号", it.address) }
    }

    @Test
    fun aSecondTapWhileTheNextLevelLoadsIsIgnored() {
        val screen = manager()
        shadowOf(screen).clickMenuItem(R.id.menuNewAddress)
        val form = openStarted(screen, NewAddressActivity::class.java)
        tap(form.findViewById(R.id.btnCityItem))
        val areas = openStarted(form, AreaPickActivity::class.java)
        backend.await { labels(areas).contains("中国") }
        val china = rows(list(areas)).first { (it as TextView).text == "中国" }
        // Both taps land before the backend answers the first level. The taps that follow still
        // expect province, city and district in turn, and the ids must match a single tap's.
        backend.answersAfterTheFirstFrame { tap(china); tap(china) }
        listOf("浙江省", "杭州市", "滨江区").forEach { tapArea(areas, it) }
        var picked: List<Any?>? = null
        // onResult hands back the four area ids as Longs and the joined label, in that order.
        AreaPickActivity.onResult(result(areas).second) { country, province, city, district, label -> picked = listOf(country, province, city, district, label) }
        assertEquals(listOf(1L, 11L, 1101L, 110102L, "中国浙江省杭州市滨江区"), picked)
    }

    @Test
    fun theEditFormShowsTheAreaAlone() {
        // The stored address has area ids but no area names, so the edit form has to turn ids into
        // names itself; district 110101 resolves to a different district than in the add test.
        backend.server.collection("customerAddresses").add(com.google.gson.JsonParser().parse(
                """{"id": 9, "customerId": 501, "label": "总部", "address": "文三路1号", "contacts": "钱工", "mobile": "13700000009",
                "calling_code": "86", "countryId": 1, "provinceId": 11, "cityId": 1101, "districtId": 110101}"""))
        val screen = manager()
        backend.await { rows(list(screen)).isNotEmpty() }
        // A long click opens the edit form, whereas a plain tap (see addsAnAddress) returns the
        // address as the pick.
        rows(list(screen)).single().performLongClick()
        val form = openStarted(screen, NewAddressActivity::class.java)
        // tvCity shows only the joined area names, without the street from the address field.
        assertEquals("中国浙江省杭州市西湖区", form.findViewById<TextView>(R.id.tvCity).text.toString())
    }

    @Test
    fun editsAnAddress() {
        // This record has calling code 49 and no area ids.
        backend.server.collection("customerAddresses").add(com.google.gson.JsonParser().parse(
                """{"id": 9, "customerId": 501, "label": "钢材库", "address": "滨江路9号", "contacts": "周强", "mobile": "13700000009", "calling_code": "49"}"""))
        val screen = manager()
        backend.await { rows(list(screen)).isNotEmpty() }
        rows(list(screen)).single().performLongClick()
        val form = openStarted(screen, NewAddressActivity::class.java)
        assertEquals("编辑地址", form.supportActionBar?.title)
        assertEquals("周强", form.findViewById<EditText>(R.id.etReceiver).text.toString())
        // Calling code 49 selects spinner position 1, and the save below sends 49 back unchanged.
        assertEquals(1, form.findViewById<android.support.v7.widget.AppCompatSpinner>(R.id.spinnerCallCode).selectedItemPosition)
        form.findViewById<EditText>(R.id.etReceiver).setText("吴刚")
        save(form)
        val sent = requests(backend, "/api/order/address").single()
        // Because the record already has an id, saving sends a PUT that carries it rather than the
        // POST used for a new address.
        assertEquals("PUT", sent.method)
        assertEquals("9", sent.params["id"])
        assertEquals("吴刚", sent.params["contacts"])
        assertEquals("49", sent.params["calling_code"])

        backend.server.clearLog()
        returnResult(screen, form)
        // After the edit form's result the manager reloads, and its single row comes to contain
        // the new receiver.
        backend.await { labels(screen).singleOrNull()?.contains("吴刚") == true }
    }
}

/*
 * Drives the area picker level by level against the Backend rule's server. Each level is opened
 * from the one before it with openStarted, and loaded waits for it before any row is read. A
 * tapped row either starts the next level or finishes the picker with a result. Results are then
 * handed back with returnResult, innermost first, so each outer level can add its own name and id
 * before it finishes. pickArea wraps this walk for a form that owns an area row, and the tests
 * check titles, listed names, extras, the combined address and ids, and the area requests made.
 */
package com.jaltero.activity.customer

import com.jaltero.Screens
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens.open
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.returnResult
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The area picker NewAddressActivity opens (no extras: country level, area 1), drilled
 * down province, city, district; each level adds its own name and id to the result on the way back.
 */
@RunWith(RobolectricTestRunner::class)
class ProvinceCityPickActivityTest {
    @get:Rule
    val backend = Backend()

    companion object {
        /** Waits until the picker has shown its area's children, or has finished (an area without any). */
        private fun <T : Activity> loaded(backend: Backend, picker: T): T = picker.also {
            backend.await {
                it.isFinishing || it.findViewById<View>(com.jaltero.procedure.R.id.layout_progress).visibility == View.GONE
            }
        }

        // The list is taken as child 0 of the parent frame and cast, so it must stay the frame's
        // first child.
        fun list(picker: Activity) =
                (picker.findViewById<FrameLayout>(com.jaltero.ncui.R.id.parent)).getChildAt(0) as RecyclerView

        // Every row is cast to TextView, so the rows must be plain text views.
        fun names(picker: Activity) = rows(list(picker)).map { (it as TextView).text.toString() }

        /**
         * Taps the area row of form and then the given names level by level, as the user does, and
         * hands each level's result back up to form. Returns the pickers opened.
         */
        fun pickArea(backend: Backend, form: Activity, vararg names: String): List<Activity> {
            tap(form.findViewById(R.id.item_city))
            // Index 0 is the form, which receives the first picker's result, and the first picker
            // is loaded before its rows are tapped.
            val chain = mutableListOf(form, loaded(backend, openStarted(form, ProvinceCityPickActivity::class.java)))
            for (name in names) {
                val picker = chain.last()
                // first throws when no row carries the name, so the test fails at the level that
                // lacks it.
                tap(rows(list(picker)).first { (it as TextView).text == name })
                // A tap that finishes the picker at once returned a leaf, so no further level is
                // looked for.
                if (picker.isFinishing) break
                chain.add(loaded(backend, openStarted(picker, ProvinceCityPickActivity::class.java)))
                // A level that finishes while loading had no children, and the walk stops there
                // even if names remain.
                if (chain.last().isFinishing) break
            }
            // Results go back innermost first: with form, country, province and city in chain,
            // city goes to province, province to country, then country to form, and each level
            // must already be finishing before its result is read.
            for (i in chain.size - 1 downTo 1) {
                assertTrue(chain[i].isFinishing)
                returnResult(chain[i - 1], chain[i])
            }
            // The form is dropped, so for the province and city names of the second test this is
            // three pickers: country, province, and the city level that finished for lack of
            // districts.
            return chain.drop(1)
        }
    }

    @Test
    fun picksCountryProvinceCityAndDistrict() {
        val caller = Screens.login(backend)
        // With no extras the picker starts at the top level, and its listing comes from the area
        // id 1 request checked at the end.
        val country = loaded(backend, open(caller, Intent(caller, ProvinceCityPickActivity::class.java), ProvinceCityPickActivity::class.java))
        assertEquals("选择地区", country.supportActionBar!!.title)
        assertEquals(listOf("浙江省", "上海市"), names(country))

        tap(rows(list(country))[0])
        val province = loaded(backend, openStarted(country, ProvinceCityPickActivity::class.java))
        // The tapped row's area id and the next level travel as extras into the new picker.
        assertEquals(11, province.intent.getIntExtra("areaId", 0))
        assertEquals(ProvinceCityPickActivity.LEVEL_PROVINCE, province.intent.getIntExtra("level", -1))
        assertEquals("浙江省", province.supportActionBar!!.title)
        assertEquals(listOf("杭州市", "宁波市"), names(province))

        tap(rows(list(province))[0])
        val city = loaded(backend, openStarted(province, ProvinceCityPickActivity::class.java))
        assertEquals("杭州市", city.supportActionBar!!.title)
        assertEquals(listOf("西湖区", "滨江区"), names(city))
        // Tapping a district finishes the city picker directly, and no further level is started.
        tap(rows(list(city))[1])

        assertTrue(city.isFinishing)
        val picked = shadowOf(city).resultIntent
        // The innermost result already holds the district and city ids and the city-plus-district
        // address before any outer level adds to it.
        assertEquals(listOf(110102, 1101), listOf(picked.getIntExtra("districtId", 0), picked.getIntExtra("cityId", 0)))
        assertEquals("杭州市滨江区", picked.getStringExtra("address"))
        returnResult(province, city)
        // Once it has received the city's result, the province picker finishes with its own id
        // added.
        assertEquals(11, shadowOf(province).resultIntent.getIntExtra("provinceId", 0))
        returnResult(country, province)

        assertTrue(country.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(country).resultCode)
        val result = shadowOf(country).resultIntent
        assertEquals("中国浙江省杭州市滨江区", result.getStringExtra("address"))
        // The outermost result prefixes every level's name in order and carries all four ids.
        assertEquals(listOf(1, 11, 1101, 110102), listOf("countryId", "provinceId", "cityId", "districtId").map { result.getIntExtra(it, 0) })
        // Only three lookups are made, for the country, province and city ids, and the district
        // tap makes none.
        assertEquals(listOf("1", "11", "1101"), backend.server.requests().map { it.params["id"] })
        assertTrue(backend.server.requests().all { it.method == "GET" && it.path == "/api/common/area" })
    }

    @Test
    fun aCityWithoutDistrictsEndsThePickAtTheCity() {
        val caller = Screens.login(backend)
        val intent = Intent(caller, NewAddressActivity::class.java)
        intent.putExtra("customerId", 52L)
        val form = open(caller, intent, NewAddressActivity::class.java)
        val pickers = pickArea(backend, form, "浙江省", "宁波市")
        assertEquals(3, pickers.size)
        assertEquals("中国浙江省宁波市", form.findViewById<TextView>(R.id.city_text).text.toString())

        form.findViewById<EditText>(R.id.receiver_edit).setText("赵敏")
        form.findViewById<EditText>(R.id.contact_edit).setText("13700000003")
        // The area lookups are cleared from the log, so the save request can be read on its own.
        backend.server.clearLog()
        shadowOf(form).clickMenuItem(R.id.save)
        backend.await { form.isFinishing }
        // single fails unless the save sent exactly one request.
        val added = backend.server.requests().single().params
        // no district was picked: the form sends 0 for it
        assertEquals(listOf("1", "11", "1102", "0"), listOf("countryId", "provinceId", "cityId", "districtId").map { added[it] })
    }
}

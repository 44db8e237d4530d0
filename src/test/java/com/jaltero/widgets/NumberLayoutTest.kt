/*
 * Checks NumberLayout's minus and plus buttons, the floor on minus, and the change listener. The
 * layout is the activity's content. The tests reach its edit field and both buttons by id, set
 * values with setNumber(), and press the buttons through tap(). Whole numbers are shown without a
 * decimal part.
 */
package com.jaltero.widgets

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NumberLayoutTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh activity and
     * layout.
     */
    private val layout = NumberLayout(activity).also { activity.setContentView(it) }
    private val edit = layout.findViewById<EditText>(R.id.edit_number)
    private val sub = layout.findViewById<View>(R.id.sub_number)
    private val add = layout.findViewById<View>(R.id.add_number)

    // The buttons debounce until the main looper has run, as between two real taps.
    private fun tap(v: View) {
        v.performClick()
        // Running the main looper clears the debounce, so the next tap counts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun minusStopsAtTheFloorAndPlusStepsAndReEnablesIt() {
        val reported = mutableListOf<Double>()
        // setNumber() itself is reported as a change, which is why 3.0 heads the list.
        layout.setOnNumberChangedListener { reported.add(it) }
        layout.setNumber(3.0)
        tap(sub)
        assertEquals("2", edit.text.toString())
        assertTrue(sub.isEnabled)
        tap(sub)
        // the floor is 1 unless canZero: at 1 minus turns off
        assertEquals("1", edit.text.toString())
        assertFalse(sub.isEnabled)
        tap(add)
        assertEquals("2", edit.text.toString())
        assertTrue(sub.isEnabled)
        // Every change is reported in order: the initial set, two steps down, then one step up.
        assertEquals(listOf(3.0, 2.0, 1.0, 2.0), reported)

        // With canZero the floor drops to 0. At 0.5 minus is already off, because one more step
        // would go below zero.
        layout.canZero(true)
        layout.setNumber(1.5)
        tap(sub)
        assertEquals("0.5", edit.text.toString())
        assertFalse(sub.isEnabled)
        // The number property returns the value as a Double, here compared exactly with a delta of
        // 0.0.
        assertEquals(0.5, layout.number, 0.0)

        // plus on an empty field starts at 1
        layout.clear()
        tap(add)
        assertEquals("1", edit.text.toString())
    }
}

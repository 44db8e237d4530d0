/*
 * Checks that ClearMessageDialog's confirm listener fires only from the confirm button. Each case
 * opens a fresh dialog through open() and presses a button through tap(). Both steps idle the main
 * looper, so dismissal and callbacks have finished before the asserts run. Every callback is
 * recorded in the shared calls list.
 */
package com.jaltero.widgets

import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** `ClearMessageDialog(this).setConfirmListener { .. }.show()`. */
@RunWith(RobolectricTestRunner::class)
class ClearMessageDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Shared by both dialogs in the test, so its count after the second dialog also shows that
     * cancel added nothing.
     */
    private val calls = mutableListOf<Pair<DialogInterface, Int>>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): ClearMessageDialog {
        // setConfirmListener returns the dialog itself, so show() can be called on the value it
        // returns.
        val dialog = ClearMessageDialog(activity).setConfirmListener { d, which -> calls.add(Pair(d, which)) }
        dialog.show()
        idle()
        return dialog
    }

    private fun ClearMessageDialog.tap(id: Int) {
        // performClick returns true only when a click listener is attached, so this also fails if
        // the button has no handler.
        assertTrue(findViewById<View>(id).performClick())
        idle()
    }

    @Test
    fun onlyConfirmClearsTheMessages() {
        var dialog = open()
        dialog.tap(R.id.cancel)
        assertFalse(dialog.isShowing)
        assertTrue(calls.isEmpty())

        dialog = open()
        dialog.tap(R.id.confirm)
        assertFalse(dialog.isShowing)
        assertEquals(1, calls.size)
        // The listener is handed the dialog it belongs to, and 0 as the button code.
        assertSame(dialog, calls[0].first)
        assertEquals(0, calls[0].second)
    }
}

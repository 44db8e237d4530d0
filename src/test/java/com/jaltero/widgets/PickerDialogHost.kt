package com.jaltero.widgets

import android.app.Dialog
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.ncbase.auth.User
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * What the picker dialog tests share: a logged-in host activity, and reading / clicking the rows
 * the user sees.
 */
internal object PickerDialogHost {

    /** Logs in as admin against the stand-in and returns a started activity to open dialogs on. */
    fun loggedInActivity(backend: Backend): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var done = false
        User.login(activity, "admin", "123456") { _, _ -> done = true }
        backend.await { done }
        backend.server.clearLog()
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The rows shown by a RecyclerView (or ListView), each with the text of its title view. */
    fun rows(list: ViewGroup, titleId: Int): List<Pair<String, View>> {
        idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
            .mapNotNull { row -> row.findViewById<TextView>(titleId)?.let { it.text.toString() to row } }
    }

    fun titles(list: ViewGroup, titleId: Int) = rows(list, titleId).map { it.first }

    /** Clicks the shown row whose title is the given text, as the user taps it. */
    fun click(list: ViewGroup, titleId: Int, title: String) {
        val row = rows(list, titleId).first { it.first == title }.second
        check(row.performClick()) { "row $title has no click listener" }
        idle()
    }

    /** Waits until the list shows at least one row (the stand-in has answered). */
    fun awaitRows(backend: Backend, list: ViewGroup, titleId: Int) {
        backend.await { rows(list, titleId).isNotEmpty() }
    }
}

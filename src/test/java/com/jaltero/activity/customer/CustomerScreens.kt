package com.jaltero.activity.customer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.Backend
import com.jaltero.ncbase.auth.User
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * What the customer screen tests share: a logged-in caller, opening a screen with the Intent its
 * caller starts, and reading the rows of its lists.
 */
internal object CustomerScreens {

    /** Logs in as admin against the stand-in and returns a started activity to open screens from. */
    fun loggedInCaller(backend: Backend): AppCompatActivity {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var done = false
        User.login(caller, "admin", "123456") { _, _ -> done = true }
        backend.await { done }
        backend.server.clearLog()
        return caller
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts intent from caller for a result, as the caller does, and opens the screen it names. */
    fun <T : Activity> open(caller: Activity, intent: Intent, type: Class<T>): T {
        caller.startActivityForResult(intent, 7)
        return openStarted(caller, type)
    }

    /** Opens the screen caller has just started (checking which one it is). */
    fun <T : Activity> openStarted(caller: Activity, type: Class<T>): T {
        val started = shadowOf(caller).nextStartedActivity
        assertEquals(type.name, started.component!!.className)
        val screen = Robolectric.buildActivity(type, started).setup().get()
        idle()
        return screen
    }

    /** Hands what screen finished with back to caller, as the system does. */
    fun returnResult(caller: Activity, screen: Activity) {
        val shadow = shadowOf(screen)
        shadowOf(caller).receiveResult(screen.intent, shadow.resultCode, shadow.resultIntent)
        idle()
    }

    /** The rows a list shows (laid out as on a phone screen). */
    fun rows(list: RecyclerView): List<View> {
        idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Clicks a view as the user taps it; ButterKnife takes the next tap only once the looper idles. */
    fun tap(view: View) {
        check(view.performClick()) { "$view has no click listener" }
        idle()
    }
}

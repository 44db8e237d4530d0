package com.jaltero.modules.inventory

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.ncbase.auth.User
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What the stock screen tests share: logging in against the stand-in, starting a screen with the
 * Intent its caller builds, reading the rows the user sees and what the screen hands back.
 */
internal object StockScreens {

    /** Logs in as admin (the screens read the tenant and company of the signed-in user). */
    fun login(backend: Backend): AppCompatActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var done = false
        User.login(host, "admin", "123456") { _, _ -> done = true }
        backend.await { done }
        backend.server.clearLog()
        return host
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun <T : Activity> start(type: Class<T>, intent: Intent): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    /** The rows a list shows, with the text of the view titleId in each. */
    fun rows(list: RecyclerView, titleId: Int): List<Pair<String, View>> {
        idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
                .mapNotNull { row -> row.findViewById<TextView>(titleId)?.let { it.text.toString() to row } }
    }

    fun titles(list: RecyclerView, titleId: Int) = rows(list, titleId).map { it.first }

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /** Taps the row showing title, then lets the click run (ButterKnife / RxBinding need the idle). */
    fun tap(list: RecyclerView, titleId: Int, title: String) {
        val row = rows(list, titleId).first { it.first == title }.second
        check(row.performClick()) { "row $title has no click listener" }
        idle()
    }

    /** The first RecyclerView under root (screens that build their list in code). */
    fun firstList(root: View): RecyclerView? {
        if (root is RecyclerView) return root
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) firstList(root.getChildAt(i))?.let { return it }
        }
        return null
    }

    /** What the caller gets in onActivityResult. */
    fun result(activity: Activity): Pair<Int, Intent?> {
        check(activity.isFinishing) { "${activity.javaClass.simpleName} is still open" }
        val shadow = shadowOf(activity)
        return shadow.resultCode to shadow.resultIntent
    }

    fun requests(backend: Backend, path: String) = backend.server.requests().filter { it.path == path }
}

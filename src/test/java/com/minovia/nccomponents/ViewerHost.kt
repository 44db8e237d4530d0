package com.minovia.nccomponents

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import com.minovia.nccomponents.photoview.ViewPhotosActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/** The caller's side: a plain activity that starts the viewer as the app's screens do. */
object ViewerHost {
    fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** The shared storage is mounted, as on a phone: downloads and "save to gallery" go there. */
    fun mountStorage(): File {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        return Environment.getExternalStorageDirectory()
    }

    /** Starts the Intent the host last started, as the system would. */
    fun <T : Activity> follow(host: Activity, cls: Class<T>): T {
        val intent: Intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun pager(viewer: ViewPhotosActivity): ViewPager = viewer.findViewById(R.id.pager)

    /** The open button of the page whose button reads label. */
    fun openButton(viewer: ViewPhotosActivity, label: String): Button {
        val pager = pager(viewer)
        for (i in 0 until pager.childCount) {
            val button = pager.getChildAt(i).findViewById<Button>(R.id.btnOpenPdf)
            if (button.text.toString() == label) return button
        }
        throw AssertionError("no page with $label")
    }

    /** Runs the main looper (and its clock, for Picasso's batched results) until condition holds. */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }
}

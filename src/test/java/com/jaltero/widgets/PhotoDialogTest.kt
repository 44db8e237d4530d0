/*
 * Checks PhotoDialog against a local HTTP server that fails the first request and serves a PNG
 * once it is allowed to. A failed load shows the failure text and a retry button. Retry requests
 * the image again and, on success, hides the progress view and puts the image in the PhotoView. A
 * tap on the photo closes the dialog. The server is always stopped in finally.
 */
package com.jaltero.widgets

import android.os.Looper
import android.os.SystemClock
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.github.chrisbanes.photoview.PhotoView
import com.jaltero.newcorepro.R
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Base64

/** The stock screens open `PhotoDialog(activity).show(url)`. */
@RunWith(RobolectricTestRunner::class)
class PhotoDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Lets Picasso's threads work; its dispatcher batches results on a 200 ms (looper) delay. */
    private fun await(condition: () -> Boolean) {
        // This is a wall-clock deadline of 10 seconds, because the loading happens on real
        // threads.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Moves the looper clock 50 ms per pass, so the dispatcher's 200 ms batch delay has
            // passed after four passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Gives the background threads real time to run between looper passes.
            Thread.sleep(5)
        }
    }

    @Test
    fun aFailedLoadOffersRetryAndATapCloses() {
        // the photo server: 404 until the photo is there, then a 1x1 PNG
        var available = false
        // Counts requests, so the test can show the failure led to no automatic retry and the
        // retry made exactly one more request.
        var hits = 0
        val png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        // Port 0 lets the system pick a free port, which is then read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/photos/1.png") { exchange ->
            hits++
            if (available) {
                exchange.responseHeaders.add("Content-Type", "image/png")
                exchange.sendResponseHeaders(200, png.size.toLong())
                exchange.responseBody.use { it.write(png) }
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        server.start()
        try {
            val dialog = PhotoDialog(activity)
            dialog.show("http://127.0.0.1:${server.address.port}/photos/1.png")
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(dialog.isShowing)
            val failedText = dialog.findViewById<TextView>(R.id.failed_text)
            await { failedText.isShown }
            assertEquals("图片加载失败", failedText.text.toString())
            // At the time the failure text appears, only one request has reached the server.
            assertEquals(1, hits)

            available = true
            // The photo is served from here on, so the retry request succeeds.
            assertTrue(dialog.findViewById<View>(R.id.retry_btn).performClick())
            val progress = dialog.findViewById<View>(R.id.layout_progress)
            await { progress.visibility == View.GONE }
            assertEquals(2, hits)
            val photo = dialog.findViewById<PhotoView>(R.id.photo_view)
            assertNotNull(photo.drawable)

            val time = SystemClock.uptimeMillis()
            // A down and an up at the same point 50 ms apart form a tap on the PhotoView, which
            // closes the dialog.
            photo.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
            photo.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 20f, 20f, 0))
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(dialog.isShowing)
        } finally {
            server.stop(0)
        }
    }
}

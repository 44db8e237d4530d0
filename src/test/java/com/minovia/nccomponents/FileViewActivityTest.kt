/*
 * Starts FileViewActivity from a plain host with a file name, a cache key, an address on the
 * Backend server and a size label, then checks what its single button does. While nothing is
 * cached under the key, the button reads 下载 and a click downloads the file. Once the file is
 * cached, a second screen for the same key reads 打开, and a click hands the file to another app
 * without a new request. A failed download leaves no file for the key and the button unchanged.
 */
package com.minovia.nccomponents

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.jaltero.Backend
import com.minovia.nccomponents.uploader.FileUtils
import com.minovia.nccomponents.uploader.FileViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** An attachment is downloaded into the cache under its key, then opened in another app. */
@RunWith(RobolectricTestRunner::class)
class FileViewActivityTest {
    @get:Rule
    val backend = Backend()

    private fun open(fileName: String, key: String, path: String): FileViewActivity {
        val host = ViewerHost.host()
        // The server address already ends in a slash, so the path is joined without one and
        // arrives as /files/...
        host.startActivity(FileViewActivity.newIntent(host, fileName, key, "${backend.server.url()}$path", "1KB"))
        val screen = ViewerHost.follow(host, FileViewActivity::class.java)
        // Runs whatever setup posted to the main looper before the button text is read.
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun cached(name: String) = File(FileUtils.getCacheDir(RuntimeEnvironment.getApplication()), name)

    @Test
    fun downloadsThenOpensTheAttachment() {
        val screen = open("manual.pdf", "k9", "files/manual.pdf")
        assertEquals("manual.pdf · (1KB)", screen.findViewById<TextView>(R.id.tvFileName).text.toString())
        val action = screen.findViewById<Button>(R.id.btnAction)
        assertEquals("下载", action.text.toString())

        action.performClick()
        backend.await { ShadowToast.getTextOfLatestToast() == "下载完成" }
        assertEquals(1, backend.server.requests().count { it.path == "/files/manual.pdf" })
        // The cached name is the key plus the file name's extension: k9.pdf.
        assertTrue(cached("k9.pdf").readText().startsWith("%PDF-1.4"))

        // next time the attachment is in the cache: the button opens it
        val again = open("manual.pdf", "k9", "files/manual.pdf")
        val openBtn = again.findViewById<Button>(R.id.btnAction)
        assertEquals("打开", openBtn.text.toString())
        openBtn.performClick()
        val view: Intent = shadowOf(again).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        assertEquals("content", view.data!!.scheme)
        // The other app gets a content Uri from the cache provider, with read access granted,
        // rather than a file path.
        assertEquals("com.jaltero.newcorepro.CacheFileProvider", view.data!!.authority)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Still one request: opening used the cached copy.
        assertEquals(1, backend.server.requests().count { it.path == "/files/manual.pdf" })
    }

    @Test
    fun aMissingFileReportsTheFailureAndLeavesNothingInTheCache() {
        val screen = open("lost.docx", "k404", "files/lost.docx")
        screen.findViewById<Button>(R.id.btnAction).performClick()
        backend.await { ShadowToast.getTextOfLatestToast()?.startsWith("下载失败") == true }
        assertEquals("下载失败：HTTP 404", ShadowToast.getTextOfLatestToast())
        // No file starting with the key is left, so a later screen offers the download again.
        assertFalse(FileUtils.getCacheDir(RuntimeEnvironment.getApplication()).listFiles()!!.any { it.name.startsWith("k404") })
        assertEquals("下载", open("lost.docx", "k404", "files/lost.docx").findViewById<Button>(R.id.btnAction).text.toString())
    }
}

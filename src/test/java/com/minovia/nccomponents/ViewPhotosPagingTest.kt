/*
 * Opens the photo viewer on three attachments served by the Backend (a PNG, a PDF and a TIFF) and
 * pages through them by setting the pager's current item. A PDF or TIFF page shows an open button:
 * the first tap downloads the file and hides the button until the download ends. The next tap
 * opens it, a PDF in DocumentActivity and a TIFF decoded into the page's PhotoView. fetched counts
 * GET requests per path, which shows each file is downloaded once, and await from ViewerHost
 * drives the main looper and its clock between checks.
 */
package com.minovia.nccomponents

import android.content.Intent
import android.net.Uri
import android.view.View
import com.artifex.mupdf.mini.DocumentActivity
import com.github.chrisbanes.photoview.PhotoView
import com.jaltero.Backend
import com.minovia.nccomponents.ViewerHost.await
import com.minovia.nccomponents.photoview.ViewPhotosActivity
import com.minovia.nccomponents.photoview.model.ViewPhotoModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The drawings and attachment screens open the viewer on the attachment tapped. */
@RunWith(RobolectricTestRunner::class)
class ViewPhotosPagingTest {
    @get:Rule
    val backend = Backend()

    private fun attachments() = arrayListOf(
            ViewPhotoModel(Uri.parse("${backend.server.url()}files/photo-1.png"), "photo-1.png", "image/png"),
            ViewPhotoModel(Uri.parse("${backend.server.url()}files/manual.pdf"), "manual.pdf", "application/pdf"),
            ViewPhotoModel(Uri.parse("${backend.server.url()}files/scan.tif"), "scan.tif", "image/tiff"))

    private fun fetched(path: String) = backend.server.requests().count { it.method == "GET" && it.path == path }

    @Test
    fun pagesThroughAPhotoAPdfAndATiff() {
        ViewerHost.mountStorage()
        val host = ViewerHost.host()
        // as ShowDesignDrawingsActivity: the tapped drawing (the PDF) is the current page
        host.startActivity(ViewPhotosActivity.newIntent(host, attachments(), 1))
        val viewer = ViewerHost.follow(host, ViewPhotosActivity::class.java)
        // The PDF at index 1 is current, so the title reads 2/3.
        assertEquals("2/3", viewer.supportActionBar!!.title)

        // the PDF: the first tap downloads it, the next opens it in the PDF viewer
        val openPdf = ViewerHost.openButton(viewer, "打开PDF")
        openPdf.performClick()
        // The button hides while the download runs and shows again when it is done.
        assertEquals(View.GONE, openPdf.visibility)
        await { openPdf.visibility == View.VISIBLE }
        assertEquals(1, fetched("/files/manual.pdf"))
        // The second tap sends no request and starts DocumentActivity on the downloaded file.
        openPdf.performClick()
        val document: Intent = shadowOf(viewer).nextStartedActivity
        assertEquals(DocumentActivity::class.java.name, document.component!!.className)
        // The Intent's data is a file path, and the file keeps the attachment's name.
        val pdf = File(document.data!!.path!!)
        assertEquals("manual.pdf", pdf.name)
        assertTrue(pdf.readText().startsWith("%PDF-1.4"))

        // page on to the TIFF: downloaded on the first tap, decoded into the page on the next
        ViewerHost.pager(viewer).currentItem = 2
        assertEquals("3/3", viewer.supportActionBar!!.title)
        val openTiff = ViewerHost.openButton(viewer, "打开文件")
        openTiff.performClick()
        await { openTiff.visibility == View.VISIBLE }
        assertEquals(1, fetched("/files/scan.tif"))
        // The button's grandparent is its page; the pager keeps several pages with the same ids,
        // so the PhotoView is looked up within that page only.
        val tiffPage = openTiff.parent.parent as View
        openTiff.performClick()
        val tiff = tiffPage.findViewById<PhotoView>(R.id.viewPhoto)
        // The decoded TIFF shows in the PhotoView, and the PDF view is hidden.
        await { tiff.visibility == View.VISIBLE }
        assertEquals(View.GONE, tiffPage.findViewById<View>(R.id.viewPdf).visibility)
        assertNotNull(tiff.drawable)

        // back to the photo, loaded from its address
        ViewerHost.pager(viewer).currentItem = 0
        assertEquals("1/3", viewer.supportActionBar!!.title)
        await { fetched("/files/photo-1.png") > 0 }
        // Among the kept pages, the visible PhotoView other than the TIFF's belongs to the photo
        // page.
        val photo = ViewerHost.pager(viewer).let { pager ->
            (0 until pager.childCount).map { pager.getChildAt(it).findViewById<PhotoView>(R.id.viewPhoto) }
                    .first { it.visibility == View.VISIBLE && it !== tiff }
        }
        // The image is loaded asynchronously, so its drawable is awaited.
        await { photo.drawable != null }
    }

    @Test
    fun aFailedDownloadKeepsTheButtonHiddenAndNothingOpens() {
        ViewerHost.mountStorage()
        val host = ViewerHost.host()
        val missing = arrayListOf(ViewPhotoModel(Uri.parse("${backend.server.url()}files/gone.pdf"), "gone.pdf", "application/pdf"))
        host.startActivity(ViewPhotosActivity.newIntent(host, missing, 0))
        val viewer = ViewerHost.follow(host, ViewPhotosActivity::class.java)
        assertEquals("1/1", viewer.supportActionBar!!.title)

        val open = ViewerHost.openButton(viewer, "打开PDF")
        open.performClick()
        await { fetched("/files/gone.pdf") == 1 }
        // The button also hides during a download, so the check comes after settle rather than
        // right after the request.
        backend.settle()
        assertEquals(View.GONE, open.visibility)
        // Nothing was started for the missing file.
        assertEquals(null, shadowOf(viewer).nextStartedActivity)
    }
}

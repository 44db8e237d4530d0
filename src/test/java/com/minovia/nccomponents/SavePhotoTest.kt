/*
 * Opens the photo viewer with one photo from a plain host, then opens the sheet of its "more" menu
 * item. For a photo with a server address, the sheet offers save, which downloads the file, writes
 * it under the mounted external storage and passes its path to the media scanner. For a local
 * image, the save button is hidden and nothing is requested.
 */
package com.minovia.nccomponents

import android.net.Uri
import android.view.View
import android.widget.Button
import com.jaltero.Backend
import com.jaltero.ncbase.utils.md5
import com.minovia.nccomponents.ViewerHost.await
import com.minovia.nccomponents.photoview.ViewPhotosActivity
import com.minovia.nccomponents.photoview.model.ViewPhotoModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64

/** A remote photo in the viewer is saved to the gallery from the "more" sheet. */
@RunWith(RobolectricTestRunner::class)
class SavePhotoTest {
    @get:Rule
    val backend = Backend()

    private fun openSheet(photos: ArrayList<ViewPhotoModel>): Pair<ViewPhotosActivity, android.app.Dialog> {
        val host = ViewerHost.host()
        // as BillDetailActivity: the order's photos, the tapped one current
        host.startActivity(ViewPhotosActivity.newIntent(host, photos, 0))
        val viewer = ViewerHost.follow(host, ViewPhotosActivity::class.java)
        shadowOf(viewer).clickMenuItem(R.id.more)
        return Pair(viewer, ShadowDialog.getLatestDialog())
    }

    @Test
    fun savesTheRemotePhotoAndHasItScanned() {
        // Storage is mounted first; the returned directory is where the saved file is looked for.
        val storage = ViewerHost.mountStorage()
        val url = "${backend.server.url()}files/photo-1.png"
        val (_, sheet) = openSheet(arrayListOf(ViewPhotoModel(Uri.parse(url), "photo-1.png", "image/jpeg")))
        assertTrue(sheet.isShowing)
        val save = sheet.findViewById<Button>(R.id.btnSave)
        assertEquals(View.VISIBLE, save.visibility)

        save.performClick()
        // The saving toast shows and the sheet closes at once, before the download finishes.
        assertEquals("正在保存...", ShadowToast.getTextOfLatestToast())
        assertTrue(!sheet.isShowing)
        await { ShadowToast.getTextOfLatestToast() == "保存成功" }

        // the bytes the stand-in serves, under the name the viewer's cache lookup uses
        val saved = File(storage, "nucore/files/${md5(url)}.png")
        val png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        // The saved file must hold exactly these bytes.
        assertArrayEquals(png, saved.readBytes())
        // The absolute path of the saved file was passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.absolutePath))
    }

    @Test
    fun aLocalPhotoOffersNoSave() {
        ViewerHost.mountStorage()
        val local = File.createTempFile("local", ".jpg")
        // as AttachInfoActivity: the picked images, by path
        val host = ViewerHost.host()
        host.startActivity(ViewPhotosActivity.newIntentWithLocalImage(host, arrayListOf(local.path), 0))
        val viewer = ViewerHost.follow(host, ViewPhotosActivity::class.java)
        shadowOf(viewer).clickMenuItem(R.id.more)
        val sheet = ShadowDialog.getLatestDialog()
        // Save is hidden for a local image, while delete stays.
        assertEquals(View.GONE, sheet.findViewById<Button>(R.id.btnSave).visibility)
        assertEquals(View.VISIBLE, sheet.findViewById<Button>(R.id.btnDelete).visibility)
        assertTrue(backend.server.requests().isEmpty())
    }
}

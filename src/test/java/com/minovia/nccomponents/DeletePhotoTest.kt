/*
 * Opens the photo viewer for a result from a plain host activity, deletes through the sheet that
 * the "more" menu item shows, and reads the returned list with ViewPhotosActivity.onResult. Photos
 * are built from bare file names, so no file has to exist for paging or deleting. The result code
 * tells whether anything was deleted, while the list comes back in either case.
 */
package com.minovia.nccomponents

import android.app.Activity
import android.net.Uri
import android.widget.Button
import com.minovia.nccomponents.photoview.ViewPhotosActivity
import com.minovia.nccomponents.photoview.model.ViewPhotoModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The QC form's photos are shown in the viewer; a deleted one is gone from the list handed back. */
@RunWith(RobolectricTestRunner::class)
class DeletePhotoTest {
    private val request = 7

    private fun photos(vararg names: String = arrayOf("a.jpg", "b.jpg", "c.jpg")): ArrayList<ViewPhotoModel> = names.mapTo(ArrayList()) {
        val file = File(it)
        ViewPhotoModel(Uri.fromFile(file), file.name, "image/jpeg")
    }

    private fun openViewer(current: Int, photos: ArrayList<ViewPhotoModel> = photos()): ViewPhotosActivity {
        val host = ViewerHost.host()
        // as ProcedureQcUpdateFragment: for a result, the tapped photo current
        host.startActivityForResult(ViewPhotosActivity.newIntent(host, photos, current), request)
        // Peeking leaves the start in place, so follow can still take it and build the viewer from
        // its intent.
        assertEquals(request, shadowOf(host).peekNextStartedActivityForResult().requestCode)
        return ViewerHost.follow(host, ViewPhotosActivity::class.java)
    }

    private fun handedBack(viewer: ViewPhotosActivity): List<String>? {
        var names: List<String>? = null
        // names stays null unless onResult calls back before this returns; the callback gets the
        // remaining models.
        ViewPhotosActivity.onResult(shadowOf(viewer).resultIntent) { list -> names = list.map { it.name!! } }
        return names
    }

    @Test
    fun theDeletedPhotoIsLeftOutOfTheListHandedBack() {
        val viewer = openViewer(1)
        // Current index 1 of three photos reads as 2/3, counting from one.
        assertEquals("2/3", viewer.supportActionBar!!.title)

        shadowOf(viewer).clickMenuItem(R.id.more)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<Button>(R.id.btnDelete).performClick()
        assertFalse(sheet.isShowing)
        // Deleting the middle photo leaves two pages, and the title counts from the new list: 1/2.
        assertEquals(2, ViewerHost.pager(viewer).adapter!!.count)
        assertEquals("1/2", viewer.supportActionBar!!.title)

        viewer.onBackPressed()
        assertTrue(viewer.isFinishing)
        // A deletion makes the back press finish with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).resultCode)
        assertEquals(listOf("a.jpg", "c.jpg"), handedBack(viewer))
    }

    @Test
    fun moreDoesNothingOnceTheOnlyPhotoIsDeleted() {
        val viewer = openViewer(0, photos("a.jpg"))
        shadowOf(viewer).clickMenuItem(R.id.more)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<Button>(R.id.btnDelete).performClick()
        assertEquals(0, ViewerHost.pager(viewer).adapter!!.count)

        shadowOf(viewer).clickMenuItem(R.id.more)
        // With no photo left, more opens no new sheet: the latest dialog is still the dismissed
        // one.
        assertTrue(ShadowDialog.getLatestDialog() === sheet && !sheet.isShowing)
        viewer.onBackPressed()
        assertEquals(emptyList<String>(), handedBack(viewer))
    }

    @Test
    fun backWithoutDeletingCancelsButStillHandsTheListBack() {
        val viewer = openViewer(0)
        shadowOf(viewer).clickMenuItem(R.id.more)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnCancel).performClick()
        viewer.onBackPressed()
        // Cancelling the sheet deletes nothing, so the result is RESULT_CANCELED, yet all three
        // names still come back.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).resultCode)
        assertEquals(listOf("a.jpg", "b.jpg", "c.jpg"), handedBack(viewer))

        var called = false
        // A null intent never reaches the callback.
        ViewPhotosActivity.onResult(null) { called = true }
        assertFalse(called)
    }
}

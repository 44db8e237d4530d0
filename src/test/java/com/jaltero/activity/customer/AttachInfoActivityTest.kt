/*
 * Drives AttachInfoActivity under Robolectric. Photos are picked through RxGalleryFinal.deliver,
 * uploaded to the Backend rule's server by the ImageSelectorView, and returned as AttachItem
 * parcels in the result on save. Each photo is a small real JPEG written into a TemporaryFolder,
 * so the screen has files to show and upload. In these tests the selector's slot 0 is the "add"
 * slot, so photo slots start at index 1 and the slot count is the photo count plus one. Deletions
 * go through ViewPhotosActivity, whose result the test feeds back with returnResult.
 */
package com.jaltero.activity.customer

import com.jaltero.Screens
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.ImageView
import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import com.jaltero.Backend
import com.jaltero.Screens.idle
import com.jaltero.Screens.open
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.returnResult
import com.jaltero.Screens.rows
import com.jaltero.bean.AttachItem
import com.jaltero.bean.UploadInfo
import com.jaltero.modules.comm.views.ImageSelectorView
import com.jaltero.newcorepro.R
import com.minovia.nccomponents.photoview.ViewPhotosActivity
import com.minovia.nccomponents.photoview.model.ViewPhotoModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.FileOutputStream

/**
 * Attaching images to a new order, opened as NewOrderActivity opens it (the items attached
 * so far, if any): pick and upload photos, save them back as attach items.
 */
@RunWith(RobolectricTestRunner::class)
class AttachInfoActivityTest {
    /**
     * JUnit rule that provides the server that receives uploads and records them in its
     * uploadedFiles collection.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Holds the JPEG files; JUnit removes it after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Logs in and opens the screen. A null or empty list puts no attachItems extra, as for an
     * order with nothing attached yet.
     */
    private fun attach(items: ArrayList<AttachItem>?): AttachInfoActivity {
        val caller = Screens.login(backend)
        val intent = Intent(caller, AttachInfoActivity::class.java)
        if (items != null && items.size > 0) {
            intent.putParcelableArrayListExtra("attachItems", items)
        }
        return open(caller, intent, AttachInfoActivity::class.java)
    }

    private fun selector(screen: Activity) = screen.findViewById<ImageSelectorView>(R.id.image_selector_view)

    /**
     * The selector's first child is its RecyclerView; that view's rows are the slots.
     */
    private fun slots(screen: Activity) = rows(selector(screen).getChildAt(0) as RecyclerView)

    /**
     * Opens the first photo (slot 1, right after the add slot) in the viewer and deletes it
     * through the delete button of the dialog the more menu opens. It then leaves the viewer and
     * hands back its result so the screen drops the photo.
     */
    private fun deleteTheFirstInTheViewer(screen: AttachInfoActivity) {
        slots(screen)[1].findViewById<ImageView>(R.id.thumbnail).performClick()
        val viewer = openStarted(screen, ViewPhotosActivity::class.java)
        shadowOf(viewer).clickMenuItem(R.id.more)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnDelete).performClick()
        viewer.onBackPressed()
        returnResult(screen, viewer)
    }

    /**
     * Writes a 40 by 30 JPEG at quality 80 under the given name and returns its absolute path.
     */
    private fun photo(name: String) = folder.newFile(name).apply {
        FileOutputStream(this).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
    }.absolutePath

    @Test
    fun uploadsPickedPhotosAndSavesThemAsAttachItems() {
        // With nothing attached, only the add slot shows.
        val screen = attach(null)
        assertEquals("添加附件", screen.supportActionBar!!.title)
        assertEquals(1, slots(screen).size) // the "add" slot only

        // Tapping the add slot starts the gallery; idle lets that run before deliver hands back
        // two picked paths.
        slots(screen)[0].findViewById<ImageView>(R.id.thumbnail).performClick()
        idle()
        RxGalleryFinal.deliver(listOf(photo("IMG_1.jpg"), photo("IMG_2.jpg")))
        // Waits until the uploads have ended and every local image has a server key, because the
        // save reads those keys.
        backend.await { selector(screen).isImageUploadFinished() && selector(screen).getLocalImages().all { it.key != null } }
        // The two photos plus the add slot.
        assertEquals(3, slots(screen).size)

        shadowOf(screen).clickMenuItem(R.id.save)
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val items = shadowOf(screen).resultIntent.getParcelableArrayListExtra<AttachItem>("attachItems")
        // The server stored two uploads. Each item's name is the key of its upload and its path is
        // the local full-size file, in the selector's order.
        val stored = backend.server.collection("uploadedFiles").map { it.asJsonObject["key"].asString }
        assertEquals(2, stored.size)
        assertEquals(selector(screen).getLocalImages().map { it.key }, items.map { it.imageInfo.name })
        assertEquals(selector(screen).getLocalImages().map { it.bigFile }, items.map { it.path })
        assertTrue(items.all { it.thumbnail != null })
    }

    @Test
    fun showsTheItemsAttachedBeforeAndAsksBeforeLeavingWithThem() {
        val before = arrayListOf(
                AttachItem(UploadInfo("report_a1"), photo("A1.jpg"), photo("A1_s.jpg")),
                AttachItem(UploadInfo("report_b2"), photo("B2.jpg"), photo("B2_s.jpg")))
        // through the screen's own intent factory
        val caller = Screens.login(backend)
        // newIntent puts the list under the same extra that attach() sets by hand.
        val screen = open(caller, AttachInfoActivity.newIntent(caller, before), AttachInfoActivity::class.java)
        assertEquals(3, slots(screen).size)
        // Keys come from the UploadInfo names of the items passed in.
        assertEquals(listOf("report_a1", "report_b2"), selector(screen).getLocalImages().map { it.key })

        // tapping a photo opens the viewer on the local full-size photos
        slots(screen)[2].findViewById<ImageView>(R.id.thumbnail).performClick()
        // Slot 2 holds the second photo, so the viewer opens at index 1, which is slot index minus
        // the add slot. It is handed the full-size files rather than the thumbnails.
        val viewer = shadowOf(screen).nextStartedActivity
        assertEquals(ViewPhotosActivity::class.java.name, viewer.component!!.className)
        assertEquals(listOf("A1.jpg", "B2.jpg"), viewer.getParcelableArrayListExtra<ViewPhotoModel>("images").map { it.name })
        assertEquals(1, viewer.getIntExtra("current", -1))

        // Leaving while photos are attached asks first. The screen finishes only after the
        // positive button, and then with RESULT_CANCELED.
        screen.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(screen.isFinishing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }

    @Test
    fun aPhotoDeletedInTheViewerLeavesTheOthersToSave() {
        val screen = attach(arrayListOf(AttachItem(UploadInfo("report_a1"), photo("A1.jpg"), photo("A1_s.jpg")),
                AttachItem(UploadInfo("report_b2"), photo("B2.jpg"), photo("B2_s.jpg"))))
        deleteTheFirstInTheViewer(screen)
        // One photo remains, plus the add slot.
        assertEquals(2, slots(screen).size)

        shadowOf(screen).clickMenuItem(R.id.save)
        val items = shadowOf(screen).resultIntent.getParcelableArrayListExtra<AttachItem>("attachItems")
        // Only the photo that was not deleted is saved.
        assertEquals(listOf("report_b2"), items.map { it.imageInfo.name })
    }

    @Test
    fun theOnlyPhotoDeletedInTheViewerLeavesNoneToSave() {
        val screen = attach(arrayListOf(AttachItem(UploadInfo("report_a1"), photo("A1.jpg"), photo("A1_s.jpg"))))
        deleteTheFirstInTheViewer(screen)
        assertEquals(1, slots(screen).size) // the "add" slot only

        shadowOf(screen).clickMenuItem(R.id.save)
        // Save still returns an attachItems list, but an empty one rather than none.
        assertEquals(0, shadowOf(screen).resultIntent.getParcelableArrayListExtra<AttachItem>("attachItems").size)
    }
}

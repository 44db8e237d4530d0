/*
 * Robolectric tests drive an ImageSelectorView hosted in a logged-in activity. A tap on the first
 * grid slot opens the gallery with a limit, RxGalleryFinal.deliver hands JPEG paths back, and the
 * view uploads each one to /api/file/upload on the Backend rule's server. selector() must run
 * first in each test, since it sets the lateinit activity that later shadow checks read. The
 * helpers read slots from the RecyclerView that is the view's first child, write full-size JPEGs
 * into the temporary folder, and filter the recorded requests. The tests check slot counts,
 * progress and failure marks, the scaled upload, the returned image params and the cap of eight.
 */
package com.jaltero.modules.comm

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import cn.finalteam.rxgalleryfinal.ui.activity.MediaActivity
import com.jaltero.Backend
import com.jaltero.modules.comm.views.ImageSelectorView
import com.jaltero.newcorepro.R
import com.jaltero.util.AppUtil
import com.jaltero.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** Attaching up to 8 photos to a report. */
@RunWith(RobolectricTestRunner::class)
class ImageSelectorViewTest {
    @get:Rule
    val backend = Backend()

    /**
     * newFile refuses a name that already exists in the folder, so a second batch of photos in one
     * test must pass a different start.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * It is set only by selector(), and any helper reading it before then throws.
     */
    private lateinit var activity: AppCompatActivity

    /** The selector as UpdateInfoView / AttachInfoActivity host it: in the layout, attached to its activity. */
    private fun selector(): ImageSelectorView {
        activity = Screens.login(backend)
        val view = ImageSelectorView(activity)
        // The view is attached to the activity before it goes into the layout, matching the order
        // the hosts use.
        view.attachActivity(activity)
        activity.setContentView(view)
        Screens.idle()
        return view
    }

    /**
     * This assumes the grid is child 0 of the view; any other first child makes the cast throw.
     */
    private fun grid(view: ImageSelectorView) = view.getChildAt(0) as RecyclerView

    private fun slots(view: ImageSelectorView): List<View> {
        Screens.idle()
        val grid = grid(view)
        // Only the children the RecyclerView currently has attached are returned, so the counts
        // asserted below are of laid-out slots.
        return (0 until grid.childCount).map { grid.getChildAt(it) }
    }

    /** Taps the first slot (the "add" slot while fewer than 8 are held); returns the gallery's limit. */
    private fun tapFirstSlot(view: ImageSelectorView): Int {
        slots(view)[0].findViewById<ImageView>(R.id.thumbnail).performClick()
        Screens.idle()
        // The tests read this limit after each tap: 8 with none held, 3 with five held.
        return RxGalleryFinal.openMaxSize()
    }

    /**
     * For example, photos(5, 5) writes IMG_5.jpg to IMG_9.jpg and returns their absolute paths.
     */
    private fun photos(count: Int, start: Int = 0): List<String> = (start until start + count).map {
        val file = folder.newFile("IMG_$it.jpg")
        // 1440×2560 is exactly twice 720×1280, so the scaled upload checked below must halve each
        // side.
        val bitmap = Bitmap.createBitmap(1440, 2560, Bitmap.Config.ARGB_8888)
        FileOutputStream(file).use { out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out) }
        file.absolutePath
    }

    /**
     * The requests are re-read on each call, so the count grows as uploads land.
     */
    private fun uploads() = backend.server.requests().filter { it.path == "/api/file/upload" }

    @Test
    fun pickedPhotosAreScaledUploadedOneByOneAndGivenBackAsImageParams() {
        val view = selector()
        // With nothing picked, the only slot is the add slot.
        assertEquals(1, slots(view).size)
        assertEquals(8, tapFirstSlot(view))
        assertEquals(MediaActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        RxGalleryFinal.deliver(photos(3))
        // before the stand-in answers, each photo shows its upload progress
        val grid = grid(view)
        // The grid is measured and laid out by hand at 1080×600 rather than through slots(), which
        // idles first; 4 children are the add slot plus 3 photos.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 600)
        assertEquals(4, grid.childCount)
        val uploading = grid.getChildAt(1)
        assertEquals(View.VISIBLE, uploading.findViewById<View>(R.id.indicator_layout).visibility)
        assertEquals(View.VISIBLE, uploading.findViewById<View>(R.id.image_progress).visibility)
        assertFalse(view.isImageUploadFinished())

        backend.await { view.isImageUploadFinished() }
        assertEquals(3, uploads().size)
        // Every upload goes up under one fixed file name and type, whatever the picked file was
        // called.
        assertTrue(uploads().all { it.method == "POST" && it.params["name"] == "cachedImage.jpg" && it.params["type"] == "image/jpeg" })
        assertTrue(uploads()[0].body.contains("filename=\"cachedImage.jpg\""))
        // uploaded: no progress any more, and each can be deleted
        slots(view).drop(1).forEach {
            assertEquals(View.GONE, it.findViewById<View>(R.id.indicator_layout).visibility)
            assertEquals(View.VISIBLE, it.findViewById<View>(R.id.delete).visibility)
        }
        // what went up is the photo scaled to fit 720×1280
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // All uploads reuse this one cache file, so its bounds are those of the last photo; all
        // three share the same size.
        BitmapFactory.decodeFile(AppUtil.getCacheDir() + "cachedImage.jpg", bounds)
        assertEquals(720, bounds.outWidth)
        assertEquals(1280, bounds.outHeight)

        val stored = backend.server.collection("uploadedFiles").map { it.asJsonObject["key"].asString }
        val images = view.getImages()
        // The view keeps only the part of each stored key after the last underscore: a stored key
        // "a_b" gives the image key "b".
        assertEquals(stored.map { it.substringAfterLast("_") }, images.map { it.key })
        assertEquals(images.map { it.key }, images.map { it.name })
        assertTrue(images.all { it.type == "image/jpeg" })

        // deleting one leaves the other two
        slots(view)[1].findViewById<View>(R.id.delete).performClick()
        // Deleting the second slot removes the first photo, because slot 0 is the add slot.
        assertEquals(stored.drop(1).map { it.substringAfterLast("_") }, view.getImages().map { it.key })
    }

    @Test
    fun noMoreThanEightPhotosAreHeld() {
        val view = selector()
        tapFirstSlot(view)
        RxGalleryFinal.deliver(photos(5))
        backend.await { view.isImageUploadFinished() }
        // Six slots: five photos plus the add slot.
        assertEquals(6, slots(view).size)

        // the gallery is opened for the 3 still free, and takes no more
        Thread.sleep(1100) // the slot ignores a second tap within a second
        assertEquals(3, tapFirstSlot(view))
        // Five are delivered with only three free; eight uploads in total means the two extra
        // photos are never sent.
        RxGalleryFinal.deliver(photos(5, 5))
        backend.await { view.isImageUploadFinished() }
        assertEquals(8, uploads().size)
        assertEquals(8, view.getImages().size)

        // with 8 held the "add" slot is gone: the first slot is a photo and opens the viewer
        assertEquals(8, slots(view).size)
        var opened: Pair<Int, List<String?>>? = null
        // With 8 held, tapping a photo calls this listener with its index and all eight files.
        view.imageClickListener = { index, files -> opened = Pair(index, files.toList()) }
        Thread.sleep(1100)
        tapFirstSlot(view)
        // 0 is asserted here, not the earlier 3, as the tap on a full grid goes to the photo
        // rather than the gallery.
        assertEquals(0, RxGalleryFinal.openMaxSize())
        assertEquals(0, opened!!.first)
        assertEquals(8, opened!!.second.size)
    }

    @Test
    fun aFailedUploadIsMarkedAndTheNextOneStillGoes() {
        val view = selector()
        tapFirstSlot(view)
        // after() stops the server, so both uploads fail; before() at the end restores it.
        backend.after() // the server is gone
        RxGalleryFinal.deliver(photos(2))
        backend.await { view.isImageUploadFinished() }

        val failed = slots(view).drop(1)
        assertEquals(2, failed.size)
        failed.forEach {
            assertEquals(View.VISIBLE, it.findViewById<View>(R.id.image_failed).visibility)
            assertEquals(View.GONE, it.findViewById<View>(R.id.delete).visibility)
        }
        // A failed image is kept with state -1 and no key.
        assertTrue(view.getLocalImages().all { it.state == -1 && it.key == null })
        backend.before()
    }
}

/*
 * Opens ShowAttachInfoActivity with a prepared attachment list and checks its thumbnail grid, its
 * empty-state message and the intent it builds for the photo viewer. show logs in through the
 * Backend rule and starts the screen with the list under the attachFiles extra. The tests then
 * read the grid's rows and the activity the screen starts next.
 */
package com.jaltero.activity.customer

import com.jaltero.Screens
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.jaltero.Backend
import com.jaltero.Screens.open
import com.jaltero.Screens.rows
import com.jaltero.bean.AttachInfo
import com.jaltero.newcorepro.R
import com.minovia.nccomponents.photoview.ViewPhotosActivity
import com.minovia.nccomponents.photoview.model.ViewPhotoModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The attachments of an order, opened as SupplierOrderDetailFragment opens it (its attach
 * files as a parcelable list): a grid of thumbnails, each opening the photo viewer.
 */
@RunWith(RobolectricTestRunner::class)
class ShowAttachInfoActivityTest {
    @get:Rule
    val backend = Backend()

    private fun show(files: ArrayList<AttachInfo>): ShowAttachInfoActivity {
        val caller = Screens.login(backend)
        val intent = Intent(caller, ShowAttachInfoActivity::class.java)
        intent.putParcelableArrayListExtra("attachFiles", files)
        return open(caller, intent, ShowAttachInfoActivity::class.java)
    }

    @Test
    fun showsEachAttachmentAndOpensTheViewerAtTheTappedOne() {
        // The URLs point into the backend server's files path, so the viewer page URIs can be
        // compared exactly.
        val url = backend.server.url() + "files/"
        // A PDF sits beside an image: both get a thumbnail, and both reach the viewer with their
        // types kept.
        val screen = show(arrayListOf(
                AttachInfo("photo-1.png", url + "photo-1.png", "image/png"),
                AttachInfo("manual.pdf", url + "manual.pdf", "application/pdf")))
        assertEquals("附件", screen.supportActionBar!!.title)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.empty_text).visibility)
        val grid = screen.findViewById<RecyclerView>(R.id.recycler_grid)
        val thumbnails = rows(grid)
        assertEquals(2, thumbnails.size)
        // The delete control on a thumbnail is expected to stay hidden on this screen.
        assertEquals(View.GONE, thumbnails[0].findViewById<View>(R.id.delete).visibility)

        // The second thumbnail is tapped, so the viewer must receive the whole list and start at
        // index 1, not just that one file.
        thumbnails[1].findViewById<ImageView>(R.id.thumbnail).performClick()
        val viewer = shadowOf(screen).nextStartedActivity
        assertEquals(ViewPhotosActivity::class.java.name, viewer.component!!.className)
        val pages = viewer.getParcelableArrayListExtra<ViewPhotoModel>("images")
        assertEquals(listOf("photo-1.png", "manual.pdf"), pages.map { it.name })
        assertEquals(listOf("image/png", "application/pdf"), pages.map { it.type })
        assertEquals(url + "manual.pdf", pages[1].uri.toString())
        assertEquals(1, viewer.getIntExtra("current", -1))
    }

    @Test
    fun noAttachmentsShowsTheEmptyMessage() {
        // An empty list must still open the screen, showing the message with zero grid rows.
        val screen = show(arrayListOf())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.empty_text).visibility)
        assertEquals(0, rows(screen.findViewById(R.id.recycler_grid)).size)
    }
}

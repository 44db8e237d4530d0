/*
 * One Robolectric test starts the failed-item record screen directly, with two QcPlanItems: one
 * with two photos and one with none. It checks the item titles, the thumbnails drawn for each item
 * and the intent that a thumbnail tap starts.
 */
package com.jaltero.activity.worktask

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.jaltero.Screens
import com.jaltero.bean.AttachInfo
import com.jaltero.bean.QcPlanItem
import com.jaltero.newcorepro.R
import com.minovia.nccomponents.photoview.ViewPhotosActivity
import com.minovia.nccomponents.photoview.model.ViewPhotoModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * ProcurementQcUnvaliableItemRecord lists failed QC items (extra "planItems") with their
 * photos; no screen opens it yet, so it is started as such a caller would.
 */
@RunWith(RobolectricTestRunner::class)
class ProcurementQcUnvaliableItemRecordTest {

    @Test
    fun failedItemsShowTheirPhotosAndATapOpensTheViewer() {
        // Each AttachInfo is built from a file name, a local URL and an image MIME type.
        val photos = listOf(AttachInfo("a.png", "http://127.0.0.1/files/a.png", "image/png"),
                AttachInfo("b.png", "http://127.0.0.1/files/b.png", "image/png"))
        // The second item passes null photos, so the screen must cope with an item that has no
        // attachments at all.
        val items = arrayListOf(QcPlanItem("外观", photos), QcPlanItem("尺寸", null))
        val intent = Intent(RuntimeEnvironment.getApplication(), ProcurementQcUnvaliableItemRecord::class.java)
                .putParcelableArrayListExtra("planItems", items)
        val screen = Screens.start(ProcurementQcUnvaliableItemRecord::class.java, intent)

        // The list is found as the first list under the window's decor view rather than by id.
        val rows = Screens.rows(Screens.firstList(screen.window.decorView)!!)
        assertEquals(listOf("外观", "尺寸"), rows.map { Screens.text(it, R.id.item_title) })
        val thumbs = rows[0].findViewById<ViewGroup>(R.id.images_container)
        // The thumbnail container has one child per photo, two here.
        assertEquals(2, thumbs.childCount)
        // An item without photos hides its whole image section.
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.item_image_layout).visibility)

        // Tapping the second thumbnail opens the viewer at index 1 with every photo of that item
        // in order, not only the tapped one.
        Screens.tap(thumbs.getChildAt(1))
        val viewer = shadowOf(screen).nextStartedActivity
        assertEquals(ViewPhotosActivity::class.java.name, viewer.component!!.className)
        assertEquals(1, viewer.getIntExtra("current", -1))
        assertEquals(listOf("http://127.0.0.1/files/a.png", "http://127.0.0.1/files/b.png"),
                viewer.getParcelableArrayListExtra<ViewPhotoModel>("images")!!.map { it.uri.toString() })
    }
}

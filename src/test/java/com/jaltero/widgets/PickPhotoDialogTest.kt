/*
 * Checks PickPhotoDialog's camera, album, and cancel buttons. Each button asks for its permission
 * if it is missing, using the CHECK_CAMERA or CHECK_ALBUM request code. If the permission is held,
 * it starts the camera or the image picker for a result, using CAMERA_REQUEST or PIC_REQUEST. The
 * dialog closes after any of these. The tests read what the activity requested and started through
 * Robolectric's activity shadow, and grant permissions through the application shadow.
 */
package com.jaltero.widgets

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A screen opens `PickPhotoDialog(this).show()` and reads the photo in onActivityResult. */
@RunWith(RobolectricTestRunner::class)
class PickPhotoDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Shows a new dialog and idles the looper, so it is on screen before the first tap.
     */
    private fun open() = PickPhotoDialog(activity).apply { show() }.also { idle() }

    private fun PickPhotoDialog.tap(id: Int) {
        // performClick returns true only when the button has a click listener.
        assertTrue(findViewById<View>(id).performClick())
        idle()
    }

    @Test
    fun cameraIsAskedForThenTheCameraOrTheAlbumIsStarted() {
        // no camera permission yet: only the permission is asked for
        var dialog = open()
        dialog.tap(R.id.camera)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        assertEquals(PickPhotoDialog.CHECK_CAMERA, asked.requestCode)
        // The permission request is itself started for a result under the same code. Once that
        // entry is taken, none is left, which shows the camera was not launched.
        assertEquals(PickPhotoDialog.CHECK_CAMERA, shadowOf(activity).nextStartedActivityForResult.requestCode)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertFalse(dialog.isShowing)

        // granted: the camera is told to save into a new file that the app can read back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        dialog = open()
        dialog.tap(R.id.camera)
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PickPhotoDialog.CAMERA_REQUEST, camera.requestCode)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera is given a content URI to write into, rather than a file path.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        assertEquals("com.jaltero.newcore.camera.fileProvider", output.authority)
        assertTrue(dialog.cameraImagePath.endsWith(".jpg"))
        // The URI's last segment is the same file name as cameraImagePath, so the photo can be
        // read back from that path after the result arrives.
        assertEquals(dialog.cameraImagePath.substringAfterLast('/'), output.lastPathSegment)
        assertFalse(dialog.isShowing)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        dialog = open()
        dialog.tap(R.id.local_pic)
        val album = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PickPhotoDialog.PIC_REQUEST, album.requestCode)
        assertEquals(Intent.ACTION_PICK, album.intent.action)
        // The album is opened with ACTION_PICK on the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.intent.data)

        dialog = open()
        dialog.tap(R.id.cancel)
        assertFalse(dialog.isShowing)
        // Cancel closes the dialog and starts nothing.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun theAlbumWithoutPermissionIsAskedForFirst() {
        // The camera permission is granted here, so the only permission asked for is storage read
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        open().tap(R.id.local_pic)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        assertEquals(PickPhotoDialog.CHECK_ALBUM, asked.requestCode)
        assertEquals(PickPhotoDialog.CHECK_ALBUM, shadowOf(activity).nextStartedActivityForResult.requestCode)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}

/*
 * Lets the user pick, preview and remove images to attach, then returns them to the caller as a
 * list of AttachItem. newIntent passes the existing attachments under "attachItems", and onCreate
 * loads them into the image selector view. Tapping an image opens ViewPhotosActivity for a result,
 * whose photos are handed back to the selector. The save menu item turns the selector's local
 * images back into AttachItems and returns them with RESULT_OK under the same key. Pressing back
 * asks for confirmation while images are present.
 */
package com.jaltero.activity.customer

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem

import com.minovia.nccomponents.photoview.ViewPhotosActivity
import com.jaltero.BaseActivity
import com.jaltero.bean.AttachItem
import com.jaltero.bean.UploadInfo
import com.jaltero.modules.comm.views.ImageSelectorView
import com.jaltero.newcorepro.R
import com.jaltero.util.CHECK_CAMERA_PERMISSION_REQUEST

import kotlinx.android.synthetic.main.activity_upload_image.*

class AttachInfoActivity : BaseActivity() {
    private val SHOW_PHOTO_GALLERY_REQUEST = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_image)
        setSupportActionBar(toolbar30)
        supportActionBar!!.title = "添加附件"
        toolbar30.setNavigationOnClickListener {
            finish()
        }
        image_selector_view.attachActivity(this)

        // If the extra is missing the selector starts empty; otherwise each attachment's
        // thumbnail, path and name fill an ImageInfoItem, with 0 and 1 passed as they stand.
        intent.getParcelableArrayListExtra<AttachItem>("attachItems")?.let { attachItems ->
            image_selector_view.setLocalImages(attachItems.map { ImageSelectorView.ImageInfoItem(it.thumbnail, it.path, 0, it.imageInfo.name, 1) })
        }

        // The tapped index and the non-null images go to the gallery, whose result comes back in
        // onActivityResult under SHOW_PHOTO_GALLERY_REQUEST.
        image_selector_view.imageClickListener = { index, images ->
            startActivityForResult(ViewPhotosActivity.newIntentWithLocalImage(this, ArrayList(images.filterNotNull()), index),
                    SHOW_PHOTO_GALLERY_REQUEST)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_attach_info, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.save) {
            // Each local image becomes a new AttachItem, with the name from its key, the path from
            // bigFile and the thumbnail from smallFile, the reverse of the mapping in onCreate.
            val attachItems = image_selector_view.getLocalImages().mapTo(ArrayList<AttachItem>()) {
                AttachItem().apply {
                    this.imageInfo = UploadInfo().apply { this.name = it.key }
                    this.path = it.bigFile
                    this.thumbnail = it.smallFile
                }
            }

            setResult(RESULT_OK, Intent().apply { putParcelableArrayListExtra("attachItems", attachItems) })
            finish()
        }
        // Returns true for every item, so no menu selection reaches the superclass.
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CHECK_CAMERA_PERMISSION_REQUEST) {
            // An empty grant array or a denial leaves the selector closed.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                image_selector_view.openSelector()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SHOW_PHOTO_GALLERY_REQUEST && resultCode == RESULT_OK) {
            ViewPhotosActivity.onResult(data) {
                // The returned photos are reduced to their file paths before they reach the
                // selector.
                image_selector_view.onImageChanged(it.map { photo -> photo.uri!!.path })
            }
        }

    }

    override fun onBackPressed() {
        // Confirming finishes without setting a result, so the caller receives no updated list.
        if (image_selector_view.getImages().isNotEmpty()) {
            AlertDialog.Builder(this)
                    .setMessage("确认取消保存上传的图片吗？")
                    .setPositiveButton("确定") { dialog, which ->
                        finish()
                    }
                    .setNegativeButton("取消", null)
                    .show()
        } else {
            finish()
        }
    }

    companion object {
        fun newIntent(context: Context, attachItems: List<AttachItem>): Intent {
            val intent = Intent(context, AttachInfoActivity::class.java)
            // The cast needs the caller to pass an ArrayList; any other List implementation throws
            // ClassCastException.
            intent.putParcelableArrayListExtra("attachItems", attachItems as ArrayList<AttachItem>)
            return intent
        }
    }
}

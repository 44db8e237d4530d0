/*
 * Shows a material's album and adds pictures to it. The material id arrives through
 * MTMaterialDetailActivity.EXTRA_ID, and MTMaterialDetailViewModel loads the detail. The album
 * JSON is parsed into GalleryItem entries, which show() lists by name. "添加图片" starts the system
 * picker, and the chosen URI is handed to the uploader. When an upload succeeds, the new item is
 * appended and the whole in-memory list is sent through commitAlbum. Pending commits are held in
 * mDisposables and cleared on destroy.
 */
package com.minovia.materials.ui

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaltero.ncbase.service.model.NCUploaderStatus
import com.jaltero.ncui.activity.BaseActivity
import com.jaltero.ncui.utils.showToast
import com.minovia.materials.R
import com.minovia.materials.viewmodel.MTMaterialDetailViewModel
import com.minovia.nccomponents.uploader.NCFileUploaderView
import com.minovia.nccomponents.uploader.SelectFileUriHandler
import io.reactivex.disposables.CompositeDisposable

/**
 * A material's album: its pictures, and "添加图片" to add one; the whole album is committed.
 */
class MTGalleryActivity : BaseActivity() {

    /** A picture of the album: file name, MIME type and storage key. */
    class GalleryItem(var name: String? = null, var type: String? = null, var key: String? = null)

    /**
     * Uses the detail screen's extra key, so both screens read the id the same way.
     */
    companion object {
        fun intent(context: Context, id: String?): Intent =
                Intent(context, MTGalleryActivity::class.java).putExtra(MTMaterialDetailActivity.EXTRA_ID, id)
    }

    /**
     * Shares the detail view model class with MTMaterialDetailActivity, which supplies both
     * getMaterialDetail and commitAlbum.
     */
    private lateinit var mViewModel: MTMaterialDetailViewModel
    private lateinit var mUploader: NCFileUploaderView
    /**
     * In-memory album: the only source for show() and for every commitAlbum call, and it is
     * replaced on each detail result.
     */
    private val mItems = ArrayList<GalleryItem>()
    private val mDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mt_activity_gallery)
        title = "相册"
        mViewModel = ViewModelProviders.of(this).get(MTMaterialDetailViewModel::class.java)
        // Set before getMaterialDetail is called at the end of onCreate, so the first result has a
        // receiver.
        mViewModel.materialDetailObserver = { result ->
            if (!result.success) {
                showToast(this, result.msg)
            } else {
                // Cleared first, so a null or empty album leaves an empty list rather than stale
                // entries.
                mItems.clear()
                result.data?.album?.takeIf { it.isNotEmpty() }?.let {
                    mItems.addAll(Gson().fromJson<List<GalleryItem>>(it, object : TypeToken<List<GalleryItem>>() {}.type))
                }
                show()
            }
        }
        // A picked picture goes up through the uploader; once stored, the album is committed with its key.
        mUploader = findViewById<NCFileUploaderView>(R.id.mt_gallery_uploader).attachActivity(this).subscribe { f, _ ->
            when (f.state) {
                NCUploaderStatus.SUCCESS -> {
                    // Appended before the commit, so the committed list already contains the new
                    // picture along with every earlier one.
                    mItems.add(GalleryItem(f.name, f.mimeType, f.key))
                    show()
                    // Registered in mDisposables so that leaving the screen cancels a commit still
                    // in flight.
                    mDisposables.add(mViewModel.commitAlbum(mItems).subscribe {
                        showToast(this, if (it.success) "上传成功" else it.msg)
                    })
                }
                NCUploaderStatus.FAILED -> showToast(this, "上传失败")
                else -> {}
            }
        }
        findViewById<View>(R.id.mt_gallery_add).setOnClickListener {
            // Request code 4 must match the check in onActivityResult, and only image MIME types
            // are offered.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), 4)
        }
        mViewModel.getMaterialDetail(intent.getStringExtra(MTMaterialDetailActivity.EXTRA_ID))
    }

    /**
     * Rebuilds the whole list on each call, with one plain TextView per item showing its name.
     */
    private fun show() {
        val list = findViewById<LinearLayout>(R.id.mt_gallery_items)
        list.removeAllViews()
        mItems.forEach { list.addView(TextView(this).apply { text = it.name }) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, another request code or a result without a URI is ignored.
        if (requestCode != 4 || resultCode != Activity.RESULT_OK || uri == null) return
        SelectFileUriHandler(mUploader).invoke(uri)
    }

    /**
     * Disposes the pending commit subscriptions before the activity goes away.
     */
    override fun onDestroy() {
        mDisposables.clear()
        super.onDestroy()
    }
}

/*
 * Shows one material: its name, code, inventory and supply-chain views, its blueprints and
 * documents, and a link to its album. The id comes from EXTRA_ID and is loaded through
 * MTMaterialDetailViewModel. The result fills the text views and the custom views, and seeds each
 * uploader from its JSON list. Type numbers tie everything together: 1 means blueprints and 2
 * means documents, used both as picker request codes and as the type passed to commitAttachments.
 * After a successful upload, the whole file list of that uploader is committed.
 */
package com.minovia.materials.ui

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaltero.ncbase.service.model.NCUploaderStatus
import com.jaltero.ncui.activity.BaseActivity
import com.jaltero.ncui.utils.showToast
import com.minovia.materials.R
import com.minovia.materials.ui.view.MTMaterialInventoryView
import com.minovia.materials.ui.view.MTSupplyChainView
import com.minovia.materials.viewmodel.MTMaterialDetailViewModel
import com.minovia.nccomponents.model.AttachmentModel
import com.minovia.nccomponents.uploader.NCFileUploaderView
import com.minovia.nccomponents.uploader.SelectFileUriHandler
import com.minovia.nccomponents.uploader.bean.UploadFileInfo
import io.reactivex.disposables.CompositeDisposable

/**
 * A material: its inventory and supply-chain parameters, its blueprints and documents (a picked
 * file is added to the list of its kind and the whole list is committed) and its album.
 */
class MTMaterialDetailActivity : BaseActivity() {

    companion object {
        /**
         * Also used by MTGalleryActivity, so both screens read the same extra.
         */
        const val EXTRA_ID = "material_id"
        fun intent(context: Context, id: String?): Intent =
                Intent(context, MTMaterialDetailActivity::class.java).putExtra(EXTRA_ID, id)
    }

    private lateinit var mViewModel: MTMaterialDetailViewModel
    private lateinit var mBlueprints: NCFileUploaderView
    private lateinit var mDocuments: NCFileUploaderView
    private val mDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mt_activity_material_detail)
        title = "物料详情"
        // A picked file goes up through its uploader; once stored, the list of its kind is committed.
        mBlueprints = findViewById<NCFileUploaderView>(R.id.mt_blueprint_uploader).attachActivity(this).subscribe { f, _ -> uploaded(1, f) }
        mDocuments = findViewById<NCFileUploaderView>(R.id.mt_document_uploader).attachActivity(this).subscribe { f, _ -> uploaded(2, f) }
        // May be null when the extra is absent; it is passed on unchanged to the view model and
        // the gallery.
        val id = intent.getStringExtra(EXTRA_ID)
        mViewModel = ViewModelProviders.of(this).get(MTMaterialDetailViewModel::class.java)
        // Assigned before getMaterialDetail at the end of onCreate, so the first result is caught.
        mViewModel.materialDetailObserver = { result ->
            val detail = result.data
            if (!result.success || detail == null) {
                // Reached when the request failed or succeeded without data; only the message is
                // shown.
                showToast(this, result.msg)
            } else {
                findViewById<TextView>(R.id.mt_detail_name).text = detail.name
                findViewById<TextView>(R.id.mt_detail_code).text = detail.code
                findViewById<MTMaterialInventoryView>(R.id.mt_inventory_view).setData(detail)
                findViewById<MTSupplyChainView>(R.id.mt_supply_view).setData(detail)
                // Seeds each uploader with the files already kept for the material.
                fill(mBlueprints, detail.blueprint)
                fill(mDocuments, detail.attachment)
            }
        }
        findViewById<View>(R.id.mt_upload_blueprint).setOnClickListener { pick(1) }
        findViewById<View>(R.id.mt_upload_document).setOnClickListener { pick(2) }
        // The gallery gets the same id and loads the album itself.
        findViewById<View>(R.id.mt_open_gallery).setOnClickListener { startActivity(MTGalleryActivity.intent(this, id)) }
        mViewModel.getMaterialDetail(id)
    }

    /** The attachments already kept (a JSON list) start the list of their kind. */
    private fun fill(view: NCFileUploaderView, json: String?) {
        // Returns early when the uploader already holds files, so a second result does not add the
        // kept files twice. A null or empty JSON adds nothing.
        if (view.files.isNotEmpty() || json.isNullOrEmpty()) return
        // Each kept attachment is added with its url. A missing url becomes an empty string in the
        // second argument, and a missing type becomes an empty string.
        Gson().fromJson<List<AttachmentModel>>(json, object : TypeToken<List<AttachmentModel>>() {}.type)
                ?.forEach { view.initialFile(it.name, it.url ?: "", it.url, "file", it.size, it.user, it.time, it.type ?: "") }
    }

    /**
     * On SUCCESS, commits every file the matching uploader holds, kept ones included, not only the
     * new file. FAILED shows a toast, and any other state is ignored.
     */
    private fun uploaded(type: Int, file: UploadFileInfo) {
        when (file.state) {
            NCUploaderStatus.SUCCESS -> mDisposables.add(mViewModel.commitAttachments(type, (if (type == 1) mBlueprints else mDocuments).files).subscribe {
                showToast(this, if (it.success) "上传成功" else it.msg)
            })
            NCUploaderStatus.FAILED -> showToast(this, "上传失败")
            else -> {}
        }
    }

    private fun pick(type: Int) {
        // The type doubles as the request code, so onActivityResult can route the URI back to the
        // right uploader.
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), type)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Only codes 1 and 2 with a successful result and a URI are handled.
        if (resultCode != Activity.RESULT_OK || uri == null || requestCode !in 1..2) return
        SelectFileUriHandler(if (requestCode == 1) mBlueprints else mDocuments).invoke(uri)
    }

    override fun onDestroy() {
        // Cancels any commit still waiting when the screen closes.
        mDisposables.clear()
        super.onDestroy()
    }
}

/*
 * Shows a bill's design drawings in a four-column grid and lets the user view, delete, add and
 * reassign them. onCreate reads orderId, builds the workers and adapter, wires the buttons, then
 * loadData fetches the bill through the production worker. The shared callback stores billDetail
 * and wraps its images as adapter rows. Deleting and uploading both end by calling
 * deleteDesignDraw on the drawing worker with a rebuilt list, then reloading, and each sets
 * hasChange so onBack can return RESULT_OK. Edit mode, toggled from the menu, shows the operate
 * bar, and one progress dialog is shared by the load, delete and upload paths.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.GridLayoutManager
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View

import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import cn.finalteam.rxgalleryfinal.bean.MediaBean
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent

import com.jakewharton.rxbinding2.view.RxView
import com.minovia.nccomponents.photoview.ViewPhotosActivity
import com.minovia.nccomponents.photoview.model.ViewPhotoModel
import com.jaltero.BaseActivity
import com.jaltero.bean.AttachInfo
import com.jaltero.bean.BillDetail
import com.jaltero.bean.ProcessTask
import com.jaltero.modules.comm.workers.UploadWorker
import com.jaltero.modules.productiontask.adapter.ShowDesignDrawingsAdapter
import com.jaltero.modules.productiontask.entities.CustomAttachInfo
import com.jaltero.modules.productiontask.entities.DesignDrawingParam
import com.jaltero.modules.productiontask.worker.ProductionProcedureWorker
import com.jaltero.modules.productiontask.worker.ShowDesignDrawingsWorker
import com.jaltero.modules.productiontask.worker.ShowDesignDrawingsWorker.ImageInfoItem
import com.jaltero.ncbase.algorithm.Queue
import com.jaltero.newcorepro.R
import com.jaltero.util.AppUtil
import com.jaltero.util.ImageUtil
import com.jaltero.util.StatusBarUtil
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.ProgressDialog

import kotlinx.android.synthetic.main.show_design_drawings_activity.*

import java.util.concurrent.TimeUnit

/**
 * Registered as the adapter's click listener in initView, so taps on grid items are routed back
 * here.
 */
class ShowDesignDrawingsActivity : BaseActivity(), ShowDesignDrawingsAdapter.OnItemClickListener {

    private lateinit var worker: ProductionProcedureWorker
    private lateinit var uploadWorker: UploadWorker
    internal lateinit var mProgressDialog: ProgressDialog
    /**
     * Read once in getParam; a missing extra becomes 0, so loadData still runs rather than
     * skipping.
     */
    private var orderId: Long? = null
    internal lateinit var designDrawingWorker: ShowDesignDrawingsWorker

    internal lateinit var adapter: ShowDesignDrawingsAdapter
    /**
     * Either TYPE_NORMAL or TYPE_EDIT; kept in step with the adapter through changeType and with
     * the visibility of llOperateLayout.
     */
    internal var currentStyle = TYPE_NORMAL

    /**
     * Last bill loaded by callback; null until the first load succeeds, so the delete, procedure
     * and upload paths that use !! on it depend on a completed load.
     */
    internal var billDetail: BillDetail? = null

    // 是否有数据改动，用于上一层页面判断是否要刷新
    internal var hasChange = false

    /**
     * The status bar mode is set before super.onCreate. The init order matters: initEvent and
     * loadData use the adapter, dialog and workers made in initView, and loadData needs orderId
     * from getParam.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.statusBarDarkMode(this, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.show_design_drawings_activity)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener({ onBack() })
        getParam()
        initView()
        initEvent()
        loadData()
    }

    private fun initEvent() {
        // Sets every row's isSelected to the checkbox's new state and redraws the whole grid.
        cbSelectAll.setOnClickListener({
            if (cbSelectAll.isChecked) {
                adapter.dataList.forEach {
                    it.isSelected = true
                }
            } else {
                adapter.dataList.forEach {
                    it.isSelected = false
                }
            }
            adapter.notifyDataSetChanged()
        })

        // throttleFirst drops repeated taps within one second, so a double tap cannot start two
        // deletions.
        RxView.clicks(btDelete).throttleFirst(1, TimeUnit.SECONDS).subscribe({
            val selectList = ArrayList<CustomAttachInfo>()
            adapter.dataList.forEach {
                if (it.isSelected) {
                    selectList.add(it)
                }
            }
            if (selectList.isEmpty()) {
                ToastUtil.show(this, R.string.please_select_delete_items)
            } else {
                mProgressDialog.show()
                // Copy of the bill's procedure bindings. Each selected drawing's entries are
                // filtered out below, and whatever remains is sent back as the list to keep.
                var saveProcedureList: ArrayList<DesignDrawingProcedures>? = billDetail?.let {
                    ArrayList<DesignDrawingProcedures>(it.bill?.design_draw_procedures ?: emptyList())
                }
                Queue(selectList).dequeueBy({
                    if (saveProcedureList?.isNotEmpty() == true) {
                        // The binding key is the drawing key plus its procedure ids joined by
                        // underscores, e.g. key k1 with procedures 3 and 7 gives k1_3_7; only
                        // entries with exactly that key are removed.
                        val drawKey = it.key + "_" + it.procedures.map { it.id }.joinToString("_")
                        saveProcedureList = ArrayList(saveProcedureList?.filter {
                            drawKey != it.key
                        })
                    }
                    // Also asks the worker to remove the drawing's thumbnail; the result of that
                    // call is ignored.
                    designDrawingWorker.deleteSmallImage(it.url, {
                        Unit
                    })
                }, {
                    // Sends the surviving bindings; an empty list is sent when none remain.
                    designDrawingWorker.deleteDesignDraw(billDetail!!.bill!!.id,
                            saveProcedureList ?: emptyList(), null, null) { success, errMsg, _ ->
                        if (success) {
                            hasChange = true
                            ToastUtil.show(this, "删除成功")
                            // After a successful delete the screen drops back to normal mode,
                            // hides the operate bar and reloads; the progress dialog stays up
                            // until loadData's callback closes it.
                            currentStyle = TYPE_NORMAL
                            if (currentStyle == TYPE_EDIT) {
                                llOperateLayout.visibility = View.VISIBLE
                            } else {
                                llOperateLayout.visibility = View.GONE
                            }
                            adapter.changeType(currentStyle)
                            loadData()
                        } else {
                            mProgressDialog.dismiss()
                            ToastUtil.show(this, errMsg)
                        }
                    }
                })
            }
        })

        RxView.clicks(btSelectProcedure).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            val selectList : List<CustomAttachInfo> = adapter.dataList.filter { it.isSelected }
            if (selectList.isEmpty()) {
                ToastUtil.show(this, "请先选择要编辑的设计图")
                return@subscribe
            }
            // Passes the bill id, its processing tasks and the full row list, with selection
            // flags, to the procedure picker; the casts require both lists to be ArrayLists at run
            // time.
            startActivityForResult(SelectInVisibleProcedureActivity.newInstance(this,
                    billDetail!!.bill!!.id, billDetail?.processing_task as ArrayList<ProcessTask>,
                    adapter.dataList as ArrayList<CustomAttachInfo>), CODE_REFRESH)
        }
    }

    private fun getParam() {
        // getLongExtra returns 0 when the extra is absent or was stored as null, so orderId is
        // never null after this.
        orderId = intent.getLongExtra("orderId", 0)
    }

    private fun initView() {
        // The workers and the dialog are created here and live for the whole activity;
        // uploadWorker is released in onDestroy.
        worker = ProductionProcedureWorker(this)
        uploadWorker = UploadWorker(this)
        mProgressDialog = ProgressDialog(this)
        designDrawingWorker = ShowDesignDrawingsWorker(this)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        adapter = ShowDesignDrawingsAdapter(this)
        adapter.setOnItemClickListener(this)
        recyclerView.adapter = adapter
    }

    /**
     * Shared result handler for loadBillData. On success it replaces billDetail and rebuilds the
     * rows with nothing selected; on failure it offers a retry through the loading view while that
     * is still shown, otherwise through a Snackbar.
     */
    private val callback: (success: Boolean, string: String, billDetail: BillDetail?) -> Unit = { success: Boolean, errMsg: String, data: BillDetail? ->
        mProgressDialog.dismiss()
        if (success) {
            loadingView.dismiss()
            billDetail = data
            adapter.setData(formatData(data?.bill?.images ?: ArrayList()))
        } else if (loadingView.visibility == View.VISIBLE) {
            loadingView.fail(errMsg) {
                loadData()
            }
        } else {
            Snackbar.make(rootView!!, errMsg, Snackbar.LENGTH_LONG)
                    .setAction(com.jaltero.ncui.R.string.click_to_retry, { loadData() })
                    .show()
        }
    }

    internal fun loadData() {
        orderId?.let {
            // The delete flow has already shown the dialog, so it is only shown here when not
            // already visible.
            if (!mProgressDialog.isShowing) {
                mProgressDialog.show()
            }
            worker.loadBillData(it, callback)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_show_design_drawings, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A tap on any menu item flips between normal and edit mode; the operate bar is visible
        // only in edit mode.
        currentStyle = if (currentStyle == TYPE_NORMAL) {
            llOperateLayout.visibility = View.VISIBLE
            TYPE_EDIT
        } else {
            llOperateLayout.visibility = View.GONE
            TYPE_NORMAL
        }
        adapter.changeType(currentStyle)
        return true
    }

    /**
     * Wraps each attachment as unselected, keeping input order so grid positions match bill.images
     * indexes; null input gives an empty list.
     */
    internal fun formatData(data: List<AttachInfo>?): List<CustomAttachInfo> {
        val result: MutableList<CustomAttachInfo> = mutableListOf()
        data?.forEach {
            val info = CustomAttachInfo(false, it)
            result.add(info)
        }
        return result
    }

    override fun onItemClick(position: Int) {
        // The photo viewer gets every image of the bill and opens at the tapped position, which
        // lines up because formatData keeps the same order.
        if (billDetail?.bill?.images.isNullOrEmpty()) {
            return
        }
        val images = ArrayList<ViewPhotoModel>()
        billDetail?.bill?.images?.forEach {
            images.add(ViewPhotoModel(Uri.parse(it.url), it.name, it.type))
        }
        startActivity(ViewPhotosActivity.newIntent(this, images, position))
    }

    override fun addNewPic() {
        // Opens a multi-select gallery capped at 8 images; results arrive in onEvent.
        RxGalleryFinal
                .with(this)
                .image()
                .imageLoader(ImageLoaderType.PICASSO)
                .multiple()
                .maxSize(8)
                .subscribe(object : RxBusResultDisposable<ImageMultipleResultEvent>() {
                    protected override fun onEvent(event: ImageMultipleResultEvent?) {
                        val size: Int = event!!.result.size
                        if (size > 0) {
                            // imageItemList is rebuilt for each pick, so upload progress and keys
                            // refer only to this batch.
                            imageItemList.clear()
                            mProgressDialog.show()
                            for (mediaBean in event.result) {
                                if (imageItemList.size >= 8) {
                                    break
                                }
                                val picName = mediaBean.title
                                val imagePath = mediaBean.originalPath
                                // The file name is the last path segment, e.g. /sdcard/DCIM/a.jpg
                                // gives a.jpg.
                                val pathSegments = imagePath.split("/")
                                val name = when (pathSegments.isNotEmpty()) {
                                    true -> pathSegments[pathSegments.lastIndex]
                                    else -> picName
                                }
                                // Stores the thumbnail path used for lookup and the media length
                                // as text; the upload fields start at 0 or null and are filled in
                                // by uploadImages.
                                imageItemList.add(ImageInfoItem(mediaBean.thumbnailSmallPath, mediaBean.originalPath,
                                        0, null, 0, mediaBean.mimeType, "${mediaBean.length}", name))
                            }
                            // Files upload one at a time through uploadImages.
                            uploadImages(Queue(event.result))
                        }
                    }
                })
                .openGallery()
    }

    override fun onCheckStatusChange(isSelectedAll: Boolean) {
        // Keeps the header checkbox in step when the adapter reports whether all rows are
        // selected.
        cbSelectAll.isChecked = isSelectedAll
    }

    /**
     * Items from the current gallery pick; upload callbacks update them, and the final save reads
     * their keys.
     */
    private val imageItemList = ArrayList<ImageInfoItem>()

    /**
     * Linear, case-insensitive match on smallFile; returns the first hit or null.
     */
    private fun findImageItem(filePath: String): ImageInfoItem? {
        var ret: ImageInfoItem? = null
        for (imageItem in imageItemList) {
            if (imageItem.smallFile?.equals(filePath, true) ?: false) {
                ret = imageItem
                break
            }
        }
        return ret
    }

    private var isImageUploading = false

    /**
     * Recursive driver: each call uploads one dequeued file, and the upload callback calls back in
     * for the next. An empty queue means the batch is done, and the full drawing list is then
     * saved.
     */
    private fun uploadImages(queue: Queue<MediaBean>, isTakePicture: Boolean = false) {
        if (queue.count() > 0) {
            isImageUploading = true
            val item = queue.dequeue()!!
            // The file is scaled with 720 and 1280 and saved under its title. The path is folder
            // plus title with no separator added, so the folder must already end in one.
            val photo = ImageUtil.scaleBitmap(item.originalPath, 720, 1280)
            var folder = AppUtil.getCacheDir()
            if (isTakePicture) {
                folder = item.thumbnailSmallPath
            }
            ImageUtil.saveBitmap(photo, item.title, folder)
            val originalFullPath = folder + item.title
            // The bitmap is recycled right after saving, so nothing later may use photo.
            photo.recycle()
            designDrawingWorker.uploadImage(originalFullPath) { status, _, progress, key, disposable ->
                val imageItem = findImageItem(item.thumbnailSmallPath)
                if (imageItem != null) {
                    imageItem.state = status
                    imageItem.progress = progress
                    if (key != null && key.isNotBlank()) {
                        imageItem.key = key
                    }
                } else {
                    // No item from this batch matches, so the upload is disposed.
                    disposable?.dispose()
                }
                // A nonzero status moves on to the next file; status 0 closes the dialog and ends
                // the chain without saving.
                if (status != 0) {
                    uploadImages(queue)
                } else {
                    mProgressDialog.dismiss()
                }
            }
        } else {
            isImageUploading = false
            // save drawing
            billDetail?.let {
                // The save request carries every drawing: the existing ones rebuilt from
                // bill.images, plus the newly uploaded ones.
                val newDesignDrawings = ArrayList<DesignDrawingParam>()
                // old data
                it.bill?.images?.forEach { attach ->
                    val procedures = ArrayList<Long>()
                    attach.procedures.forEach {
                        procedures.add(it.id)
                    }
                    // The key is the last underscore segment of the url, e.g. a_b_c.png gives
                    // c.png; existing procedure bindings are kept.
                    newDesignDrawings.add(DesignDrawingParam(attach.type, attach.name, attach.url!!.split("_")[attach.url!!.split("_").size - 1], attach.size
                            ?: "", procedures))
                }
                imageItemList.forEach { img ->
                    val procedures = ArrayList<Long>()
                    // New drawings are bound to the procedure of every processing task of the
                    // bill.
                    it.processing_task?.forEach {
                        procedures.add(it.procedure.id)
                    }
                    val key = img.key?.split("_")?.let {
                        it[it.lastIndex]
                    }
                    // Images whose upload produced no key are left out of the save.
                    if (key != null) {
                        newDesignDrawings.add(DesignDrawingParam(img.type!!, img.name!!, key, img.size
                                ?: "", procedures))
                    }
                }
                val cb : (Boolean, String, Any?) -> Unit = { success, errMsg, _ ->
                    if (success) {
                        hasChange = true
                        mProgressDialog.dismiss()
                        ToastUtil.show(this, "上传图纸成功")
                        loadData()
                    } else {
                        mProgressDialog.dismiss()
                        ToastUtil.show(this, errMsg)
                    }
                }
                // Uses the same endpoint as delete, with nothing to delete and the full list as
                // the drawings to save.
                designDrawingWorker.deleteDesignDraw(it.bill!!.id, listOf(), null, newDesignDrawings, cb)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the procedure picker succeeds, this screen resets to normal mode and closes with
        // RESULT_OK so the caller refreshes.
        if (requestCode == CODE_REFRESH && resultCode == Activity.RESULT_OK) {
            currentStyle = TYPE_NORMAL
            adapter.changeType(currentStyle)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun onBack() {
        // RESULT_OK is returned only if a delete or upload has succeeded.
        if (hasChange) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key goes through onBack so hasChange is reported; other keys get the default
        // handling.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                onBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        uploadWorker.unBind()
        super.onDestroy()
    }

    companion object {

        /**
         * 跳转
         */
        fun newInstance(context: Context, orderId: Long?): Intent {
            // A null orderId is stored as a null extra, which getParam reads back as 0.
            val intent = Intent(context, ShowDesignDrawingsActivity::class.java)
            intent.putExtra("orderId", orderId)
            return intent
        }

        const val TYPE_NORMAL = 0
        const val TYPE_EDIT = 1
        /**
         * Request code for the procedure picker, checked in onActivityResult.
         */
        const val CODE_REFRESH = 0
    }
}

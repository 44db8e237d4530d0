package com.jaltero.modules.productiontask.worker

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.modules.comm.entities.UploadedFile
import com.jaltero.modules.productiontask.DesignDrawingProcedures
import com.jaltero.modules.productiontask.entities.CustomAttachInfo
import com.jaltero.modules.productiontask.entities.CustomProcedureTask
import com.jaltero.modules.productiontask.entities.DesignDrawingParam
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.net.URLConnection

/**
 * The calls of an order's design drawings: uploading a drawing's file, deleting a file, and saving
 * which drawings the order has and which procedures see each. Callbacks come on the main thread;
 * unbind cancels what is still running.
 */
class ShowDesignDrawingsWorker(val context: Context) {

    private val disposables = CompositeDisposable()

    /** A picked image on its way up: its files, upload progress and state, stored key, type, size and name. */
    class ImageInfoItem(var smallFile: String?, var bigFile: String?, var progress: Int?, var key: String?,
                        var state: Int?, var type: String?, var size: String?, var name: String?)

    /**
     * Uploads the file at filePath; callback gets (state, message, progress, key, the upload's
     * subscription) once: STATE_SUCCESS with progress 100 and the stored key, or STATE_FAILED.
     */
    fun uploadImage(filePath: String, callback: (Int, String?, Int, String?, Disposable?) -> Unit) {
        val file = File(filePath)
        val type = URLConnection.guessContentTypeFromName(file.name) ?: "image/jpeg"
        var disposable: Disposable? = null
        ApiManager.getApiService(context)
                .uploadFile(file.name, type, MultipartBody.Part.createFormData("file", file.name,
                        RequestBody.create(MediaType.parse(type), file)))
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<UploadedFile>() {
                    override fun onSuccess(data: UploadedFile?) {
                        if (data?.key.isNullOrBlank()) {
                            callback(STATE_FAILED, "上传失败", 0, null, disposable)
                        } else {
                            callback(STATE_SUCCESS, null, 100, data!!.key, disposable)
                        }
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback(STATE_FAILED, msg, 0, null, disposable)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        disposables.add(d)
                    }
                })
    }

    /** Deletes the stored file a drawing's url points at (its last path segment is its key). */
    fun deleteSmallImage(url: String?, callback: () -> Unit) {
        ApiManager.getApiService(context).deleteFile(url?.substringAfterLast('/') ?: "")
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any?>() {
                    override fun onSuccess(data: Any?) = callback()
                    override fun onFailed(code: Int, msg: String) = callback()
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * Saves the order's drawings: with designDraws, they become the order's drawings; else only
     * the drawings whose visibility entries are in keep stay.
     */
    fun deleteDesignDraw(billId: Long, keep: List<DesignDrawingProcedures>, procedures: List<CustomProcedureTask>?,
                         designDraws: List<DesignDrawingParam>?, callback: (Boolean, String, Any?) -> Unit) {
        val param = HashMap<String, Any?>()
        param["billId"] = billId
        if (designDraws != null) {
            param["designDraws"] = designDraws
        } else {
            param["designDrawProcedures"] = keep.map { it.key }
        }
        save(param, callback)
    }

    /** Shows each selected drawing of drawings to the picked procedures only; the others keep theirs. */
    fun deleteDesignDraw(billId: Long, drawings: List<CustomAttachInfo>, procedures: List<CustomProcedureTask>,
                         callback: (Boolean, String, Any?) -> Unit) {
        val picked = procedures.map { it.soreData.procedure.id }
        val designDraws = drawings.map {
            DesignDrawingParam(it.soreData.type, it.soreData.name, it.key, it.soreData.size ?: "",
                    if (it.isSelected) picked else it.procedures.map { p -> p.id })
        }
        deleteDesignDraw(billId, emptyList(), null, designDraws, callback)
    }

    private fun save(param: Map<String, Any?>, callback: (Boolean, String, Any?) -> Unit) {
        ApiManager.getApiService(context).saveDesignDraws(param)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<Any?>() {
                    override fun onSuccess(data: Any?) = callback(true, "", data)
                    override fun onFailed(code: Int, msg: String) = callback(false, msg, null)
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    fun unbind() {
        disposables.clear()
    }

    companion object {
        const val STATE_SUCCESS = 1
        const val STATE_FAILED = -1
    }
}

package com.jaltero.modules.comm.workers

import android.content.Context
import com.jaltero.api.ApiManager
import com.jaltero.api.ResultObserver
import com.jaltero.api.RxSchedulers
import com.jaltero.api.UploadRequestBody
import com.jaltero.modules.comm.entities.UploadedFile
import com.jaltero.ncbase.network.QiniuUploadProgressObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.File
import java.net.URLConnection
import okhttp3.MultipartBody
import okhttp3.ResponseBody

/**
 * Uploads images to the app's file store, one call per file. unBind cancels the uploads still
 * running; their callbacks may still see a last progress report.
 */
class UploadWorker(val context: Context) {
    private val compositeDisposable = CompositeDisposable()

    /**
     * Uploads the file at filePath. onUpdate gets (filePath, progress 0–100, state, key, message):
     * state STATE_UPLOADING while the bytes go out (progress reports come from a background
     * thread), then once on the main thread STATE_SUCCESS with progress 100 and the key the file
     * is stored under, or STATE_FAILED with the reason.
     */
    fun uploadImage(filePath: String, onUpdate: (String, Int, Int, String?, String?) -> Unit) {
        val file = File(filePath)
        if (!file.isFile) {
            onUpdate(filePath, 0, STATE_FAILED, null, "文件不存在")
            return
        }
        val body = UploadRequestBody(file, object : QiniuUploadProgressObserver<ResponseBody>() {
            override fun onProgress(progress: Int) {
                onUpdate(filePath, progress, STATE_UPLOADING, null, null)
            }
        })
        val type = URLConnection.guessContentTypeFromName(file.name) ?: "image/jpeg"
        ApiManager.getApiService(context)
                .uploadFile(file.name, type, MultipartBody.Part.createFormData("file", file.name, body))
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResultObserver<UploadedFile>() {
                    override fun onSuccess(data: UploadedFile?) {
                        if (data?.key.isNullOrBlank()) {
                            onUpdate(filePath, 0, STATE_FAILED, null, "上传失败")
                        } else {
                            onUpdate(filePath, 100, STATE_SUCCESS, data!!.key, null)
                        }
                    }

                    override fun onFailed(code: Int, msg: String) {
                        onUpdate(filePath, 0, STATE_FAILED, null, msg)
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }
                })
    }

    fun unBind() {
        compositeDisposable.clear()
    }

    companion object {
        const val STATE_UPLOADING = 0
        const val STATE_SUCCESS = 1
        const val STATE_FAILED = -1
    }
}

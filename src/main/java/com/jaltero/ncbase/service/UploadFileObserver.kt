/*
 * Receives the result of an upload-key request and then uploads a file with the returned token and
 * name, reporting every stage into a BehaviorSubject owned by the caller. Progress from the
 * request body becomes UPLOADING items, the server response becomes SUCCESS at 100, and completion
 * of the upload call completes the subject. Failures of either request are emitted as FAILED items
 * through onNext, so the subject stays open. Only a blank token or name ends it with onError. The
 * Disposable of each of the two requests is handed to the subject through onSubscribe.
 */
package com.jaltero.ncbase.service

import com.jaltero.ncbase.network.QiniuUploadProgressObserver
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.RxSchedulers
import com.jaltero.ncbase.network.UploadRequestFile
import com.jaltero.ncbase.network.qiniuService
import com.jaltero.ncbase.service.model.NCUploaderStatus
import com.jaltero.ncbase.service.model.UploadKeyModel
import com.jaltero.ncbase.service.model.UploadingInfo
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * The subject carries events from both the key request and the later upload, so subscribers watch
 * one stream.
 */
class UploadFileObserver(private val observable: BehaviorSubject<UploadingInfo>, private val file: File) : ResponseObserver<UploadKeyModel>() {
    override fun onSubscribe(d: Disposable) {
        observable.onSubscribe(d)
    }

    override fun onFailed(code: Int, msg: String) {
        // A failed key request reports FAILED with progress 0 and no key, and the upload is never
        // started.
        observable.onNext(UploadingInfo(NCUploaderStatus.FAILED, 0, msg))
    }

    override fun onSuccess(data: UploadKeyModel?) {
        // Null and blank values are both rejected, since either would send an empty multipart
        // field.
        if (data?.token.isNullOrBlank() || data?.name.isNullOrBlank()) {
            observable.onError(Exception("token or key is invalid"))
        } else {
            qiniuService()
                    .qiniuUpload(
                            RequestBody.create(MediaType.parse("text/plain"), data?.token
                                    ?: ""),
                            RequestBody.create(MediaType.parse("text/plain"), data?.name
                                    ?: ""),
                            UploadRequestFile(file,
                                    object : QiniuUploadProgressObserver<ResponseBody>() {
                                        override fun onProgress(progress: Int) {
                                            // The progress value is passed through as given by
                                            // UploadRequestFile; no range is enforced here.
                                            observable.onNext(UploadingInfo(NCUploaderStatus.UPLOADING, progress, key = data?.name))
                                        }
                                    })
                    ).compose(RxSchedulers.io_work())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onComplete() {
                            observable.onComplete()
                        }

                        override fun onSubscribe(d: Disposable) {
                            observable.onSubscribe(d)
                        }

                        override fun onNext(t: ResponseBody) {
                            // Each response body produces SUCCESS with progress fixed at 100,
                            // whatever the last progress was.
                            observable.onNext(UploadingInfo(NCUploaderStatus.SUCCESS, 100, key = data?.name))
                        }

                        override fun onError(e: Throwable) {
                            // The error becomes a FAILED item carrying e.toString() and the key;
                            // the subject is neither errored nor completed.
                            observable.onNext(UploadingInfo(NCUploaderStatus.FAILED, 0, e.toString(), data?.name))
                        }
                    })
        }
    }
}

package com.jaltero.ncbase.network

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The storage upload: token, key and the file, as one multipart form. */
interface QiniuService {
    @Multipart
    @POST("/")
    fun qiniuUpload(@Part("token") token: RequestBody, @Part("key") key: RequestBody, @Part("file\"; filename=\"file") file: RequestBody): Observable<ResponseBody>
}

/**
 * Turns the byte count of an upload into a percentage.
 */
abstract class QiniuUploadProgressObserver<T> {
    fun onProgressChange(bytesWritten: Long, contentLength: Long) {
        onProgress(if (contentLength > 0) (bytesWritten * 100 / contentLength).toInt() else 0)
    }

    abstract fun onProgress(progress: Int)
}

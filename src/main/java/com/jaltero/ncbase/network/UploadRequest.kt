package com.jaltero.ncbase.network

import com.jaltero.api.UploadRequestBody
import java.io.InputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.BufferedSink
import okio.Okio

/** The file upload body of ncbase is the api's counting one. */
typealias UploadRequestFile = UploadRequestBody

/**
 * Sends length bytes read from the stream and reports the running count against it.
 */
class UploadRequestStream(private val stream: InputStream, private val length: Long, private val observer: QiniuUploadProgressObserver<ResponseBody>) : RequestBody() {
    override fun contentType(): MediaType? = MediaType.parse("application/octet-stream")

    override fun contentLength() = length

    override fun writeTo(sink: BufferedSink) {
        val source = Okio.source(stream)
        var written = 0L
        while (true) {
            val read = source.read(sink.buffer(), 8192)
            if (read == -1L) break
            sink.flush()
            written += read
            observer.onProgressChange(written, length)
        }
    }
}

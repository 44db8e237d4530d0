/*
 * Wraps a file as an octet-stream request body that reports upload progress as bytes are written.
 * writeTo passes the file through a buffered CountingSink. The sink adds each chunk to a running
 * total and passes that total, with the full length, to onProgressChange. count holds how many
 * times writeTo has run, which decides whether a pass reports in debug builds.
 */
package com.jaltero.api

import com.jaltero.ncbase.IS_DEBUG
import com.jaltero.ncbase.network.QiniuUploadProgressObserver
import java.io.File
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink

class UploadRequestBody(file:File, observer:QiniuUploadProgressObserver<ResponseBody>): RequestBody() {
    private var requestBody:RequestBody? = RequestBody.create(MediaType.parse("application/octet-stream"), file)
    private var uploadObserver: QiniuUploadProgressObserver<ResponseBody>? = null
    private var count = 0

    init {
        uploadObserver = observer
    }
    override fun contentLength(): Long { // 文件大小 Byte
        return requestBody!!.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody!!.contentType()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink?) {
        count++
        val countingSink = CountingSink(sink!!)
        val bufferedSink = Okio.buffer(countingSink)
        requestBody!!.writeTo(bufferedSink)
        // Flushing pushes the buffered bytes through CountingSink before returning, so the last
        // progress call reaches the full length.
        bufferedSink.flush()
    }

    inner class CountingSink(sink: Sink) : ForwardingSink(sink) {
        /**
         * Each writeTo pass gets a new sink that counts from zero; e.g. a 1000-byte file in chunks
         * of 400, 400 and 200 reports 400, 800 and 1000 out of 1000.
         */
        private var bytesWritten = 0L
        @Throws(IOException::class)
        override fun write(source: Buffer?, byteCount: Long) {
            super.write(source!!, byteCount)
            bytesWritten += byteCount
            // in debug builds progress is only reported on every second write pass
            if (!IS_DEBUG && uploadObserver != null) {
                uploadObserver!!.onProgressChange(bytesWritten, contentLength())
            } else if (IS_DEBUG && count % 2 == 0) {
                uploadObserver!!.onProgressChange(bytesWritten, contentLength())
            }
        }
    }
}

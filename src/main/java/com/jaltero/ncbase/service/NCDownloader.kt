package com.jaltero.ncbase.service

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.jaltero.ncbase.extensions.ActivityLifecycleCallbacksAdapter
import com.jaltero.ncbase.service.model.NCDownloadStatus
import com.jaltero.ncbase.service.model.NCDownloadTask
import com.jaltero.ncbase.utils.logError
import com.jaltero.ncbase.utils.sdRoot
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Downloads files over HTTP into a folder: dir if given, else nucore/files on the shared storage
 * (where ncFileFromCache looks). Each addTask starts at once, whether or not anybody subscribes,
 * and reports its NCDownloadTask: DOWNLOADING with the progress in percent, then SUCCESS with the
 * local file, or FAILED with the reason; then it completes. A late subscriber still gets the latest
 * state. The file is written under a temporary name and takes its own name only when complete, so
 * a file of that name is always whole.
 *
 * A downloader given a context also tells the user, in a toast, when a download ends.
 */
class NCDownloader(private val context: Context? = null, private val dir: File? = null) {

    private val mTasks = CopyOnWriteArrayList<NCDownloadTask>()

    fun addTask(url: String, name: String): Observable<NCDownloadTask> {
        val task = NCDownloadTask(fileName = name, url = url)
        mTasks.add(task)
        // Connected before the download starts, so no state is missed; replays the latest one.
        val states = task.observer.replay(1).autoConnect(0)
        EXECUTOR.execute { download(task) }
        return states
    }

    /** Stops every download still running; each reports FAILED. */
    fun cancelAll() {
        mTasks.forEach { it.isCancel = true }
    }

    private fun download(task: NCDownloadTask) {
        var tmp: File? = null
        try {
            val folder = dir ?: sdRoot()?.let { File(it, "nucore/files") }
                ?: throw IOException("存储不可用")
            if (!folder.exists() && !folder.mkdirs()) throw IOException("无法创建目录 ${folder.path}")
            val target = File(folder, task.fileName)
            tmp = File(folder, "${task.fileName}.${task.id}.tmp")

            task.status = NCDownloadStatus.DOWNLOADING
            task.observer.onNext(task)

            val request = Request.Builder().url(task.url ?: "").build()
            CLIENT.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
                val body = response.body() ?: throw IOException("empty response")
                val total = body.contentLength()
                var read = 0L
                body.byteStream().use { input ->
                    tmp.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            if (task.isCancel) throw IOException("已取消")
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            read += n
                            if (total > 0) {
                                val progress = (read * 100 / total).toInt()
                                if (progress != task.progress) {
                                    task.progress = progress
                                    task.observer.onNext(task)
                                }
                            }
                        }
                    }
                }
            }
            if (target.exists()) target.delete()
            if (!tmp.renameTo(target)) throw IOException("无法保存 ${target.path}")
            task.progress = 100
            task.localFile = target
            task.status = NCDownloadStatus.SUCCESS
            notifyUser("下载完成")
        } catch (e: Exception) {
            logError("NCDownloader", "${task.url}: $e")
            tmp?.delete()
            task.errMessage = e.message ?: e.toString()
            task.status = NCDownloadStatus.FAILED
            notifyUser("下载失败：${task.errMessage}")
        } finally {
            mTasks.remove(task)
        }
        task.observer.onNext(task)
        task.observer.onComplete()
    }

    private fun notifyUser(msg: String) {
        val ctx = context ?: return
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(ctx.applicationContext, msg, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        private val CLIENT: OkHttpClient by lazy {
            OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build()
        }
        private val EXECUTOR: ExecutorService = Executors.newCachedThreadPool()
    }
}

/**
 * Cancels this downloader's downloads when activity is destroyed.
 */
fun NCDownloader.autoCanceled(activity: Activity): NCDownloader {
    activity.application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter() {
        override fun onActivityDestroyed(a: Activity?) {
            if (a != activity) return
            cancelAll()
            activity.application.unregisterActivityLifecycleCallbacks(this)
        }
    })
    return this
}

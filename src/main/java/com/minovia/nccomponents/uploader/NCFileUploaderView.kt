package com.minovia.nccomponents.uploader

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.text.format.Formatter
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.api.ApiConstants
import com.jaltero.modules.comm.workers.UploadWorker
import com.jaltero.ncbase.service.model.NCUploaderStatus
import com.jaltero.ncbase.utils.md5
import com.minovia.nccomponents.R
import com.minovia.nccomponents.uploader.bean.UploadFileInfo
import java.io.File

/**
 * The attachments of a form: one row per file, showing its name; a tap opens the file's viewer
 * (FileViewActivity, which keeps a download under its key's md5). Once attached to a screen
 * (attachActivity) it offers "添加附件", which picks a file, uploads it and tells the subscriber
 * (file, progress) as it goes; the file's state is SUCCESS with its stored key when done.
 */
class NCFileUploaderView @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val mFiles = ArrayList<UploadFileInfo>()
    private val mRows = LinearLayout(context).apply { orientation = VERTICAL }
    private var mObserver: ((UploadFileInfo, Int) -> Unit)? = null
    private var mWorker: UploadWorker? = null
    private val mMainHandler = Handler(Looper.getMainLooper())

    /** The files shown, in order. */
    val filesList: List<UploadFileInfo>
        get() = mFiles

    /** The files of the list, in the order they were added. */
    val files: List<UploadFileInfo> get() = mFiles

    init {
        orientation = VERTICAL
        addView(mRows)
    }

    /**
     * Lets the user add files from this screen (the pick result comes back to a helper fragment of
     * fragment, else of activity); the files added are uploaded.
     */
    fun attachActivity(activity: Activity, fragment: Fragment? = null): NCFileUploaderView {
        mWorker = UploadWorker(activity)
        addView(TextView(context).apply {
            id = R.id.tvAddAttachment
            text = "添加附件"
            val padding = (8 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            setOnClickListener {
                val fm = fragment?.childFragmentManager ?: (activity as FragmentActivity).supportFragmentManager
                FilePickFragment.pick(fm, SelectFileUriHandler(this@NCFileUploaderView))
            }
        })
        return this
    }

    fun subscribe(observer: (UploadFileInfo, Int) -> Unit): NCFileUploaderView {
        mObserver = observer
        return this
    }

    /** Shows a file already stored (url: its stored key, or a full address). */
    fun initialFile(name: String?, id: String, url: String?, type: String, size: Long?, user: String?, time: Long?, mimeType: String = "") {
        addRow(UploadFileInfo(uri = url?.let { Uri.parse(it) }, name = name, mimeType = mimeType, type = type, size = size ?: 0,
                key = url ?: id, people = user, uploadedDate = time, state = NCUploaderStatus.SUCCESS))
    }

    fun clear() {
        mFiles.clear()
        mRows.removeAllViews()
    }

    /** Adds a picked file and uploads it (when attached to a screen). */
    fun addToUpload(file: UploadFileInfo) {
        addRow(file)
        val worker = mWorker ?: return
        val path = copyToCache(file) ?: run {
            file.state = NCUploaderStatus.FAILED
            mObserver?.invoke(file, 0)
            return
        }
        worker.uploadImage(path) { _, progress, state, key, _ ->
            when (state) {
                UploadWorker.STATE_SUCCESS -> {
                    file.key = key ?: ""
                    file.uploadedDate = System.currentTimeMillis()
                    file.state = NCUploaderStatus.SUCCESS
                }
                UploadWorker.STATE_FAILED -> file.state = NCUploaderStatus.FAILED
            }
            mMainHandler.post { mObserver?.invoke(file, progress) }
        }
    }

    private fun addRow(file: UploadFileInfo) {
        mFiles.add(file)
        mRows.addView(TextView(context).apply {
            val padding = (8 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            text = file.name ?: ""
            setOnClickListener {
                val url = if (file.key.startsWith("http")) file.key else ApiConstants.getStaticUrl(context) + file.key
                context.startActivity(FileViewActivity.newIntent(context, file.name ?: "", file.key.md5(), url,
                        Formatter.formatShortFileSize(context, file.size)))
            }
        })
    }

    /** The picked file's bytes in the cache folder (the upload reads a path); null if unreadable. */
    private fun copyToCache(file: UploadFileInfo): String? {
        val uri = file.uri ?: return null
        return try {
            val out = File(context.cacheDir, file.name ?: "upload")
            context.contentResolver.openInputStream(uri)!!.use { input -> out.outputStream().use { input.copyTo(it) } }
            file.size = out.length()
            out.absolutePath
        } catch (e: Exception) {
            null
        }
    }
}

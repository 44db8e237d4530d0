package com.minovia.nccomponents.uploader

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.minovia.nccomponents.uploader.bean.UploadFileInfo

/**
 * The attachments of a form: one row per file picked for upload, showing its name.
 */
class NCFileUploaderView @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val mFiles = ArrayList<UploadFileInfo>()

    /** The files of the list, in the order they were added. */
    val files: List<UploadFileInfo> get() = mFiles

    init {
        orientation = VERTICAL
    }

    /** Adds a picked file to the list of files to upload. */
    fun addToUpload(file: UploadFileInfo) {
        mFiles.add(file)
        addView(TextView(context).apply {
            val padding = (8 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            text = file.name ?: ""
        })
    }
}

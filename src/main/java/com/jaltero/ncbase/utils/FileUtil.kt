/*
 * Helpers for choosing, typing, opening and caching files on the device. selectLocalFile starts a
 * system picker, and the Uri it returns is turned into a File or a stream plus a size by
 * ncParseSelectLocalFileUri. ncOpenFile takes an extension from the Uri or the File, maps it to a
 * MIME type with ncGetMimeTypeOfExtension, and asks another app to view the file. The cache
 * helpers read and write under nucore folders below the storage root.
 */
package com.jaltero.ncbase.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.OpenableColumns
import android.support.v4.content.FileProvider
import android.widget.Toast
import java.io.File
import java.io.InputStream
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

// used for local select file callback.
fun selectLocalFile(context: Activity, requestCode: Int) {
    // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream, and the chosen
    // Uri comes back to the activity's onActivityResult under requestCode.
    val intent = Intent(Intent.ACTION_GET_CONTENT)
    intent.type = "*/*"
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    context.startActivityForResult(intent, requestCode)
}

/**
 * MIME_TYPE_ALL is the fallback for any extension the mapping below does not list, and for an
 * empty extension.
 */
const val MIME_TYPE_ALL = "*/*"
const val MIME_TYPE_AUDIO = "audio/*"
const val MIME_TYPE_VIDEO = "video/*"
const val MIME_TYPE_HTML = "text/html"
const val MIME_TYPE_DOC = "application/msword"
const val MIME_TYPE_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
const val MIME_TYPE_PPT = "application/vnd.ms-powerpoint"
const val MIME_TYPE_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation"
const val MIME_TYPE_XLS = "application/vnd.ms-excel"
const val MIME_TYPE_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
const val MIME_TYPE_TXT = "text/plain"
const val MIME_TYPE_JPEG = "image/jpeg"
const val MIME_TYPE_PNG = "image/png"
const val MIME_TYPE_CHM = "application/x-chm"
const val MIME_TYPE_PDF = "application/pdf"

// 获取文件 mime 值
fun ncGetMimeTypeOfExtension(extension: String): String = when (extension) {
    "aac" -> MIME_TYPE_AUDIO
    "amr" -> MIME_TYPE_AUDIO
    "mp3" -> MIME_TYPE_AUDIO
    "m4a" -> MIME_TYPE_AUDIO
    "ogg" -> MIME_TYPE_AUDIO
    "wav" -> MIME_TYPE_AUDIO
    "mp4" -> MIME_TYPE_VIDEO
    "avi" -> MIME_TYPE_VIDEO
    "mov" -> MIME_TYPE_VIDEO
    "mid" -> MIME_TYPE_AUDIO
    "xmf" -> MIME_TYPE_AUDIO
    "3gp" -> MIME_TYPE_VIDEO
    "html" -> MIME_TYPE_HTML
    "htm" -> MIME_TYPE_HTML
    "doc" -> MIME_TYPE_DOC
    "dot" -> MIME_TYPE_DOC
    "docx" -> MIME_TYPE_DOCX
    "ppt" -> MIME_TYPE_PPT
    "pot" -> MIME_TYPE_PPT
    "pps" -> MIME_TYPE_PPT
    "ppa" -> MIME_TYPE_PPT
    "pptx" -> MIME_TYPE_PPTX
    "xls" -> MIME_TYPE_XLS
    "xlt" -> MIME_TYPE_XLS
    "xla" -> MIME_TYPE_XLS
    "xlsx" -> MIME_TYPE_XLSX
    "txt" -> MIME_TYPE_TXT
    "png" -> MIME_TYPE_PNG
    "jpg" -> MIME_TYPE_JPEG
    "chm" -> MIME_TYPE_CHM
    "pdf" -> MIME_TYPE_PDF
    else -> MIME_TYPE_ALL
}

fun ncGetExtension(name: String): String {
    // The last dot wins, so "a.tar.gz" gives "gz", while "readme" gives "" and "name." also gives
    // "".
    val i = name.lastIndexOf(".")
    return if (i >= 0) {
        name.substring(i + 1)
    } else {
        ""
    }
}


fun ncOpenFile(context: Context, fileUri: Uri?) {

    val intent = Intent(Intent.ACTION_VIEW)
    intent.addFlags(67108864)
    intent.putExtra("oneshot", 0)
    intent.putExtra("configchange", 0)
    var extension = ""
    var uri = fileUri
    if (fileUri?.lastPathSegment.isNullOrBlank().not()) {
        val index = fileUri?.lastPathSegment?.lastIndexOf(".") ?: -1
        if (index != -1) {
            extension = fileUri?.lastPathSegment!!.substring(index + 1)
        }
    }
    // For file Uris the File's own extension replaces that first guess, and a missing file stops
    // here with a toast and no intent.
    if (fileUri?.scheme == "file") {
        val file = File(fileUri.path)
        if (!file.exists()) {
            Toast.makeText(context, "打开失败：文件不存在或已删除", Toast.LENGTH_SHORT).show()
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getString("FILE_PROVIDER") + "." + "CacheFileProvider", file)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        extension = file.extension
    }
    intent.setDataAndType(uri, ncGetMimeTypeOfExtension(extension))
    context.startActivity(intent)
}

/**
 * Matches on the whole file name and returns the first hit in listFiles order. Gives null
 * when storage or the folder is absent.
 */
fun ncFileFromCache(name: String): File? {
    sdRoot()?.let { root ->
        val files = File(root, "/nucore/files").listFiles()
        files?.forEach {
            if (it.name == name) {
                return it
            }
        }
    }
    return null
}

fun ncSaveThumbnailBitmap(bmp: Bitmap): String {
    // The name has one-second resolution plus a random part, so two thumbnails saved in the same
    // second get different paths.
    val filename = "ncthumbnail_${SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date(System.currentTimeMillis()))}_${UUID.randomUUID()}.jpg"
    // An empty string is returned when there is no storage root, and callers must treat it as "not
    // saved".
    sdRoot()?.let { root ->
        val file = File("${root.absolutePath}/nucore/tmp", filename)
        ImageUtil.saveBitmap(bmp, file)
        return file.absolutePath
    }
    return ""
}

/**
 * The callback receives a File for file Uris and a stream for content Uris; a length of -1 means a
 * null Uri, another scheme, or a failure.
 */
fun ncParseSelectLocalFileUri(uri: Uri?, resolver: ContentResolver, callback: (file: File?, inputStream: InputStream?, length: Long) -> Unit) {
    when {
        "file" == uri?.scheme -> {
            val file = File(URI(uri.toString()))
            callback(file, null, file.length())
        }
        "content" == uri?.scheme -> {
            try {
                // The size is read from the provider's metadata, so it stays 0 when the cursor is
                // null, has no rows, or has no SIZE column.
                val contentCursor = resolver.query(uri, null, null, null, null)
                var fileSize = 0L
                contentCursor?.let {
                    if (it.moveToFirst()) {
                        val index = it.getColumnIndex(OpenableColumns.SIZE)
                        if (index != -1) {
                            fileSize = it.getLong(index)
                        }
                    }
                    // The cursor is closed before the stream is opened, and the caller owns that
                    // stream and must close it.
                    it.close()
                }
                callback(null, resolver.openInputStream(uri), fileSize)
            } catch (ex: Exception) {
                // Errors from the query or from opening the stream both end here and are reported
                // to the callback as -1 with no file and no stream.
                logError("File", ex.toString())
                callback(null, null, -1)
            }
        }
        else -> {
            callback(null, null, -1)
        }
    }
}

fun ncGetTmpFileCache(): File {
    val file = File(Environment.getExternalStorageDirectory(), "/nucore/tmp/")
    // The folder is created on first use, and the mkdirs result is not checked, so callers may get
    // a path that does not exist.
    if (!file.exists()) file.mkdirs()
    return file
}

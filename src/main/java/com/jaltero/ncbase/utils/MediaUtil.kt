package com.jaltero.ncbase.utils

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

/**
 * The extension of this file name without the dot ("a.b.jpg" gives "jpg", "readme" gives "").
 */
fun String.ncGetExtension(): String = ncGetExtension(this)

/**
 * Has the media scanner index the given image files, so they show in the gallery and other apps.
 */
fun scanImageMedia(context: Context, files: MutableList<File>) {
    if (files.isEmpty()) return
    val paths = files.map { it.absolutePath }.toTypedArray()
    val types = files.map {
        when (it.extension.toLowerCase()) {
            "png" -> MIME_TYPE_PNG
            "jpg", "jpeg" -> MIME_TYPE_JPEG
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "bmp" -> "image/bmp"
            else -> "image/*"
        }
    }.toTypedArray()
    MediaScannerConnection.scanFile(context.applicationContext, paths, types, null)
}

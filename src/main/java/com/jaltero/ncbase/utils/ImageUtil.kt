package com.jaltero.ncbase.utils

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageUtil {

    /**
     * Writes bmp to file as JPEG, creating missing folders and replacing an existing file. Returns
     * false when the file cannot be written.
     */
    fun saveBitmap(bmp: Bitmap, file: File): Boolean {
        return try {
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: IOException) {
            logError("ImageUtil", e.toString())
            false
        }
    }

    /** The list thumbnail of a picture on the file server (as util.ImageUtil gives it). */
    fun getQiniuThumbnail(url: String?): String? = com.jaltero.util.ImageUtil.getQiniuThumbnail(url)
}

package com.minovia.nccomponents.uploader

import android.content.Context
import java.io.File

object FileUtils {

    /**
     * Where downloaded attachments are kept, named by their key: "files" in the app's external
     * cache (the internal cache when there is none). Created if missing.
     */
    fun getCacheDir(context: Context): File {
        val dir = File(context.externalCacheDir ?: context.cacheDir, "files")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }
}

package com.jaltero.ncbase.utils

import android.os.Environment
import java.io.File

/**
 * The root of the shared external storage, or null while it is not mounted for writing.
 */
fun sdRoot(): File? {
    return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
        Environment.getExternalStorageDirectory()
    } else {
        null
    }
}

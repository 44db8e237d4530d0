package com.jaltero.helper

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * Byte helpers for WeChat messages.
 */
object WXUtil {
    /**
     * The bitmap as PNG bytes, for WXMediaMessage.thumbData; null when there is no bitmap (a
     * resource that is not a bitmap decodes to null). With needRecycle the bitmap is recycled
     * once written.
     */
    @JvmStatic
    fun bmpToByteArray(bmp: Bitmap?, needRecycle: Boolean): ByteArray? {
        if (bmp == null) {
            return null
        }
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        return output.toByteArray()
    }
}

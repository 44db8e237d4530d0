package com.jaltero.helper

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * Byte helpers for WeChat messages.
 */
object WXUtil {
    /**
     * The bitmap as PNG bytes, for WXMediaMessage.thumbData. With needRecycle the bitmap is
     * recycled once written.
     */
    @JvmStatic
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        return output.toByteArray()
    }
}

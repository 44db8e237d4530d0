package com.jaltero.modules.order.outinbill

import android.os.Environment
import android.provider.MediaStore
import java.io.File

/** Where the camera saves a photo taken for a stock bill (the app's cache folder on the shared storage). */
val TAKE_PICTURE_TEMP_FILE: File
    get() = File(Environment.getExternalStorageDirectory(), "newcore/cache/stock_bill_photo.jpg")

/** The columns read of a picked image: path, size, name, type. */
val IMAGE_COLUMN = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE)

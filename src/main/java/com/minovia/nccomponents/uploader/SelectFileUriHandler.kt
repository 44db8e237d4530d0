/*
 * Turns a picked Uri into an UploadFileInfo and passes it to the view's addToUpload, ignoring a
 * null Uri. The text after the last dot of the Uri's last path segment chooses the MIME type. The
 * part after its last slash becomes the name. A yyyyMMddHHmmss stamp of the current time is the
 * name only when the Uri has no last path segment.
 */
package com.minovia.nccomponents.uploader

import android.net.Uri
import com.minovia.nccomponents.uploader.bean.UploadFileInfo
import com.jaltero.ncbase.utils.ncGetMimeTypeOfExtension
import java.text.SimpleDateFormat
import java.util.Date

internal class SelectFileUriHandler(private val view: NCFileUploaderView): (Uri?) -> Unit{
    override fun invoke(file: Uri?) {
        file?.let {
            val sdf = SimpleDateFormat("yyyyMMddHHmmss")
            val currentTimeMillis = System.currentTimeMillis()
            val date = sdf.format(Date(currentTimeMillis))
            var suffix = ""

            val lastPathSegment = file.lastPathSegment
            if (!lastPathSegment.isNullOrBlank()) {
                val lastIndexOf = lastPathSegment.lastIndexOf(".")
                if (lastIndexOf != -1) {
                    // The dot is dropped: segment "docs/scan.final.png" gives suffix "png" and, at
                    // the slash step below, name "scan.final.png".
                    suffix = lastPathSegment.substring(lastIndexOf + 1)
                }
            }

            var name: String? = file.lastPathSegment
            val path = file.lastPathSegment ?: ""
            val index = path.lastIndexOf("/")
            if (index != -1) {
                name = path.substring(index + 1)
            }

            name = name ?: date
            val ncGetMimeTypeOfExtension = ncGetMimeTypeOfExtension(suffix)
            view.addToUpload(UploadFileInfo(
                    uri = file,
                    name = name,
                    mimeType = ncGetMimeTypeOfExtension,
                    type = "file"
            ))
        }
    }
}

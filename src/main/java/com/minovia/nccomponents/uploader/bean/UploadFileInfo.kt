package com.minovia.nccomponents.uploader.bean

import android.net.Uri
import com.jaltero.ncbase.service.model.NCUploaderStatus

/**
 * A file of the uploader: where it is on the device, its name, MIME type and kind ("file" or
 * "image"), and once uploaded the key it is stored under, who uploaded it and when.
 */
class UploadFileInfo(
        var uri: Uri? = null,
        var name: String? = null,
        var mimeType: String = "",
        var type: String = "file",
        var size: Long = 0,
        var key: String = "",
        var people: String? = null,
        var uploadedDate: Long? = null,
        var state: NCUploaderStatus = NCUploaderStatus.UPLOADING
)

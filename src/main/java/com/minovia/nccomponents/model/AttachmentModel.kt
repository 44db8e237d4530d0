package com.minovia.nccomponents.model

/** An attachment as the server keeps it: file name, size, MIME type, storage key, uploader and time. */
class AttachmentModel(
        var name: String? = null,
        var size: Long? = null,
        var mimeType: String? = null,
        var key: String? = null,
        var people: String? = null,
        var uploadedDate: Long? = null
)

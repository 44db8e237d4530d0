package com.jaltero.bean

/**
 * A stored image or document (guide images, QC standard attachments): its name, its url and its
 * MIME type (IMAGE_TYPE_PDF for a PDF).
 */
class ImageItem(
        var name: String? = null,
        var url: String? = null,
        var type: String? = null
)

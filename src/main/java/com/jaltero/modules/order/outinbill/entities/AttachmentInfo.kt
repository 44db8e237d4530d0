package com.jaltero.modules.order.outinbill.entities

/**
 * A file attached to a new stock bill: its name, local path, size in bytes and extension;
 * progress is -1 until its upload starts (then 0..100), key and url are the uploaded file's.
 */
class AttachmentInfo(val name: String, val path: String, val size: Long, val extension: String?) {
    var progress = -1
    var key: String? = null
    var url: String? = null
}

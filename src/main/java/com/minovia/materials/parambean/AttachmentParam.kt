package com.minovia.materials.parambean

/**
 * The attachments of a material (rootItemId) of one type (1 blueprint, 2 document, 4 album): the
 * list of that type as JSON.
 */
class AttachmentParam(var rootItemId: String, var type: Int) {
    var blueprint: String? = null
    var attachment: String? = null
    var album: String? = null
}

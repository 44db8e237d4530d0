package com.jaltero.modules.comm.entities

/**
 * The server's record of an uploaded file: the key it is stored under and the url it is served at.
 */
class UploadedFile(
        var id: Long? = null,
        var key: String? = null,
        var url: String? = null,
        var name: String? = null
)

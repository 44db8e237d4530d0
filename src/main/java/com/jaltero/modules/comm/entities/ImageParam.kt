package com.jaltero.modules.comm.entities

/**
 * An uploaded image as a report sends it: its name, its MIME type and the key it is stored under.
 */
class ImageParam(
        var name: String? = null,
        var type: String? = null,
        var key: String? = null
)

package com.jaltero.modules.inventory.entities

/** A photo attached to a job booking. */
class ImageBean(
        var url: String? = null
)

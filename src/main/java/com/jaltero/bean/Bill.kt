package com.jaltero.bean

/** A production bill (order): its id and tags. */
class Bill(
        var id: Long = 0,
        var tags: List<Tag>? = null
)

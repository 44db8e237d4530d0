package com.minovia.orderprocurement.comm.model

/** A remark on an order: its text, who wrote it and when. */
data class Comment(var comment: String? = null, var staffName: String? = null, var createTime: String? = null) : JsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = jsonCreator(Comment::class.java)
    }
}

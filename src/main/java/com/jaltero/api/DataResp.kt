package com.jaltero.api

/**
 * The envelope every API answer comes in.
 */
class DataResp<T>(
        var ret: Boolean? = null,
        var data: T? = null,
        var errorCode: Int? = null,
        var errorMsg: String? = null
)

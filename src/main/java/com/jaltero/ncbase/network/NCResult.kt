package com.jaltero.ncbase.network

import com.jaltero.api.DataResp
import com.jaltero.api.ResultObserver

/** The ncbase modules' name of the API envelope. */
typealias ResultData<T> = DataResp<T>

/** The ncbase modules' name of the envelope observer. */
abstract class ResponseObserver<T> : ResultObserver<T>()

/**
 * The outcome of a call: success with its data, or the failure's message.
 */
class NCResult<T>(val success: Boolean, val data: T? = null, val msg: String = "")

package com.jaltero.api

import com.jaltero.util.LogUtil
import io.reactivex.Observer
import java.net.ConnectException
import java.net.SocketTimeoutException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Observer for API answers that are their own envelope (a bean with ret, errorMsg and its data,
 * such as a paged list with recordsTotal) rather than a DataResp. The subclass reads the envelope
 * in onNext and calls onSuccess or onFailed; transport errors reach onFailed with the same codes
 * and messages as ResultObserver.
 */
abstract class CommonResultObserver<T> : Observer<T> {

    protected abstract fun onSuccess(data: T?)

    protected abstract fun onFailed(code: Int, msg: String)

    override fun onError(e: Throwable) {
        when (e) {
            is SocketTimeoutException -> onFailed(ResultObserver.SOCKET_TIMEOUT_ERROR, "网络连接超时")
            is ConnectException -> onFailed(ResultObserver.CONNECTION_ERROR, "网络连接错误，请检查网络")
            is HttpException -> {
                val response = e.response()
                var msg = response.message()
                // The server's own message wins when the error body is JSON carrying one (401
                // answers keep it under errorAuthMsg).
                try {
                    val body = response.errorBody()?.string()
                    if (!body.isNullOrEmpty()) {
                        val json = JSONObject(body)
                        val key = if (response.code() == 401) "errorAuthMsg" else "errorMsg"
                        if (json.has(key) && !json.isNull(key)) msg = json.getString(key)
                    }
                } catch (ignored: Exception) {
                    LogUtil.error("CommonResultObserver", e.toString())
                }
                onFailed(response.code(), msg)
            }
            else -> {
                LogUtil.error("CommonResultObserver", e.toString())
                onFailed(ResultObserver.LOCAL_INTERNAL_ERROR, "访问服务器出错")
            }
        }
    }

    override fun onComplete() {}
}

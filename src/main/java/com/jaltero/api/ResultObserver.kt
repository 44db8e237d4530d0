/*
 * Routes API results from an RxJava Observer into two callbacks that subclasses implement,
 * onSuccess and onFailed. A DataResp whose ret flag is true passes its data on. Otherwise its
 * error code and message are passed on, or 0 and "" if they are absent. Thrown errors are sorted
 * by type into local codes or the HTTP status, so onFailed is the one failure path for both kinds.
 */
package com.jaltero.api

import com.jaltero.util.LogUtil
import io.reactivex.Observer
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Observer for results from API.
 */
abstract class ResultObserver<T> : Observer<DataResp<T>> {
    /**
     * These local codes sit far above any HTTP status, so callers can tell them apart from the
     * HTTP codes that onError passes on.
     */
    companion object {
        val LOCAL_INTERNAL_ERROR = 99999
        val SOCKET_TIMEOUT_ERROR = 99998  // local 网络超时错误
        val CONNECTION_ERROR = 99997
    }

    protected abstract fun onSuccess(data: T?)

    protected abstract fun onFailed(code: Int, msg:String)

    override fun onNext(tDataResp: DataResp<T>) {
        // ret must be non-null, or this throws before either callback runs.
        if (tDataResp.ret!!) {
            onSuccess(tDataResp.data)
        } else {
            onFailed(tDataResp.errorCode?:0, tDataResp.errorMsg?:"")
        }
    }

    override fun onError(e: Throwable) {
        if (e is SocketTimeoutException) {
            onFailed(SOCKET_TIMEOUT_ERROR, "网络连接超时")
        } else if (e is ConnectException) {
            onFailed(CONNECTION_ERROR, "网络连接错误，请检查网络")

        } else if (e is HttpException) {

            LogUtil.error("HttpResultException", e.toString())
            val response = e.response()
            var msg = response.message()
            if (response.errorBody() != null) {
                try {
                    val responseBody = response.errorBody()
                    // A response body can be read only once, so it is read into a string before
                    // parsing.
                    val body = responseBody!!.string()
                    if (body.isNullOrEmpty())  {
                            // do nothing
                    } else {
                        val jsonObject = JSONObject(body)
                        // 401 responses carry their message under a separate key
                        if (response.code() == 401) {
                            msg = jsonObject.getString("errorAuthMsg")
                        } else {
                            msg = jsonObject.getString("errorMsg")
                        }
                    }
                } catch (e1: IOException) {
                    e.printStackTrace()
                } catch (e1: JSONException) {
                    e.printStackTrace()
                }
            }
            // If the body is empty, is not JSON or lacks the key, msg keeps the HTTP reason
            // phrase; e.g. a 500 with body {"errorMsg":"x"} gives onFailed(500, "x").
            onFailed(response.code(), msg)

        } else {
            LogUtil.error("HttpResultException", e.toString())
            onFailed(LOCAL_INTERNAL_ERROR, "访问服务器出错")
        }
    }

    override fun onComplete() {}
}

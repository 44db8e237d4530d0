package com.jaltero.ncbase.network

import com.jaltero.api.ResultObserver
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * An answer that carries the envelope fields itself, beside its own data fields (instead of inside
 * ResultData's data), e.g. the material list with its filter lists.
 */
interface NCResponse {
    val ret: Boolean?
    val errorCode: Int?
    val errorMsg: String?
}

/**
 * Observer of such answers: ret true hands the whole answer to onResponseSuccess, else its
 * errorCode (0 if missing) and errorMsg ("" if missing) go to onFailed. Network and HTTP errors
 * reach onFailed as ResultObserver reports them (its local codes, or the HTTP status with the
 * server's message).
 */
abstract class ResponseObserver2<T : NCResponse> : Observer<T> {
    protected abstract fun onResponseSuccess(data: T?)

    protected abstract fun onFailed(code: Int, errorMessage: String)

    private val errors = object : ResultObserver<Any>() {
        override fun onSuccess(data: Any?) {}
        override fun onFailed(code: Int, msg: String) = this@ResponseObserver2.onFailed(code, msg)
        override fun onSubscribe(d: Disposable) {}
    }

    override fun onNext(t: T) {
        if (t.ret == true) {
            onResponseSuccess(t)
        } else {
            onFailed(t.errorCode ?: 0, t.errorMsg ?: "")
        }
    }

    override fun onError(e: Throwable) = errors.onError(e)

    override fun onComplete() {}
}

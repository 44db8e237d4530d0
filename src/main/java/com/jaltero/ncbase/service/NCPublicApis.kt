/*
 * Declares the user-center endpoints and wraps each one in an Observable of NCResult. Every public
 * call builds a fresh service and passes its Retrofit call through result. The observable it
 * returns runs on the io pool and answers on the main thread, and a failure arrives as an NCResult
 * with success false.
 */
package com.jaltero.ncbase.service

import com.jaltero.api.DataResp
import com.jaltero.api.ResultObserver
import com.jaltero.bean.AuthUser
import com.jaltero.bean.SystemConfig
import com.jaltero.ncbase.network.networkRetrofit
import com.jaltero.ncbase.network.NCResult
import com.jaltero.ncbase.service.model.StaffInfoModel
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface PublicApiService {
    @FormUrlEncoded
    @POST("/api/user-center/auth")
    fun auth(@Field("username") username: String, @Field("password") password: String): Observable<DataResp<AuthUser>>

    /**
     * Same path as auth; the QR code is sent in place of name and password.
     */
    @FormUrlEncoded
    @POST("/api/user-center/auth")
    fun qrAuth(@Field("qrcode") qrcode: String): Observable<DataResp<AuthUser>>

    @GET("/api/user-center/staff/{staffId}")
    fun staffInfo(@Path("staffId") staffId: Long): Observable<DataResp<StaffInfoModel>>

    @GET("/api/user-center/system-config")
    fun systemConfig(): Observable<DataResp<SystemConfig>>
}

/**
 * The account calls every module shares; each answers on the main thread with an NCResult, a
 * failure carrying the server's message.
 */
object NCPublicApis {
    /**
     * A new service is created from networkRetrofit() on each call.
     */
    private fun service() = networkRetrofit().create(PublicApiService::class.java)

    fun login(username: String, password: String) = result(service().auth(username, password))

    fun qrLogin(qrcode: String) = result(service().qrAuth(qrcode))

    fun getStaffInfo(staffId: Long) = result(service().staffInfo(staffId))

    fun systemConfig() = result(service().systemConfig())

    /**
     * The envelope observer turns a success into NCResult(true, data) and a refusal into
     * NCResult(false, msg). The request starts only when the returned observable is subscribed.
     */
    private fun <T> result(call: Observable<DataResp<T>>): Observable<NCResult<T>> =
            Observable.create<NCResult<T>> { emitter ->
                call.subscribe(object : ResultObserver<T>() {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onSuccess(data: T?) = emitter.onNext(NCResult(true, data))
                    override fun onFailed(code: Int, msg: String) = emitter.onNext(NCResult(false, msg = msg))
                    override fun onComplete() = emitter.onComplete()
                    override fun onError(e: Throwable) {
                        // The parent reports the error, which emits the failed result before
                        // completion ends the stream; the emitter itself never signals onError.
                        super.onError(e)
                        emitter.onComplete()
                    }
                })
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

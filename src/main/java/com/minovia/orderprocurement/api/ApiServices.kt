package com.minovia.orderprocurement.api

import com.jaltero.ncbase.network.ResultData
import com.jaltero.ncbase.network.networkRetrofit
import com.jaltero.ncbase.service.model.CustomerModel
import com.minovia.orderprocurement.comm.model.MultiCurrency
import com.minovia.orderprocurement.comm.model.PaymentRecordModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The procurement calls, on the app's Retrofit (endpoint and session of the login). */
fun procurementApiService(): ProcurementApiService = networkRetrofit().create(ProcurementApiService::class.java)

/** The calls the order modules share (suppliers, currencies, payments). */
fun commApiService(): CommApiService = networkRetrofit().create(CommApiService::class.java)

interface CommApiService {
    /** One page of suppliers whose name holds text (id 2: suppliers). */
    @GET("/api/enterprises/suppliers")
    fun getSuppliers(@Query("text") text: String?, @Query("id") id: Int, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<ResultData<List<CustomerModel>>>

    /** The currencies the tenant trades in. */
    @GET("/api/user-center/currencies")
    fun currencies(): Observable<ResultData<List<MultiCurrency>>>

    /** The payments of an order (type 1 sales, 2 purchasing). */
    @GET("/api/finance/paymentRecords")
    fun getPaymentRecords(@Query("orderId") orderId: Long, @Query("type") type: Int): Observable<ResultData<PaymentRecordModel>>
}

package com.minovia.orderprocurement.api

import com.jaltero.ncbase.network.ResultData
import com.jaltero.ncbase.network.networkRetrofit
import com.jaltero.ncbase.service.model.CustomerModel
import com.minovia.orderprocurement.comm.model.ApprovalProcesses
import com.minovia.orderprocurement.comm.model.AreaModel
import com.minovia.orderprocurement.comm.model.MultiCurrency
import com.minovia.orderprocurement.comm.model.PayConditionModel
import com.minovia.orderprocurement.comm.model.PaymentRecordModel
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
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
    @GET("/api/common/currencies")
    fun currencies(): Observable<ResultData<List<MultiCurrency>>>

    /** The payments of an order (type 1 sales, 2 purchasing). */
    @GET("/api/finance/paymentRecords")
    fun getPaymentRecords(@Query("orderId") orderId: Long, @Query("type") type: Int): Observable<ResultData<PaymentRecordModel>>

    /** The company's payment terms. */
    @GET("/api/order/pay-conditions")
    fun payConditions(): Observable<ResultData<List<PayConditionModel>>>

    /** The approval flows of a bill type (2 procurement). */
    @GET("/api/order/approval-processes")
    fun approvalProcesses(@Query("type") type: Int): Observable<ResultData<List<ApprovalProcesses>>>

    /** One area with the areas one level down (1: the country list starts there). */
    @GET("/api/common/area")
    fun area(@Query("id") id: Long): Observable<ResultData<AreaModel>>

    /** Adds a delivery address to a customer or supplier; area levels by id. */
    @FormUrlEncoded
    @POST("/api/order/address")
    fun addAddress(@Field("customerId") customerId: Long?, @Field("label") label: String?, @Field("address") address: String?,
                   @Field("contacts") contacts: String?, @Field("mobile") mobile: String?, @Field("countryId") countryId: Long?,
                   @Field("provinceId") provinceId: Long?, @Field("cityId") cityId: Long?, @Field("districtId") districtId: Long?,
                   @Field("calling_code") callingCode: String?): Observable<ResultData<Any>>

    /** Replaces the given fields of the address with this id (null fields are left as they are). */
    @FormUrlEncoded
    @PUT("/api/order/address")
    fun modifyAddress(@Field("id") id: Long?, @Field("label") label: String?, @Field("address") address: String?,
                      @Field("contacts") contacts: String?, @Field("mobile") mobile: String?, @Field("countryId") countryId: Long?,
                      @Field("provinceId") provinceId: Long?, @Field("cityId") cityId: Long?, @Field("districtId") districtId: Long?,
                      @Field("calling_code") callingCode: String?): Observable<ResultData<Any>>

}

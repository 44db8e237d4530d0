package com.jaltero.api

import com.jaltero.bean.Customer
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The Rx API of the app, on the shared Retrofit.
 */
interface ApiService {
    @GET("/api/user-center/module/version")
    fun checkModuleVersion(@Query("alias") alias: String, @Query("version") version: String): Observable<DataResp<Any>>

    /** The sales staff an order can be assigned to (CustomerDialog lists them A–Z). */
    @GET("/api/order/staffs")
    fun orderStaffs(): Observable<DataResp<List<Customer>>>
}

/*
 * Declares the Retrofit endpoints for materials: a paged and filtered list, the attribute list,
 * one material's detail, and posting an attachment. Each call returns an RxJava Observable of the
 * server's DataResp wrapper. Retrofit leaves a null status or type out of the query, and it sends
 * each attrs entry as its own query parameter.
 */
package com.minovia.materials.api

import com.jaltero.api.DataResp
import com.jaltero.ncbase.network.networkRetrofit
import com.minovia.materials.model.MaterialAttribute
import com.minovia.materials.model.MaterialDetailModel
import com.minovia.materials.parambean.AttachmentParam
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MaterialApiService {
    /** attrs: attribute name -> its chosen values, comma-separated. */
    @GET("/api/material/materials")
    fun getMaterials(@Query("offset") offset: Int, @Query("limit") limit: Int, @Query("status") status: Int?,
                     @Query("type") type: Int?, @QueryMap attrs: Map<String, String>): Observable<DataResp<List<MaterialDetailModel>>>

    @GET("/api/material/attributes")
    fun getMaterialAttributes(): Observable<DataResp<List<MaterialAttribute>>>

    @GET("/api/material/detail")
    fun getMaterialDetail(@Query("id") id: String?): Observable<DataResp<MaterialDetailModel>>

    @POST("/api/material/attachment")
    fun commitAttachment(@Body param: AttachmentParam): Observable<DataResp<Any>>
}

/**
 * Creates a new service proxy from networkRetrofit on each call, so callers may keep the one they
 * get.
 */
fun materialApiService(): MaterialApiService = networkRetrofit().create(MaterialApiService::class.java)

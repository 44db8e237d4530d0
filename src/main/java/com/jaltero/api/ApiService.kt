package com.jaltero.api

import com.jaltero.bean.Customer
import com.jaltero.bean.Staff
import com.jaltero.modules.comm.entities.UploadedFile
import com.jaltero.modules.dashboard.entities.ProcedureBean
import com.jaltero.modules.dashboard.entities.StockMaterialEntity
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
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

    /**
     * The staff a report can be made by: QC inspectors when qc is true, else production staff;
     * groupId (optional) narrows them to one group. StaffWorker lists them A–Z.
     */
    @GET("/api/production/report-staffs")
    fun reportStaffs(@Query("groupId") groupId: Long?, @Query("qc") qc: Boolean): Observable<DataResp<List<Staff>>>

    /**
     * Stores one file (the multipart part "file"; name and type as given) and answers its record:
     * the key it is stored under and its url. UploadWorker uploads the report photos through it.
     */
    @Multipart
    @POST("/api/file/upload")
    fun uploadFile(@Query("name") name: String, @Query("type") type: String, @Part file: MultipartBody.Part): Observable<DataResp<UploadedFile>>

    /**
     * The procedures a quality report can be drawn for (QualityReportWorker), paged by
     * offset/limit; search (optional) narrows them by name.
     */
    @GET("/api/statistics/quality/procedures")
    fun reportProcedures(@Query("search") search: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<ProcedureBean>>>

    /** The stock materials behind the inventory-analysis report (StockMaterialDetailWorker), paged. */
    @GET("/api/statistics/inventory/materials")
    fun stockMaterials(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<StockMaterialEntity>>>
}

package com.jaltero.api

import com.jaltero.bean.Customer
import com.jaltero.bean.MyMonthRecord
import com.jaltero.bean.ProcessRecordDetail
import com.jaltero.bean.ProcessRecordItem
import com.jaltero.bean.Staff
import com.jaltero.modules.comm.entities.UploadedFile
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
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

    /** Changes the signed-in user's password from oldPassword to newPassword (ModifyPwdActivity). */
    @FormUrlEncoded
    @POST("/api/user-center/password")
    fun modifyPwd(@Field("oldPassword") oldPassword: String, @Field("newPassword") newPassword: String): Observable<DataResp<Any>>

    /**
     * My work reports made from start to end (dates "yyyy-MM-dd"), newest first; search (a product
     * code or name, optional) narrows them. Paged by offset/limit.
     */
    @GET("/api/production/my/process-records")
    fun myProcessRecord(@Query("search") search: String?, @Query("start") start: String, @Query("end") end: String,
                        @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<ProcessRecordItem>>>

    /** One of my work reports with its QC records. */
    @GET("/api/production/my/process-records/{processingId}")
    fun myProcessRecordDetail(@Path("processingId") processingId: Long): Observable<DataResp<ProcessRecordDetail>>

    /**
     * My performance in month ("yyyy-MM"; the current month when null): the monthly totals and
     * one page (offset/limit) of the month's reports grouped by procedure.
     */
    @GET("/api/production/my/month-record")
    fun myMonthRecord(@Query("month") month: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<MyMonthRecord>>
}

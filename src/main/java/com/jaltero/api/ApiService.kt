package com.jaltero.api

import com.jaltero.bean.Area
import com.jaltero.bean.Customer
import com.jaltero.bean.MaterialModel
import com.jaltero.bean.MyMonthRecord
import com.jaltero.bean.ProcessRecordDetail
import com.jaltero.bean.ProcessRecordItem
import com.jaltero.bean.Staff
import com.jaltero.modules.comm.entities.UploadedFile
import com.jaltero.modules.dashboard.entities.ProcedureBean
import com.jaltero.modules.dashboard.entities.StockMaterialEntity
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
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

    /**
     * The procedures a quality report can be drawn for (QualityReportWorker), paged by
     * offset/limit; search (optional) narrows them by name.
     */
    @GET("/api/statistics/quality/procedures")
    fun reportProcedures(@Query("search") search: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<ProcedureBean>>>

    /** The stock materials behind the inventory-analysis report (StockMaterialDetailWorker), paged. */
    @GET("/api/statistics/inventory/materials")
    fun stockMaterials(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<StockMaterialEntity>>>

    /**
     * Adds a delivery address to the customer (customerId null: to the company's own list). The
     * area levels are given by id; a null field is left out.
     */
    @FormUrlEncoded
    @POST("/api/order/address")
    fun addCustomerAddress(@Field("customerId") customerId: Long?, @Field("label") label: String?,
                           @Field("address") address: String?, @Field("contacts") contacts: String?,
                           @Field("mobile") mobile: String?, @Field("default_address") defaultAddress: Int?,
                           @Field("countryId") countryId: Int?, @Field("provinceId") provinceId: Int?,
                           @Field("cityId") cityId: Int?, @Field("districtId") districtId: Int?,
                           @Field("calling_code") callingCode: String?): Observable<DataResp<Any>>

    /** Replaces the given fields of the address with this id (null fields are left as they are). */
    @FormUrlEncoded
    @PUT("/api/order/address")
    fun updateCustomerAddress(@Field("id") id: Long?, @Field("label") label: String?,
                              @Field("address") address: String?, @Field("contacts") contacts: String?,
                              @Field("mobile") mobile: String?, @Field("default_address") defaultAddress: Int?,
                              @Field("countryId") countryId: Int?, @Field("provinceId") provinceId: Int?,
                              @Field("cityId") cityId: Int?, @Field("districtId") districtId: Int?,
                              @Field("calling_code") callingCode: String?): Observable<DataResp<Any>>

    @DELETE("/api/order/address")
    fun deleteCustomerAddress(@Query("id") id: Long?): Observable<DataResp<Any>>

    /** One area with its child areas (the next level down); area 1 is the country the picker starts at. */
    @GET("/api/common/area")
    fun getArea(@Query("id") id: Int): Observable<DataResp<Area>>

    /**
     * One page (page from 0, size rows) of the material list with what it can be filtered by. type
     * 1 lists for a sale (customerId: that customer's prices), 2 for a purchase (supplierId);
     * itemType is a material type id, categoryId a category, attrs a JSON list of
     * {"key": spec id, "value": [value names]}, search a keyword.
     */
    @GET("/api/materials/items")
    fun getMaterialItems(@Query("customerId") customerId: Long?, @Query("supplierId") supplierId: Long?,
                         @Query("warehouseId") warehouseId: Long?, @Query("type") type: Int,
                         @Query("itemType") itemType: Int?, @Query("attrs") attrs: String?,
                         @Query("search") search: String?, @Query("categoryId") categoryId: Long?,
                         @Query("page") page: Int, @Query("size") size: Int): Observable<MaterialModel>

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

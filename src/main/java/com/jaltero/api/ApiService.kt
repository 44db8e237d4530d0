package com.jaltero.api

import com.jaltero.bean.Area
import com.jaltero.bean.Customer
import com.jaltero.bean.MaterialModel
import com.jaltero.bean.MyMonthRecord
import com.jaltero.bean.ProcessRecordDetail
import com.jaltero.bean.ProcessRecordItem
import com.jaltero.bean.Staff
import com.jaltero.bean.StockBatch
import com.jaltero.bean.SystemConfig
import com.jaltero.bean.Warehouse
import com.jaltero.modules.comm.entities.UploadedFile
import com.jaltero.modules.dashboard.entities.ProcedureBean
import com.jaltero.modules.dashboard.entities.StockMaterialEntity
import com.jaltero.modules.index.entitties.IndexTaskEntity
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.DELETE
import com.jaltero.modules.inventory.entities.InventoryParam
import com.jaltero.modules.inventory.entities.JobBookingDetailBean
import com.jaltero.modules.inventory.entities.StockBatchItem
import com.jaltero.modules.inventory.entities.StockTaskBean
import retrofit2.http.Body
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

    // ---- stock tasks and pickers (modules/inventory) ----

    /** The tenant's settings (the same answer login stores in SystemConfigHelper). */
    @GET("/api/user-center/system-config")
    fun systemConfig(): Observable<DataResp<SystemConfig>>

    /** The warehouses, each with its bin locations; type 2 asks for all of them. */
    @GET("/api/inventory/warehouses")
    fun getWarehouses(@Query("type") type: Int): Observable<DataResp<List<Warehouse>>>

    /**
     * One page of the stock batches a line can take: of the product (itemId) in the warehouse and
     * bin given, or those with the batch number given. type is the kind of stock task asking
     * (2 material return, 3 sales return, 4 purchase return), batchId the batch chosen so far.
     */
    @GET("/api/inventory/stock-batches")
    fun getStockBatch(@Query("itemId") itemId: String?, @Query("warehouseId") warehouseId: Long?,
                      @Query("type") type: Int?, @Query("batchId") batchId: Long?,
                      @Query("number") number: String?, @Query("warehouseBinId") warehouseBinId: Long?,
                      @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<StockBatchItem>>>

    /** One page of the stock batches with the products each holds and their shelf life. */
    @GET("/api/inventory/batches")
    fun getStockBatches(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<StockBatch>>>

    /** One page of the purchase-receiving tasks, by order number, suppliers and product code. */
    @GET("/api/inventory/purchase-in/tasks")
    fun getPurchaseInList(@Query("number") number: String?, @Query("supplierIds") supplierIds: String?,
                          @Query("itemCode") itemCode: String?, @Query("limit") limit: Int,
                          @Query("offset") offset: Int): Observable<StockTaskBean>

    /** The purchase-receiving tasks grouped by product. */
    @GET("/api/inventory/purchase-in/tasks/by-item")
    fun getPurchaseInListGroupByItem(@Query("orderNumber") orderNumber: String?, @Query("supplierIds") supplierIds: String?,
                                     @Query("itemId") itemId: String?, @Query("limit") limit: Int,
                                     @Query("offset") offset: Int): Observable<StockTaskBean>

    /** Stock-in of one purchase task (or of scanned lines, with their QR codes). */
    @POST("/api/inventory/purchase-in")
    fun purchaseInNew(@Body param: InventoryParam): Observable<DataResp<Any>>

    /** Stock-in of several purchase tasks at once; each record names its own task. */
    @POST("/api/inventory/purchase-in/batch")
    fun multiPurchase(@Body param: InventoryParam): Observable<DataResp<Any>>

    /** Closes a purchase-receiving task. */
    @FormUrlEncoded
    @POST("/api/inventory/purchase-in/task/delete")
    fun deleteProcurementOrderTask(@Field("batchId") batchId: Long?): Observable<DataResp<Any>>

    /** One page of the production stock-in tasks, by bill number, procedures and product. */
    @GET("/api/inventory/production-in/tasks")
    fun getProductionInList(@Query("billNumber") billNumber: String?, @Query("procedureIds") procedureIds: String?,
                            @Query("search") search: String, @Query("offset") offset: Int,
                            @Query("limit") limit: Int): Observable<StockTaskBean>

    /** One page of the WIP (半成品) stock-in tasks. */
    @GET("/api/inventory/wip-in/tasks")
    fun getWipLists(@Query("billNumber") billNumber: String?, @Query("procedureIds") procedureIds: String?,
                    @Query("search") search: String, @Query("offset") offset: Int,
                    @Query("limit") limit: Int): Observable<StockTaskBean>

    /** Stock-in of one production task. */
    @POST("/api/inventory/production-in")
    fun productionInNew(@Body param: InventoryParam): Observable<DataResp<Any>>

    /** Stock-in of one WIP task. */
    @POST("/api/inventory/wip-in")
    fun wipInConfirm(@Body param: InventoryParam): Observable<DataResp<Any>>

    /** The job booking behind a production stock-in task. */
    @GET("/api/inventory/production-in/job-booking")
    fun getJobBookingDetail(@Query("id") id: Long?, @Query("exectionId") exectionId: Long?): Observable<DataResp<JobBookingDetailBean>>

    /** Stocks a procedure's QC result into a warehouse and batch. */
    @FormUrlEncoded
    @POST("/api/inventory/production-in/qc")
    fun procedureQcTask(@Field("executionId") executionId: Long?, @Field("warehouseId") warehouseId: Long?,
                        @Field("stockBatchId") stockBatchId: Long?, @Field("batchNumber") batchNumber: String,
                        @Field("comments") comments: String): Observable<DataResp<Any>>

    /** Stock-out of one sales task (or of its scanned lines, with their QR codes). */
    @POST("/api/inventory/sales-out")
    fun salesOut(@Body param: InventoryParam): Observable<DataResp<Any>>

    /** The waiting-task counts of the main screen's task tab, one per kind of task. */
    @GET("/api/index/tasks")
    fun indexTasks(): Observable<DataResp<List<IndexTaskEntity>>>
}

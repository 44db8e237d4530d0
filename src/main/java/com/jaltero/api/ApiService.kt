package com.jaltero.api

import com.jaltero.bean.Customer
import com.jaltero.bean.Staff
import com.jaltero.bean.StockBatch
import com.jaltero.bean.SystemConfig
import com.jaltero.bean.Warehouse
import com.jaltero.modules.comm.entities.UploadedFile
import com.jaltero.modules.inventory.entities.InventoryParam
import com.jaltero.modules.inventory.entities.JobBookingDetailBean
import com.jaltero.modules.inventory.entities.StockBatchItem
import com.jaltero.modules.inventory.entities.StockTaskBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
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
}

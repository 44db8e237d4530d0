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
import com.jaltero.bean.BillDetail
import com.jaltero.bean.Group
import com.jaltero.bean.MachineItem
import com.jaltero.bean.Tag
import com.jaltero.modules.comm.entities.BillGroupStaff
import com.jaltero.modules.productiontask.entities.AssignWorkHisBean
import com.jaltero.modules.productiontask.entities.DispatchMachineParam
import com.jaltero.modules.productiontask.entities.ProductOpLogBean
import com.jaltero.modules.productiontask.entities.ProductionBean
import com.jaltero.modules.productiontask.entities.ReDispatchMachineParam
import com.jaltero.bean.ProcedureMachineItem
import com.jaltero.bean.ProcedureMachineLogItem
import com.jaltero.bean.ProcedureQcDetail
import com.jaltero.bean.QcHistory
import com.jaltero.bean.QcTaskSet
import com.jaltero.modules.inspection.entities.QcTaskListItem
import com.jaltero.modules.procedure.entities.MachineDetailEntity
import com.jaltero.modules.procedure.entities.MachineBean
import com.jaltero.modules.procedure.entities.MachineGroups
import com.jaltero.modules.procedure.entities.ProcedureEntity
import com.jaltero.modules.procedure.entities.SnRecordsBean
import java.math.BigDecimal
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
    // purchase-QC stock-in and the stock-task filter
    /** One page of the purchase-QC stock-in tasks, by order number. */
    @GET("/api/inventory/purchase-qc-in/tasks")
    fun getPurchaseInspectInList(@Query("search") search: String?, @Query("type") type: Int?,
                                 @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<StockTaskBean>

    /** Stock-in of one purchase-QC task. */
    @POST("/api/inventory/purchase-qc-in")
    fun purchaseInspectIn(@Body param: InventoryParam): Observable<DataResp<Any>>

    /** The inspection behind a purchase-QC task. */
    @GET("/api/inventory/purchase-qc-in/inspection")
    fun getPurchaseInspectInDetail(@Query("executionId") executionId: Long): Observable<com.jaltero.modules.inventory.entities.PurchaseInspectInDetailBean>

    /** The stock-task filter drawer's choices (suppliers, customers or procedures) for a task type. */
    @GET("/api/inventory/tasks/filter")
    fun getStockTaskFilter(@Query("type") type: String, @Query("query") query: String?): Observable<com.jaltero.modules.inventory.entities.StockTaskFilterBean>

    // outbound and return stock tasks
    /** A product's stock in a warehouse, or in one of its bins. */
    @GET("/api/inventory/item/stock")
    fun getItemFetchInventoryInfo(@Query("rootItemId") rootItemId: String?, @Query("warehouseId") warehouseId: Long?,
                                  @Query("warehouseLocationId") warehouseLocationId: Long? = null): Observable<DataResp<com.jaltero.bean.ItemFetchInventoryInfo>>

    /** One page of the purchase-return stock-out tasks, by order number and suppliers. */
    @GET("/api/inventory/purchase-return-out/tasks")
    fun getPurchaseReturnOutList(@Query("search") search: String?, @Query("supplierIds") supplierIds: String?, @Query("type") type: Int?,
                                 @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<StockTaskBean>

    /** Stock-out of one purchase-return task. */
    @POST("/api/inventory/purchase-return-out")
    fun purchaseReturnOut(@Body param: InventoryParam): Observable<DataResp<Any>>

    /** One page of the sales-return stock-in tasks, by order number and customers. */
    @GET("/api/inventory/sales-return-in/tasks")
    fun getSalesReturnInList(@Query("search") search: String?, @Query("customerIds") customerIds: String?, @Query("type") type: Int?,
                             @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<StockTaskBean>

    /** Stock-in of one sales-return task. */
    @POST("/api/inventory/sales-return-in")
    fun salesReturnIn(@Body param: InventoryParam): Observable<DataResp<Any>>

    /** One page of the sales stock-out tasks, by order number and customers. */
    @GET("/api/inventory/sales-out/batches")
    fun getSalesOutLists(@Query("search") search: String?, @Query("customerIds") customerIds: String?,
                         @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<StockTaskBean>

    /** Stops a sales stock-out task. */
    @FormUrlEncoded
    @POST("/api/inventory/sales-out/task/delete")
    fun deleteSalesOutTask(@Field("batchId") batchId: Long): Observable<DataResp<Any>>

    /** A sales order's products with their stock (the source order of a sales stock task). */
    @GET("/api/inventory/sales-order")
    fun getStockOrder(@Query("id") id: Long): Observable<DataResp<com.jaltero.bean.ProcurementDetail>>

    /** One page of the material tasks of a type (preparation, return, "1" WIP), by product, bills, bill number and procedures or bins. */
    @GET("/api/inventory/material/tasks")
    fun getMaterialTaskList(@Query("itemCode") itemCode: String?, @Query("billIds") billIds: String?, @Query("billNumber") billNumber: String?,
                            @Query("procedureIds") procedureIds: String?, @Query("taskType") taskType: String,
                            @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<StockTaskBean>

    /** One page of the WIP (半成品) material tasks. */
    @GET("/api/inventory/wip-material/tasks")
    fun getWipMaterialTaskList(@Query("itemCode") itemCode: String?, @Query("billIds") billIds: String?, @Query("billNumber") billNumber: String?,
                               @Query("procedureIds") procedureIds: String?, @Query("taskType") taskType: String,
                               @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<StockTaskBean>

    /** One page of the pending preparation materials, summed per material. */
    @GET("/api/inventory/material-prepare/by-item")
    fun getPolymerizationTaskList(@Query("billNumber") billNumber: String?, @Query("procedureIds") procedureIds: String?,
                                  @Query("itemCode") itemCode: String?, @Query("offset") offset: Int,
                                  @Query("limit") limit: Int): Observable<com.jaltero.modules.inventory.entities.PolyTaskBean.Page>

    /** Stock-out of one preparation (or WIP) task. */
    @POST("/api/inventory/material-prepare-out")
    fun materialPreparationOut(@Body param: InventoryParam): Observable<DataResp<Any>>

    /** Stock-out of aggregated preparation materials. */
    @POST("/api/inventory/material-prepare-out/batch")
    fun materialPreparationBatchOut(@Body param: com.jaltero.modules.inventory.entities.PolyStockOutParam): Observable<DataResp<Any>>

    /** Stock-in of one material-return (or WIP return) task. */
    @POST("/api/inventory/material-return")
    fun materialReturn(@Body param: InventoryParam): Observable<DataResp<Any>>

    /** The number of pending stock tasks of each kind. */
    @GET("/api/inventory/tasks/count")
    fun getInventoryTaskSize(): Observable<DataResp<com.jaltero.modules.inventory.entities.InventoryTaskSize>>
    // ---- sales orders ----

    /** One page of sales orders: order states and production states (any of), customer, number, sort. */
    @GET("/api/orders")
    fun getOrders(@Query("orderStatus") orderStatus: List<Int>?, @Query("productionStatus") productionStatus: List<Int>?,
                  @Query("customerId") customerId: Long?, @Query("search") search: String?, @Query("sort") sort: Int,
                  @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<com.jaltero.bean.OrderItem>>>

    /** Approves (1), revokes (2) or rejects (3) the order's approval step. */
    @POST("/api/order/process/audit")
    fun processAudit(@Body param: com.jaltero.modules.order.entities.OrderProcessAuditParam): Observable<DataResp<Any>>

    /** Finishes an order whose goods are all shipped. */
    @POST("/api/order/audit/finish")
    fun orderAuditFinish(@Body param: com.jaltero.modules.order.entities.OrderProcessAuditParam): Observable<DataResp<Any>>

    /** Confirms that the customer received the goods. */
    @POST("/api/order/receive/confirm")
    fun orderConfirmReceive(@Body param: com.jaltero.modules.order.entities.OrderProcessAuditParam): Observable<DataResp<Any>>

    /** One page of a bill's operation log (type 1 sales order). */
    @GET("/api/order/operation-logs")
    fun getOperationLogs(@Query("id") id: Long, @Query("type") type: Int, @Query("offset") offset: Int,
                         @Query("limit") limit: Int): Observable<DataResp<List<com.jaltero.modules.order.entities.OperationLogBean>>>

    /** One page of the customers (type 1) or suppliers (type 2), by name. */
    @GET("/api/enterprises/{kind}")
    fun getEnterprises(@Path("kind") kind: String, @Query("text") text: String?, @Query("id") type: Int,
                       @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<com.jaltero.bean.CustomerItem>>>

    /** The company's currencies. */
    @GET("/api/common/currencies")
    fun getCurrencies(): Observable<DataResp<List<com.jaltero.bean.MultiCurrency>>>
    // production orders (modules/productiontask)
    /** A production order (bill) with its products, procedures, tags and linked sales orders. */
    @GET("/api/production/bill/detail")
    fun billDetail(@Query("id") id: Long, @Query("version") version: Int): Observable<DataResp<BillDetail?>>

    /** Dispatches a pending order's procedures to staff, QC staff and machines. */
    @POST("/api/production/bill/dispatch")
    fun dispatchTasks(@Body param: DispatchMachineParam): Observable<DataResp<Any?>>

    /** Dispatches one procedure task again (already dispatched or in production). */
    @POST("/api/production/bill/redispatch")
    fun reDispatchTasks(@Body param: ReDispatchMachineParam): Observable<DataResp<Any?>>

    /** The machines of a procedure. */
    @GET("/api/production/procedure/machines")
    fun getMachines(@Query("procedureId") procedureId: Long): Observable<DataResp<List<MachineItem>>>

    /** The machines of a procedure that are free to be given work. */
    @GET("/api/production/procedure/machines/available")
    fun getAvailableMachines(@Query("procedureId") procedureId: Long, @Query("procedureSetId") procedureSetId: Long?): Observable<DataResp<List<MachineItem>>>

    @FormUrlEncoded
    @POST("/api/production/bill/assemble/edit")
    fun editBillAssemble(@Field("id") assembleId: Long, @Field("quantity") quantity: Double, @Field("tags") tags: String,
                         @Field("procedureId") procedureId: Long): Observable<DataResp<Any?>>

    @FormUrlEncoded
    @POST("/api/production/bill/assemble/add")
    fun addBillAssemble(@Field("billId") billId: Long, @Field("assembles") assembles: String): Observable<DataResp<Any?>>

    @FormUrlEncoded
    @POST("/api/production/bill/assemble/delete")
    fun deleteBillAssemble(@Field("id") assembleId: Long): Observable<DataResp<Any?>>

    /** Removes tags (a JSON array of tag ids) from a bill; type 6 = production order. */
    @FormUrlEncoded
    @POST("/api/tags/bill/delete")
    fun deleteTags(@Field("billId") billId: Long, @Field("type") type: Int, @Field("tags") tags: String): Observable<DataResp<Any?>>

    /** Adds tags (a JSON array of names) to a bill; type 6 = production order. */
    @FormUrlEncoded
    @POST("/api/tags/bill")
    fun createTags(@Field("billId") billId: Long, @Field("type") type: Int, @Field("tags") tags: String): Observable<DataResp<Any?>>

    /** The tags in use for a kind of bill (6 = production order). */
    @GET("/api/tags")
    fun tags(@Query("type") type: Int): Observable<DataResp<List<Tag>?>>

    @FormUrlEncoded
    @POST("/api/production/procedure/plan-time")
    fun changeProcedurePlanTime(@Field("id") id: Long, @Field("wipId") wipId: Long, @Field("procedureId") procedureId: Long,
                                @Field("planStartTime") planStartTime: Long, @Field("planEndTime") planEndTime: Long): Observable<DataResp<Any?>>

    @FormUrlEncoded
    @POST("/api/production/procedure/sn-status")
    fun updateSnStatus(@Field("id") workOrderProcedureId: Long, @Field("snWorkReport") snWorkReport: Int): Observable<DataResp<Int?>>

    @FormUrlEncoded
    @POST("/api/production/procedure/qc-status")
    fun changeQcStatus(@Field("id") workOrderProcedureId: Long, @Field("needQc") needQc: Int, @Field("qcPlanId") qcPlanId: Long,
                       @Field("qcStandardId") qcStandardId: Long, @Field("qcAssignees") qcAssignees: String,
                       @Field("qcAssigneeScopeType") qcAssigneeScopeType: Int): Observable<DataResp<Any>>

    @FormUrlEncoded
    @POST("/api/production/procedure/outsource")
    fun updateWorkOrderProcedureOutsourceInfo(@Field("id") workOrderProcedureId: Long, @Field("workOrderId") workOrderId: Long,
                                              @Field("outsourcing") outsourcing: Int, @Field("supplierId") supplierId: Long?,
                                              @Field("supplierName") supplierName: String?): Observable<DataResp<Int>>

    @FormUrlEncoded
    @POST("/api/production/bill/material-task/delete")
    fun deleteMaterialTask(@Field("workOrderId") workOrderId: Long): Observable<DataResp<Any?>>

    @FormUrlEncoded
    @POST("/api/production/procedure/warehouse")
    fun changeWorkshopWarehouse(@Field("id") workOrderProcedureId: Long, @Field("warehouseId") warehouseId: Long): Observable<DataResp<Any?>>

    /** The operation log of a production order, paged. */
    @GET("/api/production/bill/logs")
    fun productionOrderLogs(@Query("billId") billId: Long, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<ProductOpLogBean>>>

    /** The production groups a procedure can be given to (assigneeType 1 = QC). */
    @GET("/api/production/bill/groups")
    fun billGroups(@Query("assigneeType") assigneeType: Int, @Query("procedureId") procedureId: Long,
                   @Query("procedureSetId") procedureSetId: Long): Observable<DataResp<List<Group>>>

    /** The staff a procedure can be given to, by group (assigneeType 1 = QC). */
    @GET("/api/production/bill/group-staffs")
    fun billGroupStaffs(@Query("assigneeType") assigneeType: Int, @Query("procedureId") procedureId: Long,
                        @Query("procedureSetId") procedureSetId: Long): Observable<DataResp<List<BillGroupStaff>>>

    /** Production orders a sales order can be linked to, by number (optional), paged. */
    @GET("/api/order/production/linkable")
    fun linkableProductions(@Query("number") number: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<ProductionBean>>>

    /** Links production orders (a JSON array of ids) to a sales order. */
    @FormUrlEncoded
    @POST("/api/order/production/link")
    fun linkProductions(@Field("orderId") orderId: Long?, @Field("ids") ids: String): Observable<DataResp<Any?>>

    /** The work reports of one product of a production order, paged; procedureIds (comma-separated) and sn narrow them. */
    @GET("/api/production/bill/work-reports")
    fun workReportHistory(@Query("workOrderId") workOrderId: Long, @Query("itemId") itemId: String,
                          @Query("procedureIds") procedureIds: String?, @Query("sn") sn: String?,
                          @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<AssignWorkHisBean>>>
    // bin locations
    /** A bin location and the products it holds (the bin's QR code carries its id). */
    @GET("/api/inventory/warehouse-location/inventory")
    fun getInventoryLocationDetail(@Query("id") id: Int): Observable<DataResp<com.jaltero.modules.inventory.entities.InventoryLocationDetailResponse>>
    // ---- procurement QC ----

    /** The warehouses (the procurement QC looks for the QC warehouse, warehouse_type 3). */
    @GET("/api/inventory/warehouses")
    fun getWarehouse(@Query("type") type: Int): Observable<DataResp<List<Warehouse>>>
    // ---- procedures, machines and procedure QC (modules/procedure, modules/inspection) ----

    /** The procedures with open tasks: with QC tasks when qc is true, else with production tasks. */
    @GET("/api/production/procedures")
    fun procedureTasks(@Query("qc") qc: Boolean): Observable<DataResp<List<ProcedureEntity>>>

    /** The machines working on a procedure task (of the procedure and product sections given). */
    @GET("/api/production/procedure-machines")
    fun procedureMachines(@Query("procedureSectionId") procedureSectionId: Long?,
                          @Query("productsPSectionId") productsPSectionId: Long?): Observable<DataResp<List<ProcedureMachineItem>>>

    /** Sets a machine's state (0 stop, 1 debug, 2 produce, 3 pause, 4 fault). */
    @FormUrlEncoded
    @POST("/api/production/procedure-machines/status")
    fun updateMachineStatus(@Field("machineId") machineId: Long, @Field("machineStatus") machineStatus: Int): Observable<DataResp<Any>>

    /** One page of a machine's operation records, newest first. */
    @GET("/api/production/machines/{machineId}/operate-logs")
    fun machineOperateLogs(@Path("machineId") machineId: Long, @Query("procedureSectionId") procedureSectionId: Long?,
                           @Query("productsPSectionId") productsPSectionId: Long?,
                           @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<ProcedureMachineLogItem>>>

    /** The machines of the company. */
    @GET("/api/machines")
    fun machines(): Observable<DataResp<List<MachineDetailEntity>>>

    /** One machine with its pending changes, rejections and log. */
    @GET("/api/machines/{id}")
    fun machineDetail(@Path("id") id: Long): Observable<DataResp<MachineDetailEntity>>

    /** Sets a machine's audit state: 4 approves its changes, 3 sends them back. */
    @FormUrlEncoded
    @PUT("/api/machines/{id}/audit")
    fun auditMachine(@Path("id") id: Long, @Field("audit") audit: Int): Observable<DataResp<Any>>

    /** Changes a machine's name, state and IoT module. */
    @FormUrlEncoded
    @PUT("/api/machines/{id}")
    fun updateMachine(@Path("id") id: Long, @Field("name") name: String, @Field("machine_state") machineState: Int?,
                      @Field("moduleId") moduleId: String?): Observable<DataResp<Any>>

    @DELETE("/api/machines")
    fun deleteMachine(@Query("id") id: Long): Observable<DataResp<Any>>

    /** A procedure's QC work as a whole (the quantity waiting for inspection). */
    @GET("/api/qc/procedures/{id}")
    fun qcTaskSet(@Path("id") procedureId: Long?): Observable<DataResp<QcTaskSet>>

    /**
     * A procedure's QC tasks and the reports waiting for QC; status 1 with inspectable work, 2
     * without (null: all), qcMethod one method (null: all), search a bill number.
     */
    @GET("/api/qc/tasks")
    fun qcTasks(@Query("procedureId") procedureId: Long?, @Query("status") status: Int?, @Query("qcMethod") qcMethod: String?,
                @Query("search") search: String?): Observable<DataResp<List<QcTaskListItem>>>

    /** One work report with what its inspection needs. */
    @GET("/api/qc/processings/{processingId}")
    fun qcDetail(@Path("processingId") processingId: Long?, @Query("qcMethod") qcMethod: String?): Observable<DataResp<ProcedureQcDetail>>

    /**
     * Reports the inspection of a work report: by staffId, quantity units, status 0 passed or the
     * disposition of a failure (1 repair, 2 stock-in, 3 go on); images, qcItems and snCodes are JSON
     * lists. 409 when the QC standard has changed meanwhile.
     */
    @FormUrlEncoded
    @POST("/api/qc/processings/{processingId}/executions")
    fun updateQcTask(@Path("processingId") processingId: Long?, @Field("staffId") staffId: Long?, @Field("quantity") quantity: BigDecimal?,
                     @Field("status") status: Int?, @Field("comments") comments: String?, @Field("images") images: String,
                     @Field("qcMethod") qcMethod: String?, @Field("qcItems") qcItems: String,
                     @Field("snCodes") snCodes: String): Observable<DataResp<Any>>

    /** The QC records of a work report (qcMethod: of that method only; null: all). */
    @GET("/api/qc/processings/{processingId}/histories")
    fun qcHistories(@Path("processingId") processingId: Long?, @Query("qcMethod") qcMethod: String?): Observable<DataResp<List<QcHistory>>>

    @DELETE("/api/qc/histories")
    fun deleteQcHistory(@Query("id") id: Long?): Observable<DataResp<Any>>

    /** The serial numbers recorded with one QC record. */
    @GET("/api/qc/executions/{qcExecutionId}/sn-records")
    fun qcSnRecords(@Path("qcExecutionId") qcExecutionId: Long): Observable<DataResp<List<SnRecordsBean>>>

    // live machines of a procedure (com/jaltero/procedure)
    /** A machine's IoT module: connection, counted output, automatic work reporting. */
    @GET("/api/iot/modules/{moduleId}")
    fun getIotModule(@Path("moduleId") moduleId: String): Observable<DataResp<com.jaltero.procedure.module.entities.ModuleMachineDetailBean>>

    /** Turns a module's automatic work reporting on (1) or off (0), at a frequency (0..2). */
    @FormUrlEncoded
    @PUT("/api/iot/modules/{moduleId}/auto-jbk")
    fun enableAutoJbk(@Path("moduleId") moduleId: String, @Field("hasAutoJbk") hasAutoJbk: Int,
                      @Field("frequencyType") frequencyType: Int): Observable<DataResp<com.jaltero.procedure.module.entities.ModuleMachineDetailBean>>

    /** A machine's status. */
    @GET("/api/production/machines/{machineId}")
    fun getProcedureMachine(@Path("machineId") machineId: Long): Observable<DataResp<com.jaltero.procedure.module.entities.ProcedureMachineItem>>

    /** Sets a machine's status (0 stopped, 1 debugging, 2 producing, 3 paused, 4 error). */
    @FormUrlEncoded
    @PUT("/api/production/machines/{machineId}/status")
    fun updateLiveMachineStatus(@Path("machineId") machineId: Long, @Field("machineStatus") machineStatus: Int): Observable<DataResp<Any>>

    /** Makes a procedure task the machine's current one. */
    @FormUrlEncoded
    @PUT("/api/production/machines/{machineId}/current-task")
    fun updateMachineTask(@Path("machineId") machineId: Long, @Field("worPtId") worPtId: Long?): Observable<DataResp<Any>>

    /** A machine's statistic of a type (0 output, 1 qualified, 2 used). */
    @GET("/api/iot/statistics")
    fun getMachineStatistics(@Query("machineId") machineId: Long, @Query("type") type: Int): Observable<DataResp<List<com.jaltero.procedure.module.entities.AutoProduceSpeedBean>>>

    /** The tasks waiting on a machine in a procedure. */
    @GET("/api/production/machines/{machineId}/tasks")
    fun getMachineTasks(@Path("machineId") machineId: Long, @Query("procedureId") procedureId: Long): Observable<DataResp<List<com.jaltero.procedure.module.entities.MachineOrderInfo>>>

    /** A work order's procedure (first-article check). */
    @GET("/api/production/work-order-procedures/{id}")
    fun getWorkOrderProcedure(@Path("id") id: Long): Observable<DataResp<com.jaltero.procedure.module.entities.ProcedureDetailNewBean>>

    /** One page of a machine's status changes during a procedure task. */
    @GET("/api/production/machines/{machineId}/logs")
    fun getMachineLogs(@Path("machineId") machineId: Long, @Query("worPtId") worPtId: Long,
                       @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<ProcedureMachineLogItem>>>

    /** The work reports of a procedure task. */
    @GET("/api/production/job-bookings")
    fun getJobBookings(@Query("worPtId") worPtId: Long): Observable<DataResp<List<com.jaltero.procedure.module.entities.ProcessTaskHistoryItem>>>

    /** Reports work on a procedure task: qualified and defective quantities, with a comment. */
    @FormUrlEncoded
    @POST("/api/production/job-bookings")
    fun addJobBooking(@Field("worPtId") worPtId: Long, @Field("workOrderNumberId") workOrderNumberId: Long?,
                      @Field("itemId") itemId: Long?, @Field("itemSkuId") itemSkuId: Long?,
                      @Field("qualifiedQty") qualifiedQty: java.math.BigDecimal, @Field("unQualifiedQty") unQualifiedQty: java.math.BigDecimal,
                      @Field("comments") comments: String): Observable<DataResp<Any>>

    /** Deletes a work report. */
    @DELETE("/api/production/job-bookings/{id}")
    fun deleteJobBooking(@Path("id") id: Long): Observable<DataResp<Any>>

    /** One page of a procedure's machines, of some statuses (comma-separated; null: all), matching a search. */
    @GET("/api/production/procedure-machine-tasks")
    fun getProcedureMachineTasks(@Query("procedureId") procedureId: Long, @Query("machineStatus") machineStatus: String?,
                                 @Query("search") search: String?, @Query("offset") offset: Int,
                                 @Query("limit") limit: Int): Observable<DataResp<List<com.jaltero.procedure.module.entities.MachineTaskInfo>>>

    /** The staff a procedure's tasks are divided to, with their machines. */
    @GET("/api/production/procedures/{procedureId}/assignees")
    fun getProcedureAssignees(@Path("procedureId") procedureId: Long): Observable<DataResp<List<com.jaltero.procedure.module.entities.AssigneeStaffItem>>>

    /** Divides a procedure's tasks among staff with machines. */
    @POST("/api/production/procedure-tasks/assign")
    fun assignProcedureTasks(@Body param: com.jaltero.procedure.module.entities.AssignWorkParameter): Observable<DataResp<Any>>

    /** The staff who may work the procedure tasks of the given ids (comma-separated). */
    @GET("/api/production/procedure-staffs")
    fun getProcedureStaffs(@Query("procedureTaskIds") procedureTaskIds: String?): Observable<DataResp<List<com.jaltero.procedure.module.entities.StaffInGroup>>>

    /** The machines of a procedure. */
    @GET("/api/production/machines")
    fun getProcedureMachineItems(@Query("id") procedureId: Long): Observable<DataResp<List<com.jaltero.procedure.module.entities.MachineItem>>>
    // sales-out stock tasks
    /** The sales-out list by product; filter is the SearchMap JSON, already percent-encoded. */
    @GET("/api/inventory/sales-out/products")
    fun salesOutProductView(@Query("filter", encoded = true) filter: String): Observable<DataResp<List<com.jaltero.modules.inventory.salesout.entities.Task>>>

    /** The sales-out list by task (order); filter as above. */
    @GET("/api/inventory/sales-out/tasks")
    fun salesOutTaskView(@Query("filter", encoded = true) filter: String): Observable<DataResp<List<com.jaltero.modules.inventory.salesout.entities.Task>>>

    /** The search conditions of the sales-out list (type 1 product, 2 customer, 3 order, 4 batch). */
    @GET("/api/inventory/sales-out/conditions")
    fun salesOutConditions(): Observable<DataResp<List<com.jaltero.modules.inventory.salesout.entities.SearchItem>>>

    /** The units of the products to send out. */
    @GET("/api/inventory/sales-out/unit-maps")
    fun salesOutUnitMaps(): Observable<DataResp<List<com.jaltero.modules.inventory.salesout.entities.ProductUnitMap>>>

    /** The stock batches of an item, by warehouse and bin. */
    @GET("/api/inventory/sales-out/stocks")
    fun salesOutStocks(@Query("itemId") itemId: String): Observable<DataResp<List<com.jaltero.modules.inventory.salesout.entities.InventoryInfo>>>

    /** Sends out the prepared stock; the answer carries the stock-out bill by order. */
    @POST("/api/inventory/sales-out/stock-out")
    fun salesOutStockOut(@Body param: com.jaltero.modules.inventory.salesout.entities.StockOutParam): Observable<DataResp<com.jaltero.modules.inventory.salesout.entities.StockOutParam>>

    // ---- order entry, detail and deliveries ----

    /** The approval flows of a bill type (1 sales order). */
    @GET("/api/order/approval-processes")
    fun getApprovalRocesses(@Query("type") type: Int): Observable<DataResp<List<com.jaltero.modules.order.entities.ApprovalProcesses>>>

    /**
     * The prices (by currency id) and tax rates of products for a customer; products is a JSON list of
     * {rootItemId, quantity}, URL-encoded by the caller.
     */
    @GET("/api/order/product-prices")
    fun getProductsPriceList(@Query("currency") currency: Int?, @Query(value = "products", encoded = true) products: String,
                             @Query("customerId") customerId: Long?): Observable<DataResp<List<com.jaltero.modules.order.entities.ProductPriceAndTaxrate>>>

    @POST("/api/order/create")
    fun createOrder(@Body param: com.jaltero.modules.order.entities.CreateOrderParam): Observable<DataResp<Any>>

    /** A free account's order (its one customer, no approval flow). */
    @POST("/api/order/create-free")
    fun createOrderFree(@Body param: com.jaltero.modules.order.entities.CreateOrderParam): Observable<DataResp<Any>>

    /** A customer's delivery addresses. */
    @GET("/api/order/customer-addresses")
    fun orderAddress(@Query("customerId") customerId: Long?): Observable<DataResp<List<com.jaltero.bean.OrderAddress>>>

    /** The staff who may own orders of a customer. */
    @GET("/api/order/staff-auths")
    fun getOrderStaffs(@Query("customerId") customerId: Long?): Observable<DataResp<List<Staff>>>

    /** The company's payment terms. */
    @GET("/api/order/pay-conditions")
    fun getPayConditions(): Observable<DataResp<List<com.jaltero.bean.PayConditionItem>>>

    /** Saves the changes of an existing order. */
    @POST("/api/order/modify")
    fun modifyOrder(@Body param: Map<String, @JvmSuppressWildcards Any?>): Observable<DataResp<Any>>

    /** One sales order with its lines, charges, dates, address, approval flow. */
    @GET("/api/order/detail")
    fun orderDetail(@Query("id") id: Long): Observable<DataResp<com.jaltero.bean.OrderDetailV1>>

    /** Whether an order may be voided (its deliveries decide). */
    @GET("/api/order/abandon/check")
    fun checkAbadonOrder(@Query("id") id: Long): Observable<DataResp<Any>>

    @POST("/api/order/abandon")
    fun abandonOrder(@Query("id") id: Long): Observable<DataResp<Any>>

    /** Undoes the receipt confirmation of an order. */
    @POST("/api/order/receive/revoke")
    fun orderConfirmReceiveRevoke(@Body param: com.jaltero.modules.order.entities.OrderProcessAuditParam): Observable<DataResp<Any>>

    /** An order's lines still to ship, its delivery records and its voided ones. */
    @GET("/api/order/delivery-record")
    fun orderDeliveryRecord(@Query("id") id: Long): Observable<DataResp<com.jaltero.bean.DeliveryRecordV1>>

    /** The payments received for an order (type 1) or paid for a purchase (2). */
    @GET("/api/order/receive-money")
    fun receiveMoneyRecord(@Query("id") id: Long, @Query("type") type: Int): Observable<DataResp<com.jaltero.bean.OrderReceiveMoney>>
    // QC standards and plans of procedure tasks, workshop warehouses
    /** QC standards a procedure task can be checked by, paged. */
    @GET("/api/production/qc-standards")
    fun qcStandards(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<com.jaltero.modules.productiontask.entities.QcStandardItem>>>

    /** Sets the QC standard of a procedure task. */
    @FormUrlEncoded
    @POST("/api/production/procedure/qc-standard")
    fun changeQcStandards(@Field("id") processingTaskId: Long, @Field("qcStandardId") qcStandardId: Long): Observable<DataResp<Any?>>

    /** The QC plans of a procedure, paged. */
    @GET("/api/production/qc-plans")
    fun qcPlans(@Query("procedureId") procedureId: Long, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<com.jaltero.modules.productiontask.entities.QcStandardItem>>>

    /** Workshop warehouses, by name (optional), paged. */
    @GET("/api/production/workshop-warehouses")
    fun workshopWarehouses(@Query("text") text: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<com.jaltero.modules.productiontask.entities.WorkshopWarehouseBean>>>
    // ---- the device board (modules/procedure) ----
    /** The device board's groups. */
    @GET("/api/machine-groups")
    fun machineGroups(): Observable<DataResp<ArrayList<MachineGroups>>>

    @FormUrlEncoded
    @POST("/api/machine-groups")
    fun addMachineGroup(@Field("name") name: String): Observable<DataResp<MachineGroups>>

    @FormUrlEncoded
    @PUT("/api/machine-groups/{id}")
    fun renameMachineGroup(@Path("id") id: Int, @Field("name") name: String): Observable<DataResp<MachineGroups>>

    @DELETE("/api/machine-groups")
    fun deleteMachineGroup(@Query("id") id: Int): Observable<DataResp<Any>>

    /** The machines of a group, each with its slot. */
    @GET("/api/machine-groups/{groupId}/machines")
    fun groupMachines(@Path("groupId") groupId: Int): Observable<DataResp<List<MachineBean>>>

    /** Moves a board machine from group fromGroupId to slot position of group groupId. */
    @FormUrlEncoded
    @PUT("/api/machine-groups/machines/{id}")
    fun moveBoardMachine(@Path("id") id: Int, @Field("fromGroupId") fromGroupId: Int, @Field("groupId") groupId: Int,
                         @Field("position") position: Int): Observable<DataResp<Any>>
    // ---- deliveries, receipts, stock bills ----
    /** The sales-order lines awaiting delivery, grouped by due day. */
    @GET("/api/order/pending-delivery")
    fun getPendingDeliveryList(): Observable<DataResp<List<com.jaltero.modules.order.pendingdelivery.entities.TimePolymerizeItem>>>

    /** One page of the purchase lines awaiting receipt; supplierIds is a JSON array. */
    @GET("/api/purchase/pending-receive")
    fun getPendingReceiveList(@Query("search") search: String?, @Query("timeStart") timeStart: String?, @Query("timeEnd") timeEnd: String?,
                              @Query("supplierIds") supplierIds: String?, @Query("offset") offset: Int,
                              @Query("limit") limit: Int): Observable<DataResp<List<com.jaltero.modules.order.pendingreceive.entities.PendingReceiveItem>>>

    /** Receives goods of purchase lines (items: id, orderId, quantity) on a date. */
    @POST("/api/purchase/take-delivery")
    fun takeDelivery(@Body param: Map<String, @JvmSuppressWildcards Any?>): Observable<DataResp<Any>>

    /** Creates a stock-out (type 1) or stock-in (type 2) bill with its lines and attachments. */
    @POST("/api/inventory/stock-bill")
    fun confirmBuildStockBill(@Body param: Map<String, @JvmSuppressWildcards Any?>): Observable<DataResp<Any>>
    // ---- production orders: scan, drawings, materials, WIP, QC history ----
    /** The product of a production order (by order number and item code) with its procedure tasks. */
    @GET("/api/production/scan/product")
    fun scanProductionOrder(@Query("workOrderNumber") workOrderNumber: String, @Query("itemCode") itemCode: String): Observable<DataResp<com.jaltero.modules.productiontask.entities.ScanProductionOrderBean>>
    // ---- the procedure task hub, its search and the procedure task detail ----
    /** One page of a procedure's product tasks, filtered (status 1 can report, 2 cannot; shareStatus 1 undivided, 2 divided). */
    @GET("/api/production/procedure-products")
    fun getProcedureProducts(@Query("procedureId") procedureId: Long, @Query("search") search: String?,
                             @Query("itemCode") itemCode: String?, @Query("status") status: Int?,
                             @Query("shareStatus") shareStatus: Int?, @Query("start") start: String?,
                             @Query("end") end: String?, @Query("offset") offset: Int,
                             @Query("limit") limit: Int): Observable<DataResp<List<com.jaltero.procedure.module.entities.ProcedureTaskItem>>>

    /** One procedure task of a product. */
    @GET("/api/production/procedure-products/{productsPSectionId}")
    fun getProcedureProduct(@Path("productsPSectionId") productsPSectionId: Long): Observable<DataResp<com.jaltero.procedure.module.entities.ProcedureTaskItem>>

    /** What the user may do with a procedure's tasks. */
    @GET("/api/production/procedures/{procedureId}/attributes")
    fun getProcedureAttributes(@Path("procedureId") procedureId: Long): Observable<DataResp<com.jaltero.procedure.module.entities.ProcedureAttributes>>

    /** The machines working on a procedure task. */
    @GET("/api/production/procedure-machines")
    fun getProcessMachines(@Query("productsPSectionId") productsPSectionId: Long): Observable<DataResp<List<com.jaltero.procedure.module.entities.ProcedureMachineItem>>>

    /** One repair task. */
    @GET("/api/production/procedure-repairs/{id}")
    fun getProcedureRepair(@Path("id") id: Long): Observable<DataResp<com.jaltero.procedure.module.entities.ProcedureTaskItem>>

    /** Reports work on a repair task: qualified and defective quantities, with a comment. */
    @FormUrlEncoded
    @POST("/api/production/repair-job-bookings")
    fun addRepairJobBooking(@Field("repairId") repairId: Long, @Field("qualifiedQty") qualifiedQty: java.math.BigDecimal,
                            @Field("unQualifiedQty") unQualifiedQty: java.math.BigDecimal,
                            @Field("comments") comments: String): Observable<DataResp<Any>>

    /** One flow record (work passed between procedures). */
    @GET("/api/production/process-flows/{id}")
    fun getProcessFlow(@Path("id") id: Long): Observable<DataResp<com.jaltero.procedure.module.entities.ProcessFlowDetail>>

    /** The repair tasks of a procedure task. */
    @GET("/api/production/procedure-products/{productsPSectionId}/repairs")
    fun getProcedureRepairs(@Path("productsPSectionId") productsPSectionId: Long): Observable<DataResp<List<com.jaltero.procedure.module.entities.ProcedureTaskItem>>>

    /** The QC records of one product of a production order, paged; procedureIds (comma-separated) and sn narrow them. */
    @GET("/api/production/bill/qc-records")
    fun qcHistory(@Query("workOrderId") workOrderId: Long, @Query("itemId") itemId: String,
                  @Query("procedureIds") procedureIds: String?, @Query("sn") sn: String?,
                  @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<com.jaltero.modules.productiontask.entities.QcHistoryBean>>>

    /** The materials a production order still holds, per procedure (issued for it, allocated to it). */
    @GET("/api/production/bill/plan-materials")
    fun getPlanMaterials(@Query("workOrderId") workOrderId: Long): Observable<DataResp<com.jaltero.modules.productiontask.entities.PlanMaterialBean>>

    /** Returns remaining materials of a production order to stock. */
    @POST("/api/production/bill/return-material")
    fun productionOrderReturnMaterial(@Query("workOrderId") workOrderId: Long, @Body param: Any): Observable<DataResp<Any>>

    /** Consumes remaining materials of a production order. */
    @POST("/api/production/bill/consume-material")
    fun consumeMaterial(@Body param: com.jaltero.modules.procedure.entities.ConsumeMaterialBean): Observable<DataResp<Any>>

    /** A production order's material uses, paged. */
    @GET("/api/production/bill/material-uses")
    fun materialHistory(@Query("billId") billId: Long, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<com.jaltero.modules.productiontask.entities.MaterialHistoryBean>>>

    /** Deletes a material use. */
    @DELETE("/api/production/bill/material-uses")
    fun deleteMaterialHistory(@Query("id") id: Long): Observable<DataResp<Any>>

    /** The WIP of a production order that can go to stock, per procedure. */
    @GET("/api/production/bill/wip-stock-in")
    fun wipToStock(@Query("workOrderId") workOrderId: Long): Observable<DataResp<List<com.jaltero.modules.productiontask.entities.SemiFinishBean>>>

    /** Stores a batch of a production order's WIP to stock. */
    @POST("/api/production/bill/wip-stock-in")
    fun wipBatchIn(@Query("workOrderId") workOrderId: Long, @Body param: com.jaltero.modules.productiontask.worker.SemiFinishInWorker.BatchInParamers): Observable<DataResp<Any>>
    // the materials and WIP panel of a procedure task
    /** Picks or returns materials or WIP for a procedure task. */
    @POST("/api/production/procedure-tasks/material-operations")
    fun operateProcedureMaterial(@Body parameter: com.jaltero.procedure.module.entities.OperateParameter): Observable<DataResp<Any>>

    /** The WIP of a product at a procedure, which a procedure task can pick. */
    @GET("/api/production/procedure-wips")
    fun getPickWips(@Query("itemId") itemId: String?, @Query("procedureId") procedureId: Long?,
                    @Query("workOrderProcedureTaskId") taskId: Long?): Observable<DataResp<List<com.jaltero.procedure.module.entities.Wip4ProcedureBean>>>

    /** The WIP a procedure task holds, which it can return. */
    @GET("/api/production/procedure-tasks/{workOrderProcedureTaskId}/wips")
    fun getReturnWips(@Path("workOrderProcedureTaskId") taskId: Long): Observable<DataResp<List<com.jaltero.procedure.module.entities.Wip4ProcedureBean>>>

    /** One page of the procedures WIP can be picked from, by name. */
    @GET("/api/production/wip-procedures")
    fun getWipProcedures(@Query("search") search: String?, @Query("page") page: Int, @Query("size") size: Int): Observable<DataResp<List<com.jaltero.procedure.module.entities.ProcedureBean>>>

    // a sales order's production progress and its linked work orders
    /** A sales order's production progress: the work orders linked to it and their procedures. */
    @GET("/api/order/production/progress")
    fun getOrderProgress(@Query("orderId") orderId: Long): Observable<DataResp<com.jaltero.modules.productiontask.entities.OrderProgressBean>>

    /** Unlinks a work order from a sales order. */
    @FormUrlEncoded
    @POST("/api/order/production/unlink")
    fun cancelLinkProduction(@Field("orderId") orderId: Long?, @Field("workOrderId") workOrderId: Long?): Observable<DataResp<Any?>>

    // the production order list and its finish / void / delete
    /** One page of production orders: number search, list states (0 pending, 4 producing, 3 overdue, 5 no materials, 100 finished, 2 voided), tag ids (JSON), sort, date range by plan start (type 1) or end (2). */
    @GET("/api/production/bills")
    fun productionOrders(@Query("offset") offset: Int, @Query("limit") limit: Int, @Query("search") search: String?,
                         @Query("status") status: String?, @Query("tags") tags: String?, @Query("order") order: String,
                         @Query("sort") sort: String, @Query("type") type: Int, @Query("start") start: String?,
                         @Query("end") end: String?): Observable<DataResp<List<com.jaltero.modules.productiontask.entities.CustomProductionOrderItemBean>>>

    /** What stands between a production order and its completion. */
    @GET("/api/production/bill/complete/check")
    fun checkOrderComplete(@Query("id") id: Long): Observable<DataResp<com.jaltero.modules.productiontask.entities.OrderCompleteCheckBean>>

    /** Whether a production order about to be voided still holds material (true: return or consume it first). */
    @GET("/api/production/bill/abandon/check")
    fun checkOrderAbandon(@Query("id") id: Long): Observable<DataResp<Boolean?>>

    /** Completes a production order. */
    @FormUrlEncoded
    @POST("/api/production/bill/finish")
    fun finishOrder(@Field("id") id: Long): Observable<DataResp<Any?>>

    /** Deletes a production order. */
    @FormUrlEncoded
    @POST("/api/production/bill/delete")
    fun deleteOrder(@Field("id") id: Long): Observable<DataResp<Any?>>

    // an order's design drawings
    /** Saves an order's design drawings: designDraws replaces them all; else only those whose key is in designDrawProcedures stay. */
    @POST("/api/production/bill/design-draws")
    fun saveDesignDraws(@Body param: Map<String, @JvmSuppressWildcards Any?>): Observable<DataResp<Any?>>

    /** Deletes an uploaded file from the file store by its key. */
    @DELETE("/api/file")
    fun deleteFile(@Query("key") key: String): Observable<DataResp<Any?>>
    // a sales order's deliveries
    /** An order's lines still to ship, its deliveries and voided ones, as the Kotlin delivery tab reads them. */
    @GET("/api/order/delivery-record")
    fun getDeliveryRecord(@Query("id") id: Long): Observable<DataResp<com.jaltero.modules.order.entities.DeliveryRecordEntity>>
}

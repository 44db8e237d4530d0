/*
 * Declares the Retrofit endpoints for procurement orders: listing, detail, numbering, creating and
 * editing, attachments, receiving, returns, abandoning and deleting records, comments and
 * auditing. It also covers lookups for addresses, prices, stock, production steps, extended fields
 * and inventory. Each method returns an RxJava Observable of ResultData wrapping the decoded body,
 * and the Retrofit instance that implements the interface supplies the base URL and converters.
 * @Query values go into the URL, @FormUrlEncoded methods send @Field or @FieldMap values as form
 * parameters, and @Body methods serialise one parameter object through the converter as the
 * request body.
 */
package com.minovia.orderprocurement.api

import com.minovia.nccomponents.materials.model.ProductionCModel
import com.minovia.orderprocurement.comm.model.AddressModel
import com.minovia.orderprocurement.comm.model.ReturnRecordsModel
import com.minovia.orderprocurement.procurement.model.ExtendedFieldModel
import com.minovia.orderprocurement.procurement.model.InventoryModel
import com.minovia.orderprocurement.procurement.model.ProcurementAuditParams
import com.minovia.orderprocurement.procurement.model.ProcurementDetailModel
import com.minovia.orderprocurement.procurement.model.ProcurementListModel
import com.minovia.orderprocurement.procurement.model.ProcurementPriceModel
import com.minovia.orderprocurement.procurement.model.ProcurementPriceParam
import com.minovia.orderprocurement.procurement.model.ProcurementReceiveProduct
import com.minovia.orderprocurement.procurement.model.ProcurementReceiveRecordModel
import com.minovia.orderprocurement.procurement.model.ProcurementStockMaterialModel
import com.jaltero.ncbase.network.ResultData
import io.reactivex.Observable
import java.util.ArrayList
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface ProcurementApiService {

    /**
     * 采购单列表
     *
     * @param search             关键字
     * @param codeOrName         编码或者名称
     * @param supplierIds        供应商id集合
     * @param procurementOrderStatus        采购单状态
     * @param procurementOrderType        采购单类型
     */
    @GET("/api/procurement/getProcurementOrders")
    fun procurements(
            @Query("search") search: String? = null,
            @Query("codeOrName") codeOrName: String? = null,
            @Query("supplierIds") supplierIds: String? = null,
            @Query("procurementOrderStatus") procurementOrderStatus: String? = null,
            @Query("procurementOrderType") procurementOrderType: Int? = null,
            @Query("sort_type") sortType: String = "create_time",
            @Query("sort_order") sortOrder: String = "desc",
            @Query("searchType") searchType:Int? = null,
            @Query("start_time") startTime:String? = null,
            @Query("end_time") endTime:String? = null,
            @Query("extendFields") fields:String? = null,
            @Query("start") start: Int = 0,
            @Query("length") length: Int = 30
    ): Observable<ResultData<List<ProcurementListModel>>>

    /**
     * 采购单详情
     *
     * @param procurementOrderId             采购单Id
     */
    @GET("/api/procurement/procurementOrderDetail")
    fun procurementDetail(@Query("procurementOrderId") procurementOrderId: Long?): Observable<ResultData<ProcurementDetailModel>>

    /**
     * 采购单收货记录
     *
     * @param procurementOrderId             采购单Id
     */
    @GET("/api/receive/receiveRecord/v1")
    fun procurementReceiveRecord(@Query("procurementOrderId") procurementOrderId: Long?): Observable<ResultData<ProcurementReceiveRecordModel>>

    /**
     * 获取采购单号
     */
    @GET("/api/procurement/number")
    fun procurementNumber(): Observable<ResultData<String>>

    /**
     * 创建采购单
     */
    @FormUrlEncoded
    @POST("/api/procurement/createProcurementOrder")
    fun createProcurementOrder(@FieldMap map: HashMap<String, Any>): Observable<ResultData<Any>>

    /**
     * 编辑采购单
     */
    @FormUrlEncoded
    @POST("/api/procurement/modifyProcurementOrder")
    fun modifyProcurementOrder(
            @Field("customerId") customerId: Long?,
            @Field("customerAddressId") addressId: Long?,
            @Field("deadLine") deadLine: String?,
            @Field("hasMoreDeadLine") hasMoreDeadLine: Int?,
            @Field("payConditionId") payConditionId: Long?,
            @Field("extraPrice") extraPrice: String?,
            @Field("products") products: String?,
            @Field("extendedFieldList") extendedFieldedList: String?,
            @Field("procurementOrderId") procurementOrderId: Long?,
            @Field("approvalProcessId") approvalProcessId: Long?,
            @Field("exchange_rate") exchange_rate: String?,
            @Field("specialPrice") specialPrice: String?,
            @Field("hasSpecialPrice") hasSpecialPrice: Int
    ): Observable<ResultData<Any>>

    @GET("/api/enterprises/address/data/data-auth")
    fun orderAddress(@Query("customer_id") customer_id: Long?): Observable<ResultData<java.util.ArrayList<AddressModel>>>

    /**
     * 新建采购订单的选择物料里获取物料采购价格
     */
    @POST("/api/item/procurement/price/itemPrice")
    fun getProcurementPrice(@Body param: ProcurementPriceParam): Observable<ResultData<ArrayList<ProcurementPriceModel>>>

    /**
     * 获取采购库存信息
     */
    @GET("/api/inventory/overStockMateriel/fetchSimpleInfo")
    fun getProcurementStockMaterial(@Query("itemIds") itemIds: String?): Observable<ResultData<List<ProcurementStockMaterialModel>>>

    /**
     * 通过物料id获取物料生产工序或外协工序
     */
    @GET("/api/item/itemsupplier/defaults")
    fun getProductionDetails(@Query("rootItemIds") ids: String, @Query("supplierId") supplierId: Long?): Observable<ResultData<List<ProductionCModel>>>

    /**
     * 获取可退货商品
     */
    @GET("/api/procurement/product")
    fun getProcurementProducts(
            @Query("procurementOrderId") procurementOrderId: Long?,
            @Query("state") state: Int = 0): Observable<ResultData<List<ProcurementReceiveProduct>>>

    /**
     * 新建或编辑采购单获取自定义字段
     */
    @GET("/api/user-center/system-config/extendedField")
    fun getExtraField(@Query("orderType") type: Int): Observable<ResultData<ArrayList<ExtendedFieldModel>>>

    /**
     * 新增或编辑采购单附件
     */
    @FormUrlEncoded
    @POST("/api/procurement/updateProcurementOrderAttachFiles")
    fun updateProcurementAttachment(
            @Field("orderId") orderId: Long?,
            @Field("attachFiles") attachFiles: String?): Observable<ResultData<Any>>

    /**
     * 采购单收货
     */
    @FormUrlEncoded
    @POST("/api/receive/receiveInventory")
    fun receiveInventory(
            @Field("procurementOrderId") procurementOrderId: Long?,
            @Field("receiveInventory") receiveInventory: String?,
            @Field("receiveTime") receiveTime: String?,
            @Field("logisticsNumber") logisticsNumber: String?,
            @Field("comment") comment: String?): Observable<ResultData<Any>>

    /**
     * 作废采购单产品
     */
    @FormUrlEncoded
    @POST("/api/receive/abandonInventory")
    fun abandonProcurementRecord(
            @Field("procurementOrderId") procurementId: Long?,
            @Field("inventoryBatchId") inventoryBatchId: Long?,
            @Field("deleteReason") deleteReason: String,
            @Field("type") type: Boolean = true): Observable<ResultData<Any>>

    /**
     * 删除采购记录
     */
    @FormUrlEncoded
    @POST("/api/receive/deleteInventory")
    fun deleteProcurementRecord(
            @Field("procurementOrderId") procurementOrderId: Long?,
            @Field("inventoryBatchId") inventoryBatchId: Long?): Observable<ResultData<Any>>

    /**
     * 作废采购及审批单
     */
    @FormUrlEncoded
    @POST("/api/procurement/procurementOrderAbandon")
    fun abandonProcurement(@Field("procurementOrderId") procurementId: Long?): Observable<ResultData<Any>>

    /**
     * 删除采购单
     */
    @FormUrlEncoded
    @POST("/api/procurement/procurementOrderDelete")
    fun deleteProcurement(@Field("procurementOrderId") procurementOrderId: Long?): Observable<ResultData<Any>>

    /**
     * 采购单备注
     */
    @FormUrlEncoded
    @POST("/api/procurement/updateProcurementOrderComment")
    fun addComment(
            @Field("procurementOrderId") procurementOrderId: Long?,
            @Field("comment") comment: String?
    ): Observable<ResultData<Any>>

    /**
     * 采购单审核处理
     */
    @PUT("/api/procurement/process/audit")
    fun procurementProcessAudit(@Body param: ProcurementAuditParams): Observable<ResultData<Any>>

    /**
     * 采购单审核
     */
    @FormUrlEncoded
    @POST("/api/procurement/procurementOrderAuditFinish")
    fun finishProcurementAudit(
            @Field("procurementOrderId") procurementOrderId: Long?,
            @Field("isApproval") isApproval: Boolean = true
    ): Observable<ResultData<Any>>

    /**
     * 采购退货记录
     */
    @GET("/api/procurement/returnRecords")
    fun procurementReturnRecords(@Query("pOrderId") procurementOrderId: Long?): Observable<ResultData<ReturnRecordsModel>>

    /**
     * 采购单作废退货记录
     */
    @FormUrlEncoded
    @PUT("/api/procurement/returnRecord")
    fun abandonReturnRecord(
            @Field("pOrderId") procurementOrderId: Long?,
            @Field("batchId") batchId: Long?,
            @Field("deleteReason") deleteReason: String?): Observable<ResultData<Any>>

    /**
     * Deletes a return record by sending only its batchId as a query parameter of a GET request.
     * Unlike abandonReturnRecord above, which sends a PUT form with pOrderId, batchId and
     * deleteReason, this call carries no order id or reason. A null batchId leaves the query
     * empty. In the following inventory lookup, warehouseIds is nullable and omitted from the form
     * when null, while rootItemIds is non-null and is always sent.
     */
    @GET("/api/pOrder/deleteReturnRecord")
    fun deleteReturnRecord(@Query("batchId") batchId: Long?): Observable<ResultData<Any>>

    /**
     * 获取库存数据
     */
    @FormUrlEncoded
    @POST("/api/inventory/item/inventory")
    fun getMaterialInverntory(@Field("warehouseIds") warehouseIds: String?, @Field("rootItemIds") rootItemIds: String): Observable<ResultData<ArrayList<InventoryModel>>>
}

/*
 * Declares the Retrofit endpoints of the app's REST API, grouped by business area: statistics and
 * the home page, sales orders and delivery, purchase orders, procurement quality control,
 * inventory, production, products, enterprises and tags. Each method only describes a request and
 * returns a Call whose answer is a DataResp envelope; no request goes out until the Call is
 * executed or enqueued, and a Call can run only once. Retrofit builds the URL query from @Query
 * parameters and, under @FormUrlEncoded, the form body from @Field parameters. Every path starts
 * with a slash, so Retrofit resolves it from the host root of the base URL and drops any path the
 * base URL carries.
 */
package com.jaltero.api;

import com.jaltero.bean.BillDetail;
import com.jaltero.bean.Chart;
import com.jaltero.bean.ChartOrder;
import com.jaltero.bean.CustomerItem;
import com.jaltero.bean.ExpressDetail;
import com.jaltero.bean.GroupStaff;
import com.jaltero.bean.IndexPageData;
import com.jaltero.bean.InventoryProductionItem;
import com.jaltero.bean.MachineItem;
import com.jaltero.bean.MaterialRecordItem;
import com.jaltero.bean.OrderAddress;
import com.jaltero.bean.OrderLog;
import com.jaltero.bean.OrderPurchaseItem;
import com.jaltero.bean.ProcedureUpdateRecord;
import com.jaltero.bean.ProcurementDetail;
import com.jaltero.bean.ProcurementQcDetail;
import com.jaltero.bean.ProcurementQcHistory;
import com.jaltero.bean.ProcurementQcItem;
import com.jaltero.bean.ProductCategory;
import com.jaltero.bean.ProductDetail;
import com.jaltero.bean.ProductListItem;
import com.jaltero.bean.ProductQrcodeInfo;
import com.jaltero.bean.ProductionStaff;
import com.jaltero.bean.ReceiveRecordV1;
import com.jaltero.bean.StatisticItem;
import com.jaltero.bean.StockBatch;
import com.jaltero.bean.StockBatchItem;
import com.jaltero.bean.Tag;
import com.jaltero.bean.Warehouse;
import com.jaltero.bean.WarehouseLocation;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Retrofit endpoints behind {@link RestAPI}. The HTTP method of each call is the one RestAPI logs
 * through umengApiEvent; calls that RestAPI does not log use the method their name suggests.
 * offset/limit are the paging pair (page * PAGE_SIZE, PAGE_SIZE); "version" is the fixed 1 that
 * RestAPI appends to some calls.
 */
@SuppressWarnings("rawtypes")
public interface IRestAPI {

    // ---- statistics / home ----

    @GET("/api/statistics/charts")
    Call<DataResp<List<StatisticItem>>> getChartList();

    /**
     * chartId is a String here but a Long in getChart; Retrofit turns either into text with
     * toString. offset and limit are primitive ints, so they are always sent; if PAGE_SIZE were
     * 20, page 2 would send offset=40&limit=20.
     */
    @GET("/api/statistics/chart/orders")
    Call<DataResp<List<ChartOrder>>> getChartOrderList(@Query("chartId") String chartId, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Retrofit leaves a null boxed query value out of the URL, so a null chartId sends no chartId
     * parameter at all.
     */
    @GET("/api/statistics/chart")
    Call<DataResp<Chart>> getChart(@Query("chartId") Long chartId);

    /**
     * Takes no parameters and sends a bare GET.
     */
    @GET("/api/index/page")
    Call<DataResp<IndexPageData>> indexPage();

    // ---- sales orders ----

    /** A modification sent as GET, because RestAPI logs this call as GET. */
    @GET("/api/order/comment/modify")
    Call<DataResp> modifyOrderComment(@Query("id") Long id, @Query("comment") String comment);

    /** A modification sent as GET, because RestAPI logs this call as GET. */
    @GET("/api/order/info/modify")
    Call<DataResp> modifyOrderInfo(@Query("id") Long id, @Query("customerId") Long customerId, @Query("deliveryTime") String deliveryTime,
                                   @Query("addressId") Long addressId, @Query("comment") String comment);

    @FormUrlEncoded
    @POST("/api/order/delete")
    Call<DataResp> orderDelete(@Field("id") Long id);

    /**
     * after is a boxed Integer, so a null leaves it out of the URL, while the primitive offset and
     * limit are always present.
     */
    @GET("/api/order/logs")
    Call<DataResp<List<OrderLog>>> getOrderLog(@Query("id") Long id, @Query("after") Integer after, @Query("offset") int offset, @Query("limit") int limit);

    @GET("/api/order/addresses")
    Call<DataResp<List<OrderAddress>>> getOrderAddress(@Query("id") Long id);

    /**
     * Takes no input; the envelope's data is the number as a plain string.
     */
    @GET("/api/order/number")
    Call<DataResp<String>> getOrderNumber();

    /**
     * A PUT that carries its id in a form body rather than in the query.
     */
    @FormUrlEncoded
    @PUT("/api/order/delivery")
    Call<DataResp> delivery(@Field("id") Long id);

    /**
     * Every nullable field is dropped from the form when null; nextStep is a primitive int and so
     * is always sent.
     */
    @FormUrlEncoded
    @POST("/api/order/delivery/update")
    Call<DataResp> updateDelivery(@Field("id") Long id, @Field("type") Long type, @Field("name") String name, @Field("number") String number,
                                  @Field("clerk") String clerk, @Field("phone") String phone, @Field("nextStep") int nextStep);

    /**
     * Both parameters are Strings; a null one is omitted from the URL.
     */
    @GET("/api/express/detail")
    Call<DataResp<ExpressDetail>> getExpressDetail(@Query("name") String name, @Query("id") String id);

    /**
     * The envelope's data is deserialized as a string-to-string map.
     */
    @GET("/api/express/companies")
    Call<DataResp<Map<String, String>>> getExpressList();

    /**
     * Same shape as getOrderNumber: no input and a string in data.
     */
    @GET("/api/logistics/number")
    Call<DataResp<String>> getLogisticsNumber();

    // ---- purchase orders ----

    /** A list query sent as a POST form, because RestAPI logs this call as POST. */
    @FormUrlEncoded
    @POST("/api/purchase/list")
    Call<DataResp<List<OrderPurchaseItem>>> getPurchaseList(@Field("type") String type, @Field("offset") int offset, @Field("limit") int limit,
                                                            @Field("status") Integer status, @Field("order") String order, @Field("sort") String sort);

    /**
     * Answers one purchase order's detail for the given id.
     */
    @GET("/api/purchase/detail")
    Call<DataResp<ProcurementDetail>> getPurchaseDetail(@Query("id") Long id);

    /** result: 1 approved, 0 rejected. */
    @FormUrlEncoded
    @POST("/api/purchase/audit")
    Call<DataResp> auditPuchase(@Field("id") Long id, @Field("result") int result);

    /**
     * expectDate travels as text, so its format is whatever the caller builds; a null warehouseId
     * is left out of the form.
     */
    @FormUrlEncoded
    @POST("/api/purchase/update")
    Call<DataResp> updatePurchase(@Field("id") Long id, @Field("expectDate") String expectDate, @Field("warehouseId") Long warehouseId);

    /**
     * The comment text goes in the form body, so it needs no URL escaping by the caller.
     */
    @FormUrlEncoded
    @POST("/api/purchase/comment")
    Call<DataResp> updatePurchaseComment(@Field("id") Long id, @Field("comment") String comment);

    /**
     * The v1 segment is part of the fixed path, not a parameter.
     */
    @GET("/api/purchase/receive-record/v1")
    Call<DataResp<ReceiveRecordV1>> purchaseReceiveRecord(@Query("id") Long id);

    /**
     * Takes no input; data is the number as a string.
     */
    @GET("/api/procurement/number")
    Call<DataResp<String>> getProcurementNumber();

    // ---- procurement quality control ----

    /** The names sent are what ProcurementQcActivity passes in RestAPI's type..result places. */
    @GET("/api/procurement/qc/list")
    Call<DataResp<List<ProcurementQcItem>>> getProcurementQcList(@Query("search") String type, @Query("supplierIds") String no, @Query("tagIds") String start,
                                                                 @Query("sortType") String end, @Query("sortOrder") String keyword, @Query("filter") Integer result,
                                                                 @Query("offset") int offset, @Query("limit") int limit);

    /** The names sent are what ProcurementQcDetailActivity passes in RestAPI's result..warehouse places. */
    @FormUrlEncoded
    @POST("/api/procurement/qc/update")
    Call<DataResp> updateProcurementQc(@Field("id") Long id, @Field("staffId") Long staffId, @Field("type") Integer result, @Field("quantity") Double quantity,
                                       @Field("failedItems") String batch, @Field("comment") String remark, @Field("attachImages") String location,
                                       @Field("scanQrCodes") String picture, @Field("batchId") Long warehouse);

    /**
     * Paged the same way as the other list calls, with primitive offset and limit always sent.
     */
    @GET("/api/procurement/qc/history")
    Call<DataResp<List<ProcurementQcHistory>>> getProcurementHistory(@Query("id") Long id, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Shares its path with getProcurementHistory; only the HTTP method tells them apart, and the
     * id goes in the query because this DELETE has no body.
     */
    @DELETE("/api/procurement/qc/history")
    Call<DataResp> deleteProcurementHistory(@Query("id") Long id);

    /**
     * Answers the detail of one quality-control record.
     */
    @GET("/api/procurement/qc/detail")
    Call<DataResp<ProcurementQcDetail>> getProcurementQcDetail(@Query("id") Long id);

    /**
     * Uses the same ProductionStaff type as the production staff calls but a different path.
     */
    @GET("/api/procurement/qc/staffs")
    Call<DataResp<List<ProductionStaff>>> getProcurementQcStaffs();

    /**
     * Any null String field is left out of the form body.
     */
    @FormUrlEncoded
    @POST("/api/receive/inventory/commit")
    Call<DataResp> commitReceiveInventory(@Field("id") Long id, @Field("batch") String batch, @Field("code") String code, @Field("remark") String remark);

    // ---- inventory ----

    @FormUrlEncoded
    @POST("/api/inventory/abandon")
    Call<DataResp> abandonInventory(@Field("id") Long id, @Field("warehouseId") Long warehouseId, @Field("code") String code,
                                    @Field("reason") String reason, @Field("count") int count);

    /** RestAPI always passes null for code. */
    @FormUrlEncoded
    @POST("/api/inventory/delete")
    Call<DataResp> deleteInventory(@Field("id") Long id, @Field("warehouseId") Long warehouseId, @Field("code") String code);

    /**
     * operatorId and expectCount are primitive ints and always sent; each other field is omitted
     * when null.
     */
    @FormUrlEncoded
    @POST("/api/inventory/out/v1")
    Call<DataResp> outInventoryV1(@Field("id") Long id, @Field("batchNo") String batchNo, @Field("operatorId") int operatorId,
                                  @Field("warehouse") String warehouse, @Field("reason") String reason, @Field("remark") String remark,
                                  @Field("expectDate") String expectDate, @Field("code") String code, @Field("expectCount") int expectCount);

    /**
     * result is a primitive int, so the form always carries it even when id is null.
     */
    @FormUrlEncoded
    @POST("/api/inventory/out/audit")
    Call<DataResp> auditOutInventory(@Field("id") Long id, @Field("result") int result);

    /**
     * id is a String here, unlike the Long ids of the other calls.
     */
    @FormUrlEncoded
    @POST("/api/inventory/item")
    Call<DataResp> inventory(@Field("id") String id, @Field("count") int count, @Field("operator") String operator);

    /**
     * type is a primitive int and always appears in the query.
     */
    @GET("/api/inventory/warehouses")
    Call<DataResp<List<Warehouse>>> getWarehouse(@Query("type") int type);

    /**
     * A null text leaves the filter out of the URL.
     */
    @GET("/api/inventory/warehouse/locations")
    Call<DataResp<List<WarehouseLocation>>> getWarehouseLocation(@Query("warehouseId") Long warehouseId, @Query("text") String text);

    /**
     * Sends only the version number.
     */
    @GET("/api/inventory/production/tasks")
    Call<DataResp<List<InventoryProductionItem>>> getInventoryProductionTasks(@Query("version") int version);

    /** A confirmation sent as GET, because RestAPI logs this call as GET. */
    @GET("/api/inventory/production/confirm")
    Call<DataResp> confirmInventoryProduction(@Query("code") String code, @Query("id") Long id);

    /**
     * type is a boxed Integer, so null omits it, while offset and limit are always sent.
     */
    @GET("/api/inventory/batch/items")
    Call<DataResp<List<StockBatchItem>>> getStockBatchItems(@Query("text") String text, @Query("type") Integer type, @Query("warehouseId") Long warehouseId,
                                                            @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Same paging and nullable type as getStockBatchItems, without a warehouse filter.
     */
    @GET("/api/inventory/batches")
    Call<DataResp<List<StockBatch>>> getStockBatches(@Query("text") String text, @Query("type") Integer type, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * data is a boxed Boolean, so the envelope may carry null as well as true or false.
     */
    @GET("/api/inventory/batch/check")
    Call<DataResp<Boolean>> checkBatch(@Query("text") String text);

    /**
     * Answers the detail of one bill for the given id.
     */
    @GET("/api/bill/detail")
    Call<DataResp<BillDetail>> billDetail(@Query("id") Long id, @Query("version") int version);

    // ---- production ----

    @GET("/api/production/staffs")
    Call<DataResp<List<ProductionStaff>>> getProductionStaffs();

    /**
     * Returns the same ProductionStaff list type as getProductionStaffs from a separate path.
     */
    @GET("/api/production/qc/staffs")
    Call<DataResp<List<ProductionStaff>>> getQcStaffs();

    /**
     * A null nextId leaves the parameter out of the URL.
     */
    @GET("/api/production/group/staffs")
    Call<DataResp<List<GroupStaff>>> getGroupStaffs(@Query("nextId") Long nextId);

    /**
     * A DELETE whose two identifiers both travel in the query.
     */
    @DELETE("/api/production/process")
    Call<DataResp> deleteProcess(@Query("id") Long id, @Query("batchcard") Long batchcard);

    /**
     * Answers the new processing records for the given id.
     */
    @GET("/api/production/processings/new")
    Call<DataResp<List<ProcedureUpdateRecord>>> getNewProcessings(@Query("id") Long id, @Query("version") int version);

    /**
     * good and bad are boxed Doubles, so a null one is dropped from the form while version is
     * always sent.
     */
    @FormUrlEncoded
    @PUT("/api/production/processing/quantity")
    Call<DataResp> updateProcessingQuantity(@Field("id") Long id, @Field("good") Double good, @Field("bad") Double bad, @Field("version") int version);

    /**
     * Answers the machine list for the given id.
     */
    @GET("/api/production/machines")
    Call<DataResp<List<MachineItem>>> getMachines(@Query("id") Long id);

    /**
     * Same response type as getMachines under the task path.
     */
    @GET("/api/production/task/machines")
    Call<DataResp<List<MachineItem>>> getTaskMachines(@Query("id") Long id);

    /**
     * Answers the material records for the given id.
     */
    @GET("/api/production/material-records")
    Call<DataResp<List<MaterialRecordItem>>> getMaterialRecords(@Query("id") Long id);

    /**
     * Removes one material record, identified by a query id.
     */
    @DELETE("/api/production/material-record")
    Call<DataResp> deleteMaterialRecord(@Query("id") Long id);

    // ---- products ----

    @GET("/api/products/categories")
    Call<DataResp<List<ProductCategory>>> getProductsCategories();

    /**
     * id is a String and comes after the paging pair; a null id or text is omitted from the URL.
     */
    @GET("/api/products")
    Call<DataResp<List<ProductListItem>>> getProducts(@Query("text") String text, @Query("offset") int offset, @Query("limit") int limit, @Query("id") String id);

    /**
     * Takes the product id as a String.
     */
    @GET("/api/products/detail")
    Call<DataResp<ProductDetail>> getProductsDetail(@Query("id") String id);

    /**
     * Both id and code are Strings; either one is omitted when null.
     */
    @GET("/api/products/qrcode")
    Call<DataResp<ProductQrcodeInfo>> getProductQrcode(@Query("id") String id, @Query("code") String code);

    // ---- enterprises, tags ----

    /** id is the enterprise kind RestAPI dispatches on (1 customers, 2 suppliers). */
    @GET("/api/enterprises/customers")
    Call<DataResp<List<CustomerItem>>> getEnterprises(@Query("text") String text, @Query("id") int id, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Same parameter shape and CustomerItem result as getEnterprises, under the suppliers path.
     */
    @GET("/api/enterprises/suppliers")
    Call<DataResp<List<CustomerItem>>> getSuppliers(@Query("text") String text, @Query("id") int id, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Same parameter shape as getEnterprises under the free path.
     */
    @GET("/api/enterprises/free")
    Call<DataResp<List<CustomerItem>>> getFreeEnterprises(@Query("text") String text, @Query("id") int id, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * type is a primitive int and always sent.
     */
    @GET("/api/tags")
    Call<DataResp<List<Tag>>> getTags(@Query("type") int type);
}

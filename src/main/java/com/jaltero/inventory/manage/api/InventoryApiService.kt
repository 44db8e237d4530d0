/*
 * Declares the inventory module's Retrofit calls: four GETs that feed the stock list, its filter
 * panels and the warehouse picker, plus one form-encoded POST that moves stock. Every call returns
 * an RxJava Observable of ResultData. InventoryManageActivity and pickWarehouse switch it to the
 * main thread with RxSchedulers.io_main and unwrap it with a ResponseObserver. apiService builds
 * the implementation from networkRetrofit.
 */
package com.jaltero.inventory.manage.api

import com.jaltero.inventory.manage.model.CategoryInfo
import com.jaltero.inventory.manage.model.MaterialAttributeModel
import com.jaltero.inventory.manage.model.ProductInventoryInfo
import com.jaltero.inventory.manage.model.Warehouse
import com.jaltero.ncbase.network.ResultData
import com.jaltero.ncbase.network.networkRetrofit
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The inventory-management calls. */
interface InventoryApiService {
    /** One page of the stock list; the id lists are comma-separated, null ones filter nothing. */
    @GET("/api/inventory/items")
    fun inventoryList(@Query("offset") offset: Int, @Query("limit") limit: Int,
                      @Query("warehouseIds") warehouseIds: String?, @Query("warehouseLocationIds") warehouseLocationIds: String?,
                      @Query("categoryIds") categoryIds: String?, @Query("attrs") attrs: String?,
                      @Query("state") state: Int?, @Query("type") type: String?): Observable<ResultData<List<ProductInventoryInfo>>>

    /**
     * Used both by the warehouse panel of the filter (with bins) and by the warehouse picker
     * dialog (names only).
     */
    @GET("/api/inventory/warehouses")
    fun warehouses(): Observable<ResultData<List<Warehouse>>>

    /**
     * Fills the category panel; that panel maps selected indices back into this list.
     */
    @GET("/api/inventory/categories")
    fun categories(): Observable<ResultData<List<CategoryInfo>>>

    /**
     * Each attribute's values become the right-hand list of the attributes panel; a null values
     * list becomes empty.
     */
    @GET("/api/inventory/attributes")
    fun attributes(): Observable<ResultData<List<MaterialAttributeModel>>>

    /** Moves stock between warehouses (移库); data is the JSON array of the moves. */
    @FormUrlEncoded
    @POST("/api/inventory/move")
    fun moveWarehouse(@Field("fromWarehouseId") fromWarehouseId: Long?, @Field("toWarehouseId") toWarehouseId: Long?,
                      @Field("data") data: String, @Field("comment") comment: String?): Observable<ResultData<Any>>
}

/**
 * create runs on every call, so each caller gets a new service object.
 */
fun apiService(): InventoryApiService = networkRetrofit().create(InventoryApiService::class.java)

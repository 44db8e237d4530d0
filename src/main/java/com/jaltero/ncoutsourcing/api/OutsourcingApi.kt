/*
 * Declares the Retrofit endpoints the outsourcing screens call: a paged task list filtered by a
 * JSON status string, a single task by id, and a send-out post whose body carries the task id with
 * procedure and material lines. Each call returns an RxJava Observable of a DataResp wrapper, and
 * apiService builds a fresh service from networkRetrofit every time it is called.
 */
package com.jaltero.ncoutsourcing.api

import android.content.Context
import com.jaltero.api.DataResp
import com.jaltero.ncbase.network.networkRetrofit
import com.jaltero.ncoutsourcing.module.entities.OutSourceTaskItem
import com.jaltero.ncoutsourcing.module.entities.OutsourceOutParam
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface OutsourcingApiService {
    /** filter: OutSourceFilterParam as JSON. */
    @GET("/api/outsourcing/tasks")
    fun outSourceTasks(@Query("filter") filter: String, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<OutSourceTaskItem>>>

    /**
     * Returns one task with its procedures and materials; both the send-out and the progress
     * screens read it.
     */
    @GET("/api/outsourcing/task")
    fun outSourceTask(@Query("id") id: Long): Observable<DataResp<OutSourceTaskItem>>

    @POST("/api/outsourcing/out")
    fun outSourceOut(@Body body: OutSourceOutBody): Observable<DataResp<Any>>
}

/** A send-out of a task: the procedure and material quantities entered. */
class OutSourceOutBody(var taskId: Long?, var procedures: List<OutsourceOutParam>, var materials: List<OutsourceOutParam>)

fun Context.apiService(): OutsourcingApiService = networkRetrofit().create(OutsourcingApiService::class.java)

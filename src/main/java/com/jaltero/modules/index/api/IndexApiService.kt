package com.jaltero.modules.index.api

import com.jaltero.api.DataResp
import com.jaltero.modules.index.entitties.DashboardEntity
import com.jaltero.modules.index.entitties.IndexMenuEntity
import com.jaltero.modules.index.entitties.MessageEntity
import com.jaltero.ncbase.network.networkRetrofit
import io.reactivex.Observable
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The main screen's calls: the menu, the dashboards, the system messages and logging out. */
interface IndexApiService {
    @GET("/api/index/menus")
    fun indexMenus(): Observable<DataResp<List<IndexMenuEntity>>>

    @GET("/api/index/dashboards")
    fun indexDashboards(): Observable<DataResp<List<DashboardEntity>>>

    /** How many messages are unread. */
    @GET("/api/message/remind")
    fun remindMessage(): Observable<DataResp<Int>>

    @GET("/api/message/messages")
    fun messages(@Query("offset") offset: Int, @Query("limit") limit: Int): Observable<DataResp<List<MessageEntity>>>

    /** Marks the messages read: those of ids (comma-separated), or all when ids is null. */
    @PUT("/api/message/read")
    fun readMessages(@Query("id") ids: String?): Observable<DataResp<Any>>

    /** Deletes the messages of ids (comma-separated), or all when ids is null. */
    @DELETE("/api/message/messages")
    fun deleteMessages(@Query("id") ids: String?): Observable<DataResp<Any>>

    /** Sets a staff member's avatar (headPortrait) to the image at url. */
    @PUT("/api/user-center/staff/{staffId}")
    fun updateAvatar(@Path("staffId") staffId: Long, @Query("headPortrait") url: String?): Observable<DataResp<Any>>

    /** Ends the session the cookies carry. */
    @POST("/api/user-center/logout")
    fun logout(): Observable<DataResp<Any>>
}

fun apiService(): IndexApiService = networkRetrofit().create(IndexApiService::class.java)

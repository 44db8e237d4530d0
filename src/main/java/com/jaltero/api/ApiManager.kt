/*
 * Builds the ApiService proxy from networkRetrofit() anew on each call.
 */
package com.jaltero.api

import android.content.Context
import com.jaltero.ncbase.network.networkRetrofit

object ApiManager {
    fun getApiService(context: Context): ApiService = networkRetrofit().create(ApiService::class.java)
}

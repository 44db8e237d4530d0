package com.jaltero.api

import android.content.Context
import com.jaltero.ncbase.network.networkRetrofit

/** Addresses derived from the server the app talks to. */
object ApiConstants {
    /** Where the server serves uploaded files; a file's URL is this plus its name. */
    @JvmStatic
    fun getStaticUrl(context: Context): String = networkRetrofit().baseUrl().toString().trimEnd('/') + "/files/"
}

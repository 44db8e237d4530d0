package com.jaltero.api;

import android.content.Context;

import com.jaltero.ncbase.network.NetworkRetrofitKt;

/**
 * Addresses derived from the server the app talks to.
 */
public class ApiConstants {

    /**
     * Base URL of uploaded files; a file's URL is this followed by its stored name (key).
     */
    public static String getStaticUrl(Context context) {
        NetworkRetrofitKt.networkRetrofit();
        return NetworkRetrofitKt.getMEndpoint() + "files/";
    }
}

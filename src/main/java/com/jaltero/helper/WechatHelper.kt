package com.jaltero.helper

import android.content.Context
import com.jaltero.newcorepro.R
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The app's link to WeChat through the OpenSDK. The API is registered under the app id
 * R.string.wx_app_id, and WeChat's own signature is checked, so a look-alike app is treated as not
 * installed.
 */
object WechatHelper {
    private var api: IWXAPI? = null
    private var apiContext: Context? = null

    /** One API object per application, registered with WeChat when first made. */
    @JvmStatic
    fun getWXApi(context: Context): IWXAPI {
        val appContext = context.applicationContext
        val current = api
        if (current != null && apiContext === appContext) {
            return current
        }
        val appId = appContext.getString(R.string.wx_app_id)
        val created = WXAPIFactory.createWXAPI(appContext, appId, true)
        created.registerApp(appId)
        api = created
        apiContext = appContext
        return created
    }

    /** Hands the request to WeChat; false when WeChat is missing or refuses the request. */
    @JvmStatic
    fun sendReq(context: Context, req: BaseReq): Boolean {
        return getWXApi(context).sendReq(req)
    }

    /** A thumbnail's bytes for a WeChat message (see WXUtil). */
    @JvmStatic
    fun bmpToByteArray(bmp: android.graphics.Bitmap, needRecycle: Boolean): ByteArray = WXUtil.bmpToByteArray(bmp, needRecycle)
}

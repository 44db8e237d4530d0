package com.jaltero

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.avos.avoscloud.AVOSCloud
import com.jaltero.ncbase.network.initRetrofit
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R

/**
 * Sets up what the start needs: the API endpoint (the one last chosen, else the configured
 * server), the push installation, the router and the stored tenant settings.
 */
class NewcoreApp : Application() {
    override fun onCreate() {
        super.onCreate()
        val stored = getSharedPreferences("retrofit", Context.MODE_PRIVATE).getString("endpoint", null)
        initRetrofit(this, if (stored.isNullOrEmpty()) getString(R.string.server_endpoint) else stored)
        AVOSCloud.initialize(this)
        ARouter.init(this)
        AppRoutes.register()
        SystemConfigHelper.init(this)
    }
}

package com.minovia.ncversion.lib

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.widget.Toast
import com.jaltero.api.DataResp
import com.jaltero.ncbase.network.networkRetrofit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Query

class AppVersion(var versionCode: Int = 0, var versionName: String? = null, var url: String? = null, var description: String? = null)

interface VersionService {
    @GET("/api/app/version")
    fun latest(@Query("platform") platform: String): Observable<DataResp<AppVersion>>
}

/**
 * Asks the server for the newest release and offers it when it is newer than the installed one.
 */
object NCVersion {
    /** Quiet check: says something only when there is a newer release. */
    fun defaultUpdate(context: Context) = check(context, false) {}

    /** Check asked for by the user: also says when the app is up to date or the check failed. */
    fun checkUpdate(context: Context, onChecked: () -> Unit) = check(context, true, onChecked)

    private fun check(context: Context, verbose: Boolean, onChecked: () -> Unit) {
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        networkRetrofit().create(VersionService::class.java).latest("android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resp ->
                    onChecked()
                    val latest = resp.data
                    if (latest != null && latest.versionCode > installed) {
                        AlertDialog.Builder(context)
                                .setTitle("发现新版本 v${latest.versionName}")
                                .setMessage(latest.description)
                                .setPositiveButton("升级") { _, _ ->
                                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(latest.url)))
                                }
                                .setNegativeButton("取消", null)
                                .show()
                    } else if (verbose) {
                        Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show()
                    }
                }, {
                    onChecked()
                    if (verbose) Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show()
                })
    }
}

/*
 * Signs a user in by name and password or by QR code and keeps the result in the "user"
 * preferences. Both logins go through signIn. It stores the server's account and a UserModel made
 * from it, then loads the tenant settings into SystemConfigHelper before the caller's callback
 * runs. current, updateAvatar and save share the JSON under "current", and lastLoginName reads the
 * name that login writes.
 */
package com.jaltero.ncbase.auth

import android.content.Context
import android.net.Uri
import com.avos.avoscloud.AVInstallation
import com.google.gson.Gson
import com.jaltero.bean.AuthUser
import com.jaltero.helper.AuthUserHelper
import com.jaltero.ncbase.service.NCPublicApis
import com.jaltero.ncbase.network.NCResult
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import io.reactivex.Observable

/**
 * The logged-in user: login by name and password or by QR code, and the user kept in the
 * preferences "user" (current user, last login name).
 */
object User {
    /**
     * One preferences file holds both the current user's JSON and the last login name.
     */
    private const val PREFS = "user"

    fun login(context: Context, name: String, password: String, callback: (Boolean, String) -> Unit) {
        // The name is stored before the request, so it is remembered even when the login fails.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("lastLoginName", name).apply()
        signIn(context, NCPublicApis.login(name, password), callback)
    }

    fun qrLogin(context: Context, code: String, callback: (Boolean, String) -> Unit) {
        signIn(context, NCPublicApis.qrLogin(code), callback)
    }

    /**
     * Stores the account the server answers with, then the tenant's settings, then reports.
     */
    private fun signIn(context: Context, call: Observable<NCResult<AuthUser>>, callback: (Boolean, String) -> Unit) {
        // Only the application context is used inside the stream, so the calling screen is not
        // held while the requests run.
        val appContext = context.applicationContext
        call.flatMap { result ->
            val user = result.data
            // A refused login, or one without an account, stops here and nothing is stored.
            if (!result.success || user == null) {
                Observable.just(NCResult(false, msg = result.msg))
            } else {
                AuthUserHelper.saveAuthUser(appContext, user)
                save(appContext, UserModel(user.staffId, user.staffName, user.companyName, user.paid, user.headPortrait))
                NCPublicApis.systemConfig().map {
                    if (it.success && it.data != null) SystemConfigHelper.update(appContext, it.data)
                    // From here on, the success flag and message come from the settings call. A
                    // login whose settings call fails reports false even though the account is
                    // already stored.
                    NCResult(it.success, user, it.msg)
                }
            }
        }.subscribe({ callback(it.success, it.msg) }, { callback(false, it.message ?: "") })
    }

    /** Takes the device off the push channels of the account that used it last. */
    fun unregisterChannels(context: Context) {
        val installation = AVInstallation.getCurrentInstallation()
        installation.remove("channels")
        installation.saveInBackground(null)
    }

    fun current(context: Context): UserModel? {
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("current", null)
        return json?.let { Gson().fromJson(it, UserModel::class.java) }
    }

    fun updateAvatar(context: Context, avatar: Uri?) {
        // Without a current user this does nothing; a null avatar clears the stored one.
        current(context)?.let {
            it.avatar = avatar?.toString()
            save(context, it)
        }
    }

    fun lastLoginName(context: Context): String =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("lastLoginName", "") ?: ""

    private fun save(context: Context, user: UserModel) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("current", Gson().toJson(user)).apply()
    }
}

package com.jaltero.helper

import android.content.Context
import com.google.gson.Gson
import com.jaltero.bean.AuthUser

/**
 * Keeps the logged-in account in the preferences "auth_user"; before any login it is empty.
 */
object AuthUserHelper {
    @JvmStatic
    fun getAuthUser(context: Context): AuthUser {
        val json = context.getSharedPreferences("auth_user", Context.MODE_PRIVATE).getString("user", null)
        return json?.let { Gson().fromJson(it, AuthUser::class.java) } ?: AuthUser()
    }

    @JvmStatic
    fun saveAuthUser(context: Context, user: AuthUser) {
        context.getSharedPreferences("auth_user", Context.MODE_PRIVATE).edit().putString("user", Gson().toJson(user)).apply()
    }
}

package com.jaltero.ncbase.utils

import android.content.Context
import org.json.JSONArray

private const val PREFS_SEARCH_HISTORY = "nc_search_history"
private const val MAX_SEARCH_HISTORY = 10

/** The searches saved under key, newest first. */
fun Context.getSearchHistory(key: String): List<String> {
    val json = getSharedPreferences(PREFS_SEARCH_HISTORY, Context.MODE_PRIVATE).getString(key, null) ?: return emptyList()
    val array = JSONArray(json)
    return (0 until array.length()).map { array.getString(it) }
}

/** Saves a search under key as the newest (once; blank ones are not kept; the oldest beyond ten drop off). */
fun Context.addSearchHistory(key: String, search: String) {
    if (search.isBlank()) return
    val list = (listOf(search) + getSearchHistory(key).filter { it != search }).take(MAX_SEARCH_HISTORY)
    getSharedPreferences(PREFS_SEARCH_HISTORY, Context.MODE_PRIVATE).edit().putString(key, JSONArray(list).toString()).apply()
}

/** Forgets the searches saved under key. */
fun Context.clearSearchHistory(key: String) {
    getSharedPreferences(PREFS_SEARCH_HISTORY, Context.MODE_PRIVATE).edit().remove(key).apply()
}

/** The same three, in the form that takes the context first. */
@JvmName("getSearchHistoryOf")
fun getSearchHistory(context: Context, key: String): List<String> = context.getSearchHistory(key)

@JvmName("addSearchHistoryOf")
fun addSearchHistory(context: Context, key: String, search: String) = context.addSearchHistory(key, search)

@JvmName("clearSearchHistoryOf")
fun clearSearchHistory(context: Context, key: String) = context.clearSearchHistory(key)

package com.jaltero.widgets

/**
 * A list that can be pulled to refresh and loads further pages. The owner starts a load in the
 * callbacks and reports its outcome through one of the endRefreshing methods.
 */
interface Refresh {
    /** Called on a pull; the owner reloads from the first page. */
    fun setOnRefresh(refresh: () -> Unit): Refresh

    /** Called when the end of the list is reached, with the page to load next. */
    fun setOnLoadData(load: (page: Int) -> Unit): Refresh

    fun beginRefreshing()

    fun endRefreshingWithSuccess()

    fun endRefreshingWithFailed(msg: String?)

    fun endRefreshingWithNoMoreData()

    fun setRefreshEnable(enable: Boolean)
}

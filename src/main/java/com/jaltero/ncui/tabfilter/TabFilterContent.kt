package com.jaltero.ncui.tabfilter

import android.view.View

/**
 * The panel a filter tab opens.
 */
interface TabFilterContent {
    /** True when the panel takes the whole height below the tabs instead of wrapping its content. */
    val isFullScreen: Boolean

    /** True when the panel holds a choice, so its tab is shown highlighted. */
    val isTabSelected: Boolean

    /** Set by the tab view; the panel calls it to be closed once the user has finished. */
    var onFilterFinished: (() -> Unit)?

    fun getContentView(): View
}

package com.jaltero.ncui.tabfilter2.filterview

import android.content.Context
import android.view.View

/**
 * One tab of a filter view: title is the tab's label and mView the panel the tab opens, which the
 * subclass inflates in its init. The filter view calls onShow when the panel opens and onDismiss
 * when it closes, and highlights the tab while isSelected() is true.
 */
abstract class ChildFilter(protected val mContext: Context, val title: CharSequence) {

    lateinit var mView: View

    /** Set by the filter view showing this filter: closes the panel. */
    var onDismissRequest: (() -> Unit)? = null

    open fun onShow() {
    }

    open fun onDismiss() {
    }

    abstract fun isSelected(): Boolean

    /** Asks the filter view to close the panel; it then calls onDismiss. */
    fun dismiss() {
        onDismissRequest?.invoke()
    }
}

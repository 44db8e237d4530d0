package com.jaltero.widgets.categoryview

import android.view.View

/**
 * One entry of a FilterView. The entry is shown through getView, and its selected state is that
 * view's selected state.
 */
interface FilterItem {
    fun getView(): View

    fun setOnClickListener(l: View.OnClickListener?)
}

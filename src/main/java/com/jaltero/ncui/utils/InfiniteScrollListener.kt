package com.jaltero.ncui.utils

import android.support.v7.widget.LinearLayoutManager

/** Calls onLoadMore once the list is scrolled down to its last row (see the widgets one). */
abstract class InfiniteScrollListener(layoutManager: LinearLayoutManager) :
        com.jaltero.widgets.InfiniteScrollListener(layoutManager)

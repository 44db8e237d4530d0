package com.jaltero.widgets.popupmenu

import android.view.View

/**
 * One row of a PopupMenu. The row is its own view; selection marks the current choice.
 */
interface PopupMenuItem {
    var itemSelected: Boolean
    val view: View
    var text: String
    var iconRes: Int
}

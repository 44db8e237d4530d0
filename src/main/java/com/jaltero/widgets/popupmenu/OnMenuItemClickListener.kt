package com.jaltero.widgets.popupmenu

/**
 * Told which row of a PopupMenu or PopupListMenu was clicked, by its index in the menu.
 */
interface OnMenuItemClickListener {
    fun onMenuItemClick(index: Int)
}

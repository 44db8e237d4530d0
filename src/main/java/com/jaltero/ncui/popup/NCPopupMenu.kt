package com.jaltero.ncui.popup

import android.content.Context
import android.widget.PopupMenu
import android.view.MenuItem
import android.view.View

/** A popup menu under an anchor view (gravity e.g. Gravity.END), from a menu resource. */
class NCPopupMenu(context: Context, anchor: View, gravity: Int) {
    private val popupMenu = PopupMenu(context, anchor, gravity)

    fun inflateMenu(menuRes: Int) = popupMenu.inflate(menuRes)

    /** The listener gets the item tapped; the menu closes. */
    fun setOnMenuItemClickListener(listener: (MenuItem) -> Unit) {
        popupMenu.setOnMenuItemClickListener {
            listener(it)
            true
        }
    }

    fun show() = popupMenu.show()

    /** The menu's item of that id (null if none). */
    fun findItemById(id: Int): MenuItem? = popupMenu.menu.findItem(id)

    /** Called when the menu closes (an item tapped, or a tap outside). */
    fun setOnDismissListener(listener: () -> Unit) = popupMenu.setOnDismissListener { listener() }
}

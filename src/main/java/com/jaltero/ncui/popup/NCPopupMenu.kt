package com.jaltero.ncui.popup

import android.content.Context
import android.widget.PopupMenu
import android.view.MenuItem
import android.view.View

/** A menu that pops up at an anchor view (gravity as in PopupMenu), items from a menu resource. */
class NCPopupMenu(context: Context, anchor: View, gravity: Int) {
    private val popup = PopupMenu(context, anchor, gravity)

    fun inflateMenu(menuRes: Int) = popup.inflate(menuRes)

    fun setOnMenuItemClickListener(listener: (MenuItem) -> Unit) {
        popup.setOnMenuItemClickListener { listener(it); true }
    }

    fun show() = popup.show()
}

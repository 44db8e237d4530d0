/*
 * Builds one popup menu row by inflating a layout into this FrameLayout, and exposes the row's
 * text, icon and selected state through the PopupMenuItem interface. Every accessor finds its
 * child view by id in the inflated layout, so each one works only after the init block has run.
 * The nested Builder collects an icon and a text and then creates the row. The selected state is
 * the view's own isSelected flag, which drives any state-based colours in the layout.
 */
package com.jaltero.widgets.popupmenu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jaltero.newcorepro.R

class CommonPopupMenuItem(context: Context, iconRes: Int, text: String) : FrameLayout(context), PopupMenuItem {


    override var itemSelected: Boolean
        get() = isSelected
        set(value) {
            isSelected = value
        }

    override val view: View
        get() = this

    override var text: String
        get() = (findViewById<View>(R.id.item_text) as TextView).text.toString()
        set(value) {
            (findViewById<View>(R.id.item_text) as TextView).text = value
        }

    fun setBackground(x: Int) {
        (findViewById<View>(R.id.rl_root) as RelativeLayout).setBackgroundColor(x)
    }

    // The setter stores the value and updates the icon view.
    override var iconRes: Int = iconRes
        set(value) {
            field = value
            (findViewById<View>(R.id.item_icon) as ImageView).setImageResource(value)
        }

    fun setTextColor(textcolor: Int) {
        (findViewById<View>(R.id.item_text) as TextView).setTextColor(textcolor)
    }

    fun setItemBackGround(color: Int) {
        (findViewById<View>(R.id.rl_root) as RelativeLayout).setBackgroundColor(color)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.popup_menu_item, this)
        // A zero or negative id hides the icon instead of loading it, so the Builder's default of
        // 0 gives a text-only row.
        if (iconRes > 0) {
            (findViewById<View>(R.id.item_icon) as ImageView).setImageResource(iconRes)
        } else {
            (findViewById<View>(R.id.item_icon) as ImageView).visibility = GONE
        }
        (findViewById<View>(R.id.item_text) as TextView).text = text
    }

    class Builder(private val mContext: Context) {
        private var iconRes = 0
        private var text: String? = null

        fun setIconRes(iconRes: Int): Builder {
            this.iconRes = iconRes
            return this
        }

        fun setText(text: String): Builder {
            this.text = text
            return this
        }

        fun build(): PopupMenuItem {
            // The text must be set first, because without setText the non-null assertion throws a
            // NullPointerException.
            return CommonPopupMenuItem(mContext, iconRes, text!!)
        }

    }
}

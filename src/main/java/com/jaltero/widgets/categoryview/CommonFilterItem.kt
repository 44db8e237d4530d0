/*
 * Builds one filter row from a single inflated layout, showing text and, depending on the
 * constructor, a plain or tinted icon. A check mark shows only while the row is selected.
 */
package com.jaltero.widgets.categoryview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.jaltero.newcorepro.R
import com.jaltero.util.AppUtil

class CommonFilterItem : FrameLayout, FilterItem {
    override fun getView(): View = this

    /**
     * Ties the check mark to the selected state, so FilterView's single-select loop shows it on
     * exactly the clicked row.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            findViewById<ImageView>(R.id.item_done).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.item_done).visibility = View.GONE
        }
    }

    /**
     * Text-only rows leave item_icon as the layout defines it; the other two constructors make it
     * visible.
     */
    constructor(context: Context, text: String) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.filter_icon_item_view, this)
        findViewById<TextView>(R.id.item_text).text = text
    }

    constructor(context: Context, iconRes: Int, text: String) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.filter_icon_item_view, this)
        findViewById<ImageView>(R.id.item_icon).setImageResource(iconRes)
        findViewById<ImageView>(R.id.item_icon).visibility = View.VISIBLE
        findViewById<TextView>(R.id.item_text).text = text
    }

    constructor(context: Context, iconRes: Int, resColor: Int, text: String) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.filter_icon_item_view, this)
        // The tint colour is applied through AppUtil instead of the plain setImageResource used in
        // the constructor above.
        AppUtil.setImageViewTint(context, findViewById<ImageView>(R.id.item_icon), iconRes, resColor)
        findViewById<ImageView>(R.id.item_icon).visibility = View.VISIBLE
        findViewById<TextView>(R.id.item_text).text = text
    }
}

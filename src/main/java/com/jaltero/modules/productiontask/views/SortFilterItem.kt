/*
 * Filter option that inflates a one-text layout into this frame and serves as a FilterItem whose
 * getView is the frame itself, so selection state is set on it directly.
 */
package com.jaltero.modules.productiontask.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.jaltero.newcorepro.R
import com.jaltero.widgets.categoryview.FilterItem

class SortFilterItem(context: Context, text: String) : FrameLayout(context), FilterItem {

    init {
        LayoutInflater.from(context).inflate(R.layout.middle_filter_item_view, this);
        findViewById<TextView>(R.id.item_text).text = text
    }

    override fun getView(): View {
        return this
    }

}

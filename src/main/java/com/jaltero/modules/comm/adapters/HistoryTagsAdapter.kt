/*
 * Holds history tag strings and exposes a flow-layout TagAdapter that draws each tag as a padded,
 * styled TextView. addTag appends a tag and asks the adapter to redraw, and getTag reads a tag by
 * position, so an out-of-range position throws.
 */
package com.jaltero.modules.comm.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.jaltero.ncui.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class HistoryTagsAdapter(val context: Context) {
    private val mHistoryTagsList = ArrayList<String>()

    /**
     * The adapter wraps this same list instance, so tags added later show up once
     * notifyDataChanged runs.
     */
    val adapter: TagAdapter<String> = object : TagAdapter<String>(mHistoryTagsList) {
            override fun getView(parent: FlowLayout?, position: Int, s: String?): View {
                // Each call builds a new view, and styling comes from resources in two different R
                // classes.
                val tv = TextView(context)
                tv.textSize = 14f
                tv.setTextColor(ContextCompat.getColor(context, R.color.primary_text))
                tv.setBackgroundResource(com.jaltero.newcorepro.R.drawable.tag_bg_selector)
                val horizontalPadding = context.resources.getDimension(com.jaltero.newcorepro.R.dimen.margin_16).toInt()
                val verticalPadding = context.resources.getDimension(com.jaltero.newcorepro.R.dimen.margin_6).toInt()
                tv.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                tv.text = s
                return tv
            }
        }

    fun addTag(tag: String) {
        mHistoryTagsList.add(tag)
        adapter.notifyDataChanged()
    }

    fun getTag(position: Int): String {
        return mHistoryTagsList[position]
    }
}

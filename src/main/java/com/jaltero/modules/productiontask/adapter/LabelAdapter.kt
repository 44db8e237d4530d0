/*
 * Builds the chip for each tag in the flow layout as a TextView created in code. It is styled by
 * whether the tag has the special id -1, and uses fixed 12sp centred text with padding from
 * dimension resources.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.jaltero.bean.Tag
import com.jaltero.newcorepro.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class LabelAdapter(val context: Context, datas: List<Tag>) : TagAdapter<Tag>(datas) {

    var state = 0

    override fun getView(parent: FlowLayout?, position: Int, tag: Tag): View {
        val textView = TextView(context)
        // Only a tag whose id is exactly -1 gets the red background and white text; a null id
        // falls through to the grey label style.
        if (tag.id != null && tag.id == -1L) {
            textView.setBackgroundResource(R.drawable.red_corner_rect);
            textView.setTextColor(Color.WHITE)
        } else {
            textView.setBackgroundResource(R.drawable.label_bg);
            textView.setTextColor(Color.parseColor("#FF999999"))
        }
        textView.textSize = 12f
        textView.gravity = Gravity.CENTER
        textView.text = tag.name
        val verticalPadding = context.resources.getDimension(R.dimen.padding_tag_horizontal)
        val horizontalPadding = context.resources.getDimension(R.dimen.margin_2)

        // Left and right padding come from padding_tag_horizontal, and top and bottom padding from
        // margin_2.
        textView.setPadding(verticalPadding.toInt(), horizontalPadding.toInt(), verticalPadding.toInt(), horizontalPadding.toInt())
        return textView
    }
}

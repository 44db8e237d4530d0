package com.jaltero.ncui.attrbubbleview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/** A bubble under a view listing a material's attributes, one "name: value" a line. */
class AttrBubbleView(private val context: Context) {

    fun show(anchor: View, attrs: Map<String, String>?) {
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        val text = TextView(context).apply {
            text = attrs?.entries?.joinToString("\n") { "${it.key}: ${it.value}" } ?: ""
            setTextColor(Color.WHITE)
            setPadding(padding, padding, padding, padding)
        }
        PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#CC333333")))
            isOutsideTouchable = true
            showAsDropDown(anchor)
        }
    }
}

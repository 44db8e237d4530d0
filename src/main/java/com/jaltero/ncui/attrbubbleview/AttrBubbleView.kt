package com.jaltero.ncui.attrbubbleview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/** A bubble under an anchor listing a product's attributes, a "name: value" line each; a tap outside closes it. */
class AttrBubbleView(val context: Context) {
    internal var bubbleColor = Color.WHITE
    internal var textColor = Color.parseColor("#333333")

    /** The window shown last (null before show). */
    var popupWindow: PopupWindow? = null
        private set

    fun show(anchor: View, attributes: Map<String, String>?) {
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        val text = TextView(context).apply {
            text = attributes.orEmpty().entries.joinToString("\n") { "${it.key}: ${it.value}" }
            setTextColor(textColor)
            setPadding(padding, padding, padding, padding)
        }
        popupWindow = PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setBackgroundDrawable(ColorDrawable(bubbleColor))
            isOutsideTouchable = true
            showAsDropDown(anchor)
        }
    }
}

/** The bubble in white text on a dark background. */
fun AttrBubbleView.darkBackground(context: Context): AttrBubbleView {
    bubbleColor = Color.parseColor("#CC000000")
    textColor = Color.WHITE
    return this
}

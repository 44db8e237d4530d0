package com.jaltero.util

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.jaltero.ncui.extensions.setAttrsText
import com.jaltero.ncui.utils.darkenScreen
import com.jaltero.newcorepro.R

/**
 * Shows attrs in a focusable white popup below anchor. The screen is dimmed while the popup is
 * open and restored when it is dismissed.
 */
fun showAttrsWindow(activity: Activity, anchor: View, attrs: Map<String, String>) {
    darkenScreen(activity, true)
    val metrics = activity.resources.displayMetrics
    val width = metrics.widthPixels

    val view = LayoutInflater.from(activity).inflate(R.layout.layout_product_attrs_detail2, null, false)
    // The popup is 100 px narrower than the display and is placed 50 px to the right of anchor's
    // left edge.
    val window = PopupWindow(view, width - 100, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
    window.elevation = 8F
    window.isOutsideTouchable = true
    window.isTouchable = true
    window.showAsDropDown(anchor, 50, 0)
    // The root of the inflated layout must be a TextView, or the cast after this listener throws.
    window.setOnDismissListener {
        darkenScreen(activity, false)
    }
    (view as TextView).setAttrsText(attrs, false)
}

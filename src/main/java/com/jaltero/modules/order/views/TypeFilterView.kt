/*
 * Shows a full-width drop-down popup that lets the user pick one of three order types and reports
 * the choice as index 0, 1 or 2. The popup's content is a SortView inflated from a layout. The
 * init block wires click streams on its three rows: each marks its own row selected, shows only
 * its own check icon, calls onTypeFilterListener and closes the popup. A tap on the holder view
 * closes the popup without making a choice. Callers attach a listener, then call show with an
 * anchor; from API 24 the popup's height is refitted to the space below the anchor on each show.
 */
package com.jaltero.modules.order.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.support.v4.widget.PopupWindowCompat
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.newcorepro.R
import java.util.concurrent.TimeUnit

class TypeFilterView(val context: Context) {

    /**
     * Declared before popupWindow on purpose: popupWindow's apply block reads sortView during
     * construction, so the lazy value is forced at once and its delegate must already exist.
     */
    private val sortView by lazy { SortView(context) }

    /**
     * Every showAsDropDown overload is overridden so the height is recomputed from the anchor on
     * every show before the window is placed.
     */
    private val popupWindow = object : PopupWindow(context) {
        override fun showAsDropDown(anchor: View?) {
            setLocation(anchor)
            super.showAsDropDown(anchor)
        }

        override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
            setLocation(anchor)
            super.showAsDropDown(anchor, xoff, yoff)
        }

        override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
            setLocation(anchor)
            super.showAsDropDown(anchor, xoff, yoff, gravity)
        }

        // From API 24 on, stretch the popup from the anchor's bottom edge down to the screen bottom
        private fun setLocation(anchor: View?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if ((anchor?.resources?.displayMetrics?.heightPixels ?: 0) > 0) {
                    val loc = Rect()
                    anchor?.getGlobalVisibleRect(loc)
                    // Example: a display 1920 pixels tall and an anchor whose visible bottom is at
                    // 400 give a height of 1520. Below API 24 the height stays at whatever was
                    // last assigned, which is WRAP_CONTENT at first.
                    height = anchor?.resources?.displayMetrics?.heightPixels!! - loc.bottom
                }
            }
        }
    }.apply {
        setContentView(sortView)
        // A background drawable is set so that, together with isOutsideTouchable, a touch outside
        // the window dismisses it.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
    }

    /**
     * Receives 0 for the all row, 1 for the normal row and 2 for the outsource row. It runs before
     * dismiss, so any dismiss listener fires after it.
     */
    var onTypeFilterListener: ((Int) -> Unit)? = null

    init {
        RxView.clicks(sortView.findViewById<RelativeLayout>(R.id.purchaseOrderAll))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    sortView.findViewById<RelativeLayout>(R.id.purchaseOrderAll).isSelected = true
                    sortView.findViewById<RelativeLayout>(R.id.PurchaseOrderNormal).isSelected = false
                    sortView.findViewById<RelativeLayout>(R.id.purchaseOrderOutsource).isSelected = false

                    sortView.findViewById<ImageView>(R.id.ivPurchaseOrderAll).visibility = View.VISIBLE
                    sortView.findViewById<ImageView>(R.id.ivPurchaseOrderNormal).visibility = View.GONE
                    sortView.findViewById<ImageView>(R.id.ivPurchaseOrderOutsource).visibility = View.GONE

                    onTypeFilterListener?.invoke(0)
                    popupWindow.dismiss()
                }

        RxView.clicks(sortView.findViewById<RelativeLayout>(R.id.PurchaseOrderNormal))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    sortView.findViewById<RelativeLayout>(R.id.purchaseOrderAll).isSelected = false
                    sortView.findViewById<RelativeLayout>(R.id.PurchaseOrderNormal).isSelected = true
                    sortView.findViewById<RelativeLayout>(R.id.purchaseOrderOutsource).isSelected = false

                    sortView.findViewById<ImageView>(R.id.ivPurchaseOrderAll).visibility = View.GONE
                    sortView.findViewById<ImageView>(R.id.ivPurchaseOrderNormal).visibility = View.VISIBLE
                    sortView.findViewById<ImageView>(R.id.ivPurchaseOrderOutsource).visibility = View.GONE

                    onTypeFilterListener?.invoke(1)
                    popupWindow.dismiss()
                }

        RxView.clicks(sortView.findViewById<RelativeLayout>(R.id.purchaseOrderOutsource))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    sortView.findViewById<RelativeLayout>(R.id.purchaseOrderAll).isSelected = false
                    sortView.findViewById<RelativeLayout>(R.id.PurchaseOrderNormal).isSelected = false
                    sortView.findViewById<RelativeLayout>(R.id.purchaseOrderOutsource).isSelected = true

                    sortView.findViewById<ImageView>(R.id.ivPurchaseOrderAll).visibility = View.GONE
                    sortView.findViewById<ImageView>(R.id.ivPurchaseOrderNormal).visibility = View.GONE
                    sortView.findViewById<ImageView>(R.id.ivPurchaseOrderOutsource).visibility = View.VISIBLE

                    onTypeFilterListener?.invoke(2)
                    popupWindow.dismiss()
                }

        // Only dismisses the popup; the selection state is left as it was and the type listener is
        // not called.
        RxView.clicks(sortView.findViewById<View>(R.id.holder))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    popupWindow.dismiss()
                }
    }

    fun show(anchor: View) {
        popupWindow.showAsDropDown(anchor)
    }

    /**
     * Goes through PopupWindowCompat so gravity is honoured on platforms without the four-argument
     * overload. Where that overload exists, the call lands on the override and the height is
     * recomputed.
     */
    fun show(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, xoff, yoff, gravity)
    }

    /**
     * Inner class, so it can only be built from a TypeFilterView instance. It starts with the all
     * row selected and its icon shown, which matches index 0 before any tap.
     */
    @SuppressLint("ViewConstructor")
    inner class SortView(context: Context) : FrameLayout(context) {

        init {
            val view = LayoutInflater.from(context).inflate(R.layout.type_filter_view, this)
            view.findViewById<RelativeLayout>(R.id.purchaseOrderAll).isSelected = true
            view.findViewById<ImageView>(R.id.ivPurchaseOrderAll).visibility = View.VISIBLE
        }
    }

    /**
     * Replaces any earlier dismiss listener. It fires for row taps, holder taps and outside
     * touches alike.
     */
    fun setOnDismissListener(l: PopupWindow.OnDismissListener) {
        popupWindow.setOnDismissListener(l)
    }
}

/*
 * Shows a full-width drop-down popup with three sort options and reports the chosen one as an
 * index through onSortListener. The init block builds the popup around a SortView and wires
 * throttled click streams on the three option rows and on a holder view. Each option click marks
 * only its own row selected, then calls the listener, then dismisses the popup. Callers set
 * onSortListener and optionally a dismiss listener, then call a show overload.
 */
package com.jaltero.modules.order.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.widget.PopupWindowCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.newcorepro.R

import java.util.concurrent.TimeUnit

class DateSortView(val context: Context) {

    private val popupWindow = PopupWindow(context)
    /**
     * Receives 0 for create_time_sort_down, 1 for create_time_sort_up and 2 for
     * deal_time_sort_down; when null, clicks still update the selection and dismiss.
     */
    var onSortListener: ((Int) -> Unit)? = null

    /**
     * Must stay declared above the init block: property delegates are created in declaration
     * order, and init reads this one on its first line.
     */
    private val sortView by lazy {
        SortView(context)
    }

    init {
        popupWindow.contentView = sortView

        // A background drawable is what lets outside touches dismiss the popup through
        // isOutsideTouchable; transparent keeps the layout's own look.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true

        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT

        // throttleFirst passes the first click and drops others for one second, so clicks at 0 ms
        // and 400 ms give one callback and one dismiss.
        RxView.clicks(sortView.findViewById<LinearLayout>(R.id.create_time_sort_down))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    sortView.findViewById<LinearLayout>(R.id.create_time_sort_down).isSelected = true;
                    sortView.findViewById<LinearLayout>(R.id.create_time_sort_up).isSelected = false;
                    sortView.findViewById<LinearLayout>(R.id.deal_time_sort_down).isSelected = false;
                    onSortListener?.invoke(0)
                    popupWindow.dismiss()
                }

        RxView.clicks(sortView.findViewById<LinearLayout>(R.id.create_time_sort_up))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    sortView.findViewById<LinearLayout>(R.id.create_time_sort_down).isSelected = false;
                    sortView.findViewById<LinearLayout>(R.id.create_time_sort_up).isSelected = true;
                    sortView.findViewById<LinearLayout>(R.id.deal_time_sort_down).isSelected = false;
                    onSortListener?.invoke(1)
                    popupWindow.dismiss()
                }

        RxView.clicks(sortView.findViewById<LinearLayout>(R.id.deal_time_sort_down))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    sortView.findViewById<LinearLayout>(R.id.create_time_sort_down).isSelected = false;
                    sortView.findViewById<LinearLayout>(R.id.create_time_sort_up).isSelected = false;
                    sortView.findViewById<LinearLayout>(R.id.deal_time_sort_down).isSelected = true;
                    onSortListener?.invoke(2)
                    popupWindow.dismiss()
                }

        // Tapping the holder only closes the popup, keeping the current selection and firing no
        // sort callback.
        RxView.clicks(sortView.findViewById<View>(R.id.holder))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    popupWindow.dismiss()
                }
    }

    fun show(anchor: View) {
        popupWindow.showAsDropDown(anchor)
    }

    fun show(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, xoff, yoff, gravity)
    }


    fun setOnDismissListener(l: PopupWindow.OnDismissListener) {
        popupWindow.setOnDismissListener(l)
    }

    inner class SortView(context: Context) : FrameLayout(context) {
        init {
            LayoutInflater.from(context).inflate(R.layout.date_sort_view, this)
            // Row 0 starts selected to match the first option, but onSortListener is not called
            // for this initial state.
            findViewById<LinearLayout>(R.id.create_time_sort_down).isSelected = true;
        }
    }
}

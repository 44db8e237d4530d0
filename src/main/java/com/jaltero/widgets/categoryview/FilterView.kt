/*
 * Shows a list of FilterItem rows in a full-screen PopupWindow and keeps at most one of them
 * selected. Callers chain addItem, optionally set a default selection and a listener, then call
 * show with an anchor. A click on a row clears every other row in the container and passes the
 * clicked row's child position to the listener. Tapping the popup's root view closes it.
 */
package com.jaltero.widgets.categoryview

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.jaltero.newcorepro.R

class FilterView(mContext: Context) {
    private val mParentView: LinearLayout
    private val mPopupWindow: PopupWindow
    private val mItemList: MutableList<FilterItem> = mutableListOf()
    private var mListener: OnItemSelectListener? = null

    init {
        val parentView = LayoutInflater.from(mContext).inflate(R.layout.view_filter, null)
        mParentView = parentView.findViewById(com.minovia.materials.R.id.container) as LinearLayout
        mPopupWindow = PopupWindow(parentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // A transparent background drawable, together with isOutsideTouchable, lets touches
        // outside the content close the popup.
        mPopupWindow.setBackgroundDrawable(ColorDrawable(0))
        mPopupWindow.isOutsideTouchable = true
        parentView.setOnClickListener { mPopupWindow.dismiss() }
    }


    fun addItem(item: FilterItem): FilterView {
        item.setOnClickListener {
            // The reported index i is the child position in mParentView, which matches the order
            // of addItem calls when only addItem adds children.
            for (i in 0 until mParentView.childCount) {
                val iv = mParentView.getChildAt(i)
                if (iv == item.getView()) {
                    iv.isSelected = true
                    mListener?.run { mListener?.onItemSelect(i) }
                } else {
                    iv.isSelected = false
                }
            }
        }
        mParentView.addView(item.getView())
        mItemList.add(item)
        return this
    }


    /**
     * Marks only the row's view as selected: other rows are not cleared and the listener is not
     * called. An index at or beyond the item count is ignored.
     */
    fun setDefaultSelect(index: Int) {
        if (index < mItemList.size) {
            mItemList[index].getView().isSelected = true
        }
    }

    fun setOnSelectListener(listener: OnItemSelectListener) {
        mListener = listener
    }

    fun show(anchor: View) {
        mPopupWindow.showAsDropDown(anchor)
    }

    fun dismiss() {
        mPopupWindow.dismiss()
    }

    interface OnItemSelectListener {
        fun onItemSelect(index: Int)
    }
}

/*
 * Full-screen popup holding a container of FilterItem views that acts as a single-choice list.
 * addItem attaches a click handler to each item and appends its view. A click selects that view,
 * clears all other children and reports the child's index to the listener at once, without closing
 * the popup. Items are added to mItemList and the container in the same order, so setDefaultSelect
 * indexes the same views.
 */
package com.jaltero.modules.productiontask.views

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.jaltero.newcorepro.R
import com.jaltero.widgets.categoryview.FilterItem

class SortFilterView(mContext: Context) {

    private val mItemList = ArrayList<FilterItem>()
    private val mParentView: LinearLayout
    private val mPopupWindow: PopupWindow
    private var mListener: OnItemSelectListener? = null

    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.bottom_filter_view, null)
        mParentView = view.findViewById(com.minovia.materials.R.id.container)
        mPopupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The popup content resizes when the soft keyboard opens.
        mPopupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        mPopupWindow.setBackgroundDrawable(ColorDrawable(0))
        mPopupWindow.isOutsideTouchable = true
        view.setOnClickListener { mPopupWindow.dismiss() }
    }

    fun addItem(item: FilterItem): SortFilterView {
        item.setOnClickListener(View.OnClickListener {
            // Every child is checked on each click, so the previous selection is cleared without
            // being tracked.
            val childCount = mParentView.childCount
            (0 until childCount).forEach {
                val childAt = mParentView.getChildAt(it)
                // Children are matched by reference, and the reported index is the child's
                // position in the container.
                if (childAt == item.getView()) {
                    childAt.isSelected = true
                    mListener?.onItemSelect(it)
                } else {
                    childAt.isSelected = false
                }
            }
        })
        mParentView.addView(item.getView())
        mItemList.add(item)
        return this
    }

    /**
     * Only sets the flag: other views keep their state and the listener is not notified.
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

    fun showAtLocation(anchor: View) {
        mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }

    fun dismiss() {
        mPopupWindow.dismiss()
    }

    interface OnItemSelectListener {
        fun onItemSelect(index: Int)
    }
}

/*
 * Shows caller-supplied PopupMenuItem views stacked in a LinearLayout inside a drop-down
 * PopupWindow, and keeps a single selection across them. addMenuItem adds each view to the
 * container and also records it in mMenuItems, and the order of that list gives the index passed
 * to the listener. A click only updates the selection and notifies the listener. The window stays
 * open until dismiss is called.
 */
package com.jaltero.widgets.popupmenu

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.widget.PopupWindowCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.jaltero.newcorepro.R

class PopupMenu(private val mContext: Context) {

    private val mMenuItems = ArrayList<PopupMenuItem>()
    private var mMenuItemListener : OnMenuItemClickListener? = null
    private var container:LinearLayout?
    private val mPopupWindow:PopupWindow

    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_view, null)
        container = view.findViewById(com.minovia.materials.R.id.container)
        mPopupWindow = PopupWindow(view, WRAP_CONTENT, WRAP_CONTENT)
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupWindow.isOutsideTouchable = true
    }

    fun showEnd(anchor:View){
        PopupWindowCompat.showAsDropDown(mPopupWindow, anchor, 0,
                -mContext.resources.getDimension(R.dimen.padding_divider).toInt(), Gravity.END)
    }

    fun showStart(anchor:View){
        PopupWindowCompat.showAsDropDown(mPopupWindow, anchor, 0,
                -mContext.resources.getDimension(R.dimen.padding_divider).toInt(), Gravity.START)
    }

    fun addMenuItem(menuItem:PopupMenuItem):PopupMenu {
        container!!.addView(menuItem.view)
        mMenuItems.add(menuItem)
        // Clicking an item selects it, clears every other item and reports its index; for items
        // added as 0, 1 and 2, tapping the third deselects 0 and 1 and calls onMenuItemClick(2).
        menuItem.view.setOnClickListener {
            menuItem.itemSelected = true
            for (i in 0 until mMenuItems.size){
                if(mMenuItems[i]!=menuItem){
                    mMenuItems[i].itemSelected = false
                }else{
                    if (mMenuItemListener!=null){
                        mMenuItemListener!!.onMenuItemClick(i)
                    }
                }

            }
        }
        return this
    }

    fun setOnItemClickListener(listener:OnMenuItemClickListener){
        mMenuItemListener = listener
    }

    fun currentMenuItem():PopupMenuItem?{
        // Returns the first item whose selected flag is set, or null when none is set.
        return mMenuItems.firstOrNull { it.itemSelected }
    }

    fun dismiss(){
        mPopupWindow.dismiss()
    }
}

/*
 * Shows ItemBean rows from ProcedureSelectorAdapter in a full-screen popup and reports one chosen
 * item to an OnItemSelectListener. A row click only stores the item in selectedItem through
 * onClick. The listener is called only when the confirm button is pressed, with the last pick or
 * null, and then the popup closes. Call setData before setDefaultSelect, because the default index
 * is checked against the list that setData filled.
 */
package com.jaltero.modules.productiontask.views

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.jaltero.modules.productiontask.adapter.ProcedureSelectorAdapter
import com.jaltero.modules.productiontask.entities.ItemBean
import com.jaltero.newcorepro.R

class ProcedureSelectorView(mContext: Context) : ProcedureSelectorAdapter.OnItemClickListener {

    /**
     * Copy of the list last passed to setData; setDefaultSelect indexes into it and rewrites the
     * isSelected flags of its items.
     */
    private val mItemList = ArrayList<ItemBean>()
    private val mPopupWindow: PopupWindow
    private val adapter: ProcedureSelectorAdapter
    private var mListener: OnItemSelectListener? = null
    /**
     * Stays null until a row is clicked or set as the default, and keeps the last pick across
     * shows of the same popup.
     */
    private var selectedItem: ItemBean? = null

    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.bottom_list_filter_view, null)
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mContext)
        adapter = ProcedureSelectorAdapter(mContext)
        adapter.setOnItemClickListener(this)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The popup is MATCH_PARENT in both directions, so its root view covers the screen and the
        // root's click listener closes it on a tap outside the list.
        mPopupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // ColorDrawable(0) is fully transparent, so the screen behind shows through while the
        // popup still has a background for outside touches.
        mPopupWindow.setBackgroundDrawable(ColorDrawable(0))
        mPopupWindow.isOutsideTouchable = true
        view.setOnClickListener { mPopupWindow.dismiss() }

        view.findViewById<TextView>(R.id.btCancel).setOnClickListener { mPopupWindow.dismiss() }
        view.findViewById<TextView>(R.id.btSure).setOnClickListener {
            // Sends null if no row was clicked and no default was set.
            mListener?.onItemSelect(selectedItem)
            mPopupWindow.dismiss()
        }
    }

    fun setData(item: List<ItemBean>): ProcedureSelectorView {
        mItemList.clear()
        mItemList.addAll(item)
        adapter.setData(item)
        return this
    }

    /**
     * Indices at or past the list size are ignored. For three items, index 1 sets the flags to
     * false, true, false and makes the middle item the confirm result.
     */
    fun setDefaultSelect(index: Int) {
        if (index < mItemList.size) {
            mItemList.forEachIndexed { i, item -> item.isSelected = i == index }
            selectedItem = mItemList[index]
            adapter.notifyDataSetChanged()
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

    /**
     * Adapter callback; it only records the pick, and the listener waits for the confirm button.
     */
    override fun onClick(item: ItemBean) {
        selectedItem = item
    }

    interface OnItemSelectListener {
        fun onItemSelect(item: ItemBean?)
    }

}

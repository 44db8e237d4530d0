/*
 * Shows a list of strings in a drop-down PopupWindow backed by a RecyclerView, and tracks one
 * selected string. setAdapterData supplies the rows and selects the first one. Each tap stores the
 * tapped string, redraws the list so the selected styling moves, reports the position to the
 * listener and closes the window. The adapter reads adapterData, selectStr and mMenuItemListener
 * from the outer class, so all row state lives there.
 */
package com.jaltero.widgets.popupmenu

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.widget.PopupWindowCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import android.widget.TextView
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.newcorepro.R

class PopupListMenu(private val mContext: Context) {

    private val mPopupWindow: PopupWindow
    private var adapterData: List<String>? = null
    private var mMenuItemListener: OnMenuItemClickListener? = null
    private var selectStr: String? = null


    inner class MenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Rows are plain TextViews built in code, and the colour state list lets the selected
            // row show a different text colour.
            val view = TextView(mContext).apply {
                setTextColor(ContextCompat.getColorStateList(mContext, com.jaltero.procedure.R.color.title_state_color))
                layoutParams = ViewGroup.LayoutParams(MATCH_PARENT,
                        mContext.resources.getDimension(R.dimen.button_height).toInt())
                textSize = 16f
                setPadding(mContext.resources.getDimension(R.dimen.padding_horizontal).toInt(), 0, 0, 0)
                gravity = Gravity.CENTER_VERTICAL
            }
            return MenuItemViewHolder(view)
        }

        override fun getItemCount(): Int {
            return adapterData?.size ?: 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val textView: TextView = holder.itemView as TextView
            textView.text = adapterData!![position]
            textView.setOnClickListener(MenuItemClickListener(position))
            // Selection is compared by string value, so if the list holds the same string twice,
            // both rows appear selected.
            textView.isSelected = selectStr == adapterData!![position]
        }

        /**
         * The position is fixed when the row is bound, and a new listener is attached on every
         * bind, so a recycled view always reports the row it currently shows.
         */
        internal inner class MenuItemClickListener(private val position: Int) : View.OnClickListener {

            override fun onClick(v: View) {
                adapterData!![position].let {
                    selectStr = it
                }
                menuAdapter.notifyDataSetChanged()
                if (mMenuItemListener != null) {
                    mMenuItemListener!!.onMenuItemClick(position)
                }
                dismiss()
            }
        }

        internal inner class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    private val menuAdapter: MenuAdapter

    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_list, null)
        mPopupWindow = PopupWindow(view, WRAP_CONTENT, WRAP_CONTENT)
        // A non-null background together with isOutsideTouchable lets a tap outside the window
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupWindow.isOutsideTouchable = true
        val recyclerView: RecyclerView = view.findViewById(R.id.menu_list)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(mContext)
                .size(1)
                .colorResId(R.color.line).build())
        menuAdapter = MenuAdapter()
        recyclerView.isVerticalScrollBarEnabled = true
        recyclerView.adapter = menuAdapter
    }

    fun setAdapterData(data:List<String>) {
        adapterData = data
        // The list must not be empty, because its first element becomes the starting selection;
        // for example, ["A", "B", "C"] starts with "A" selected.
        selectStr = adapterData!![0]
        menuAdapter.notifyDataSetChanged()
    }

    fun showEnd(anchor:View){
        // The negative vertical offset lifts the popup by padding_divider so that it overlaps the
        // anchor's bottom edge, and the popup is aligned to the anchor's end.
        PopupWindowCompat.showAsDropDown(mPopupWindow, anchor, 0,
                -mContext.resources.getDimension(R.dimen.padding_divider).toInt(), Gravity.END)
    }

    fun setOnItemClickListener(listener:OnMenuItemClickListener){
        mMenuItemListener = listener
    }

    fun dismiss(){
        mPopupWindow.dismiss()
    }

}

/*
 * Provides a text-only popup menu row: a single centred TextView of fixed width and height, added
 * to this FrameLayout and exposed through PopupMenuItem. Selection maps onto the view's own
 * isSelected flag, and the colour state list on the text turns that flag into a visible change.
 * The Builder sets the text and the starting selection, then returns the row as a PopupMenuItem.
 */
package com.jaltero.widgets.popupmenu

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.jaltero.procedure.R

class SelectPopupMenuItem(context: Context, text:String): FrameLayout(context), PopupMenuItem {
    internal var mTitleText: TextView

    init {
        mTitleText = TextView(context).apply {
            setTextColor(ContextCompat.getColorStateList(context, R.color.title_state_color))
            this.text = text
            layoutParams = ViewGroup.LayoutParams(resources.getDimension(com.jaltero.newcorepro.R.dimen.popup_width).toInt(),
                    resources.getDimension(com.jaltero.newcorepro.R.dimen.button_height).toInt())
            textSize = 14f
            gravity = Gravity.CENTER
        }
        addView(mTitleText)
    }

    override var itemSelected: Boolean
        get() = isSelected
        set(value) {
            isSelected = value
        }

    override val view: View
        get() = this

    // This item has no icon, so setting one is ignored.
    override var iconRes: Int
        get() = 0
        set(value) {
        }

    override var text: String
        get() = mTitleText.text.toString()
        set(value) {
            mTitleText.text = value
        }

    class Builder(private val mContext: Context){
        private var mText:String? = null
        private var mSelected:Boolean = false

        fun setText(text:String):Builder{
            mText = text
            return this
        }

        fun setSelected(selected: Boolean):Builder{
            mSelected = selected
            return this
        }

        fun build():PopupMenuItem{
            val item = SelectPopupMenuItem(mContext, mText!!)
            // Setting isSelected directly has the same effect as setting itemSelected, because
            // that property reads and writes this flag; mText must have been set, or the assertion
            // throws.
            item.isSelected = mSelected
            return item
        }

    }

}

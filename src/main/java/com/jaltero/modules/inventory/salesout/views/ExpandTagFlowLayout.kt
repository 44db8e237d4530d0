/*
 * Lets a tag flow layout fold down to its first row. expandOrCollapse flips the state and asks for
 * a new layout, and the next measure pass then caps the height.
 */
package com.jaltero.modules.inventory.salesout.views

import android.content.Context
import android.util.AttributeSet
import com.zhy.view.flowlayout.TagFlowLayout

/** A tag layout that shows all its rows, or only the first one when collapsed. */
class ExpandTagFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TagFlowLayout(context, attrs) {
    var isExpand = true
        private set

    fun expandOrCollapse() {
        isExpand = !isExpand
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!isExpand && childCount > 0) {
            val first = getChildAt(0)
            // The cap is the first tag's height plus the vertical padding, and it is never above
            // the full height.
            setMeasuredDimension(measuredWidth, minOf(measuredHeight, paddingTop + paddingBottom + first.measuredHeight))
        }
    }
}

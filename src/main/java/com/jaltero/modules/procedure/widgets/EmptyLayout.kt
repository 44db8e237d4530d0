/*
 * Shows an empty-state placeholder: every constructor inflates the same empty layout into this
 * RelativeLayout, and callers can then move the inner content block or change its tip text.
 */
package com.jaltero.modules.procedure.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.jaltero.newcorepro.R
import com.jaltero.util.DPUtil

class EmptyLayout : RelativeLayout {
    constructor(context: Context?) : super(context) {
        View.inflate(context, R.layout.layout_empty_w, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.layout_empty_w, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.layout_empty_w, this)
    }

    /**
     * Moves the content block to the bottom center, 100 dp above the parent's bottom, by replacing
     * its layout params, so rules set for it in XML no longer apply.
     */
    fun setPlace() {
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE)
        params.addRule(ALIGN_PARENT_BOTTOM)
        params.bottomMargin = DPUtil.dpToPx(100, context)
        val layout = findViewById<RelativeLayout>(R.id.rl_content)
        layout.layoutParams = params
    }

    fun setEmptyText(x: String) {
        val view = findViewById<TextView>(R.id.tv_tip)
        view.text = x
    }
}

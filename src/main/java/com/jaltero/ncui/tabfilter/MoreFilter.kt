package com.jaltero.ncui.tabfilter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.ncui.R

/**
 * The "更多" filter panel: titled sections of options, one chosen per section (the first, usually
 * "全部", at the start). A tap chooses an option, tells the section's listener (its labels and the
 * chosen position) and asks the bar to close the panel.
 */
class MoreFilter(context: Context) : LinearLayout(context), TabFilterContent {

    private val mChosen = ArrayList<Int>()

    override val isFullScreen: Boolean
        get() = false

    override val isTabSelected: Boolean
        get() = mChosen.any { it > 0 }

    override var onFilterFinished: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
    }

    fun addSection(title: String, labels: List<String>, listener: (List<String>, List<Int>) -> Unit): MoreFilter {
        val section = mChosen.size
        mChosen.add(0)
        val padding = (12 * resources.displayMetrics.density).toInt()
        addView(TextView(context).apply {
            text = title
            setPadding(padding, padding, padding, 0)
        })
        val row = LinearLayout(context)
        labels.forEachIndexed { index, label ->
            row.addView(TextView(context).apply {
                text = label
                setPadding(padding, padding, padding, padding)
                setOnClickListener {
                    mChosen[section] = index
                    paint(row, index)
                    listener(labels, listOf(index))
                    onFilterFinished?.invoke()
                }
            })
        }
        paint(row, 0)
        addView(row)
        return this
    }

    private fun paint(row: LinearLayout, chosen: Int) {
        for (i in 0 until row.childCount) {
            (row.getChildAt(i) as TextView).setTextColor(resources.getColor(if (i == chosen) R.color.nc_primary else R.color.nc_text_main))
        }
    }

    override fun getContentView(): View = this
}

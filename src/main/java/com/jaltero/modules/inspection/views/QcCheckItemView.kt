/*
 * Shows one QC item as a white row with its name, requirements and, when the item has limits, a
 * numeric entry field. setData must run first, because the checkbox listener and getExecutionParam
 * read the stored index and item with !!. Text typed into the field is checked against the item's
 * limits and sets the checkbox. The checkbox then strikes through the title, changes the
 * background and reports the index and new state through checkCallback. getExecutionParam later
 * turns the checkbox state and the entered number into QcExecutionParams.
 */
package com.jaltero.modules.inspection.views

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.jakewharton.rxbinding2.widget.RxTextView
import com.jaltero.formatDecimal
import com.jaltero.bean.QcItem
import com.jaltero.modules.inspection.entities.QcExecutionParams
import com.jaltero.newcorepro.R

import kotlinx.android.synthetic.main.view_check_qc_item.view.*

import java.math.BigDecimal

class QcCheckItemView constructor(context: Context) : FrameLayout(context) {
    init {
        setBackgroundResource(android.R.color.white)
        LayoutInflater.from(context).inflate(R.layout.view_check_qc_item, this)
        // Runs both when the user taps the box and when the value check below sets isChecked, so
        // both paths update the look and notify checkCallback.
        item_check.setOnCheckedChangeListener { _, checked ->
            checkCallback?.invoke(index!!, checked)
            if (checked){
                item_title.paint.isStrikeThruText = true
                item_title.setTextColor(ContextCompat.getColor(context, com.jaltero.ncui.R.color.secondary_text))
                setBackgroundResource(R.color.check_item_select)
            }else{
                item_title.paint.isStrikeThruText = false
                item_title.setTextColor(ContextCompat.getColor(context, com.jaltero.ncui.R.color.primary_text))
                setBackgroundResource(android.R.color.white)
            }
        }
        // Runs after each text change and checks the whole current text again, so for items with
        // limits the checkbox always follows the latest value.
        RxTextView.afterTextChangeEvents(value_edit).subscribe {
            val str = value_edit.text.toString()
            var value = BigDecimal.ZERO
            try {
                // Blank input fails the range check; text that is not a number throws, and the
                // catch marks the entry as failing.
                if (!str.isNullOrBlank()) {
                    value = BigDecimal.valueOf(str.toDouble())
                }
                planItem?.let {
                    // A missing min counts as zero and a missing max sets no upper limit: with max 10 and no min, values 0 to 10 pass.
                    var min = BigDecimal.ZERO
                    if (it.minValue != null) min = it.minValue

                    var max = BigDecimal.ZERO
                    if (it.maxValue != null) max = it.maxValue

                    if (str.isNullOrBlank() || value < min || (it.maxValue != null && value > max)) {
                        value_edit.setBackgroundResource(R.drawable.red_rect)
                        item_check?.isChecked = false
                    } else {
                        value_edit.setBackgroundResource(com.jaltero.procedure.R.drawable.grey_corner_rect_line)
                        item_check?.isChecked = true
                    }
                }
            } catch (e: Exception) {
                value_edit.setBackgroundResource(R.drawable.red_rect)
                item_check?.isChecked = false
            }
        }
    }

    private var planItem: QcItem? = null
    private var index: Int? = null
    var fm: FragmentManager? = null
    var checkCallback: ((Int, Boolean) -> Unit)? = null // index,checked
    /**
     * Saves the index and item that the listeners and getExecutionParam read, then fills in the
     * title and the requirement text.
     */
    fun setData(index: Int, planItem: QcItem) {
        this.index = index
        this.planItem = planItem
        item_title.text = planItem.name
        var text = planItem.requirements
        // Any one of the three limits is enough to add the upper, standard and lower values to the
        // requirement text and to show the entry field.
        if (planItem.maxValue != null || planItem.minValue != null || planItem.standardValue != null) {
            text += "\n上限值：${planItem.maxValue.formatDecimal(0)}  标准值：${planItem.standardValue.formatDecimal(0)}  下限值：${planItem.minValue.formatDecimal(0)}"
            result_layout.visibility = View.VISIBLE
            // While disabled, the box can only be set by the value check; items without limits
            // stay enabled and are ticked by hand.
            item_check.isEnabled = false
        } else {
            result_layout.visibility = View.GONE
            item_check.isEnabled = true
        }
        item_text.text = text
    }

    fun getExecutionParam(): QcExecutionParams {
        var result = BigDecimal.ZERO
        // waived is 1 when the box is unticked, for example after a value outside the range, and 0
        // when it is ticked.
        val waived = if (item_check.isChecked) 0 else 1
        if (planItem!!.maxValue != null ||  // need validation
            planItem!!.minValue != null ||
            planItem!!.standardValue != null
        ) {
            val str = value_edit.text.toString()
            // Only items with limits report a number; blank input and items without limits send
            // zero.
            if (!str.isNullOrBlank()) result = BigDecimal.valueOf(str.toDouble())
        }
        return QcExecutionParams(
            id = planItem!!.id,
            waived = waived,
            result = result)
    }
}

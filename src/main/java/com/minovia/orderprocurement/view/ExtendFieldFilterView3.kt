/*
 * Inflates a label-and-text-box layout. setData stores the field id and shows the label, and
 * getValue turns the trimmed text into one condition of kind 1 carrying that id, or null when the
 * text is blank.
 */
package com.minovia.orderprocurement.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.procurement.model.FieldFilterItem

/** A text custom field of the "more" filter: the typed text, or none when blank. */
class ExtendFieldFilterView3(context: Context) : FrameLayout(context), BaseExtendFieldFilter {

    /**
     * Stays 0 until setData runs, so a condition read before then carries id 0.
     */
    private var mFieldId: Long = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.opt_filter_field_type3, this)
    }

    fun setData(fieldId: Long, name: String): ExtendFieldFilterView3 {
        mFieldId = fieldId
        findViewById<TextView>(R.id.tvLabel).text = name
        return this
    }

    /**
     * Once the text is emptied, getValue returns null, so the field stops counting as set.
     */
    override fun onClear() = findViewById<EditText>(R.id.etFieldValue).setText("")

    // 1: text field type
    override fun getValue(): FieldFilterItem? =
            findViewById<EditText>(R.id.etFieldValue).text.toString().trim().takeIf { it.isNotEmpty() }?.let { FieldFilterItem(mFieldId, 1, it) }
}

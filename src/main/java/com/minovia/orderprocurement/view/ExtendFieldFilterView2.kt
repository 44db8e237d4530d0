/*
 * A date condition for one custom field. Choosing a day stores it as yyyy-MM-dd and shows it.
 * getValue returns the field id, type 3 and that date, or null before any day is picked or after
 * onClear. setData supplies the field id and label.
 */
package com.minovia.orderprocurement.view

import android.app.DatePickerDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.procurement.model.FieldFilterItem
import java.util.Calendar

/** A date custom field of the "more" filter: the chosen day (yyyy-MM-dd), or none. */
class ExtendFieldFilterView2(context: Context) : FrameLayout(context), BaseExtendFieldFilter {

    /**
     * Stays 0 until setData is called.
     */
    private var mFieldId: Long = 0
    private var mDate: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.opt_filter_field_type2, this)
        findViewById<TextView>(R.id.tvFieldValue).setOnClickListener {
            val c = Calendar.getInstance()
            // The picker always opens at today. Its month is counted from 0, so choosing March
            // gives m = 2, which becomes "03".
            DatePickerDialog(context, { _, y, m, d ->
                mDate = String.format("%04d-%02d-%02d", y, m + 1, d)
                (it as TextView).text = mDate
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    fun setData(fieldId: Long, name: String): ExtendFieldFilterView2 {
        mFieldId = fieldId
        findViewById<TextView>(R.id.tvLabel).text = name
        return this
    }

    override fun onClear() {
        mDate = null
        findViewById<TextView>(R.id.tvFieldValue).text = ""
    }

    // 3: date field type
    override fun getValue(): FieldFilterItem? = mDate?.let { FieldFilterItem(mFieldId, 3, it) }
}

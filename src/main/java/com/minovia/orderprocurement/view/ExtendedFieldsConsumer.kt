/*
 * Handles a loaded list of extended fields by filling the llFields container of a
 * ProcurementMoreFilter with one filter view per field. The loading bar is hidden first, whether
 * the load succeeded or not. Only on success is the container cleared and rebuilt. The view class
 * is picked from each field's type, and a field with any other type adds nothing.
 */
package com.minovia.orderprocurement.view

import android.support.v4.widget.ContentLoadingProgressBar
import android.view.View
import android.widget.LinearLayout
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.procurement.model.ExtendedFieldModel
import com.jaltero.ncbase.network.NCResult
import io.reactivex.functions.Consumer

/**
 * 拓展字段view控制
 */
class ExtendedFieldsConsumer<in T>(private val filter: ProcurementMoreFilter) : Consumer<NCResult<List<ExtendedFieldModel>>> {
    override fun accept(t: NCResult<List<ExtendedFieldModel>>) {
        // Runs before the success check, so a failed load also stops the spinner, and the old
        // views stay in place.
        filter.findViewById<ContentLoadingProgressBar>(R.id.fieldsLoading).visibility = View.GONE
        if (t.success) {
            // Clearing first means each successful result replaces the list instead of appending
            // to it; null data on success leaves the container empty.
            filter.findViewById<LinearLayout>(R.id.llFields).removeAllViews()
            t.data?.apply {
                forEach {
                    when (it.type) {
                        3 -> {
                            filter.findViewById<LinearLayout>(R.id.llFields).addView(ExtendFieldFilterView2(filter.context).setData(it.id, it.name))
                        }
                        1 -> {
                            filter.findViewById<LinearLayout>(R.id.llFields).addView(ExtendFieldFilterView3(filter.context).setData(it.id, it.name))
                        }
                        2 -> {
                            // Only type 2 passes selectValue to its view.
                            filter.findViewById<LinearLayout>(R.id.llFields).addView(ExtendFieldFilterView1(filter.context).setData(it.id, it.name, it.selectValue))
                        }
                    }
                }
            }
        }
    }

}

/*
 * Supplies a FlowLayout with one TextView, inflated from the tag layout, for each tag. A null tag
 * list becomes an empty one, so no chips are shown.
 */
package com.minovia.orderprocurement.procurement.ui.view

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jaltero.ncbase.service.model.IdNameModel
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.procurement.model.ProcurementDetailModel
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

/** The tags of a procurement order, one chip each, in the detail header. */
class TagFlowAdapter(val header: ProcurementDetailHeader, val detail: ProcurementDetailModel, tags: List<IdNameModel>?)
    : TagAdapter<IdNameModel>(tags ?: emptyList()) {

    /**
     * Inflates a fresh view on every call and shows only the tag's name.
     */
    override fun getView(parent: FlowLayout, position: Int, t: IdNameModel): View =
            (LayoutInflater.from(parent.context).inflate(R.layout.opt_filter_tag_text, parent, false) as TextView).apply {
                text = t.name
            }
}

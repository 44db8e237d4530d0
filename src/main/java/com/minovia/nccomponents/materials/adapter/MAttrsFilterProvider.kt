package com.minovia.nccomponents.materials.adapter

import android.content.Context
import com.minovia.nccomponents.materials.model.CPAttributeParam
import com.minovia.nccomponents.materials.model.MaterialAttributesModel
import com.jaltero.ncui.tabfilter.TwinsListFilter

/**
 * Builds the attribute (规格) tab of the material filter: the attributes on the left, their values
 * on the right. Confirming puts one CPAttributeParam per ticked attribute into the filter result
 * (null when nothing is ticked), refreshes the titles and tells the observer.
 */
internal class MAttrsFilterProvider(private val adapter: MaterialTabFilterAdapter,
                                    private val context: Context)
    : () -> TwinsListFilter<MaterialAttributesModel, String> {

    override fun invoke(): TwinsListFilter<MaterialAttributesModel, String> =
            TwinsListFilter<MaterialAttributesModel, String>(context, { it.name ?: "" })
                    .subscribe { selected ->
                        adapter.mFilterResult.attrs = selected
                                .map { (attribute, values) -> CPAttributeParam(attribute.name, values) }
                                .takeIf { it.isNotEmpty() }
                        adapter.notifyDataSetChanged()
                        adapter.mObserver?.invoke(adapter.mFilterResult)
                    }
}

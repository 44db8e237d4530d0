package com.jaltero.util.binding

import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.formatAttributes
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatDouble
import com.jaltero.ncui.extensions.setAttrsText
import com.squareup.picasso.Picasso

/**
 * The binding adapters the data-binding layouts use (the generated bindings call them).
 */
object BindAdapters {

    /** A quantity with the tenant's number of decimals ("0" for null). */
    @JvmStatic
    fun setNumberFormatFollowSystem(view: TextView, number: Double?) {
        view.text = ncFormatDouble(number)
    }

    /** A product's image; an empty url leaves the view empty. */
    @JvmStatic
    fun setImageUrl(view: ImageView, url: String?) {
        if (url.isNullOrEmpty()) {
            Picasso.with(view.context).cancelRequest(view)
            view.setImageDrawable(null)
        } else {
            Picasso.with(view.context).load(url).into(view)
        }
    }

    /** Product images show only when the tenant has them switched on. */
    @JvmStatic
    fun setImageVisibility(view: ImageView, visible: Boolean) {
        view.visibility = if (visible && SystemConfigHelper.showImageUrl) View.VISIBLE else View.GONE
    }

    /** A list row's attributes on one line: "400 * 500 | 奶白色". */
    @JvmStatic
    fun setProductAttrs(view: TextView, attrs: LinkedHashMap<String, String>?) {
        view.text = formatAttributes(attrs)
    }

    /** The attributes of a detail view, one "name:value" a line. */
    @JvmStatic
    fun setProductAttr2(view: TextView, attrs: LinkedHashMap<String, String>?) {
        view.setAttrsText(attrs, false)
    }

    /** With nothing to scroll (no batch list) the collapsing header stays put. */
    @JvmStatic
    fun forbidScroll(view: CollapsingToolbarLayout, forbid: Boolean) {
        val params = view.layoutParams as? AppBarLayout.LayoutParams ?: return
        params.scrollFlags = if (forbid) 0
        else AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        view.layoutParams = params
    }
}

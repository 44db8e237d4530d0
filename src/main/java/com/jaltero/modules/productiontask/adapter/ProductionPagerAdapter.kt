/*
 * Shows Production records as swipeable pages, each built from the same row layout the list
 * adapter uses. setData stores the list and inflates one view per record into viewList up front.
 * instantiateItem then fills the view at that position and attaches it to the container.
 * destroyItem only detaches it, so inflated views are kept and rebound when their page returns.
 * The quantity text prefers a production unit over the item's own unit.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.bean.Production
import com.jaltero.formatAttributesNew
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.newcorepro.R
import com.jaltero.util.DataFormatUtil
import com.jaltero.util.ImageUtil
import com.squareup.picasso.Picasso
import java.math.BigDecimal

class ProductionPagerAdapter(val context: Context) : PagerAdapter() {
    /**
     * instantiateItem returns the page view itself as the key object, so comparing the view with
     * that object is enough here.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view == `object`
    override fun getCount(): Int = dataList.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Binding runs on every instantiation, so a page brought back after destroyItem shows the
        // current config and data.
        val itemView = viewList[position]
        update(itemView, position)
        container.addView(itemView)
        return itemView
    }

    fun setData(data: List<Production>) {
        dataList = data
        // one page view is inflated per production
        dataList.forEach {
            val view = View.inflate(context, R.layout.production_order_production_item, null)
            viewList.add(view)
        }
        notifyDataSetChanged()
    }

    private fun update(itemView: View, position: Int) {
        val production = dataList[position]
        if (SystemConfigHelper.showImageUrl) {
            itemView.findViewById<ImageView>(R.id.ivProductionIcon).visibility = View.VISIBLE
            if (production.item?.imageUrl != null && production.item?.imageUrl!!.isNotEmpty()) {
                val showUrl = ImageUtil.getQiniuThumbnail(production.item!!.imageUrl!!)
                Picasso.with(context).load(showUrl)
                        .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                        .into(itemView.findViewById<ImageView>(R.id.ivProductionIcon))
            } else {
                Picasso.with(context).cancelRequest(itemView.findViewById<ImageView>(R.id.ivProductionIcon))
                itemView.findViewById<ImageView>(R.id.ivProductionIcon).setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small)
            }
        } else {
            itemView.findViewById<ImageView>(R.id.ivProductionIcon).visibility = View.GONE
        }
        val attributesString = formatAttributesNew(context, production.item?.attributes)
        if (attributesString.isNotEmpty()) {
            itemView.findViewById<TextView>(R.id.tvAttributes).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvAttributes).text = attributesString
        } else {
            itemView.findViewById<TextView>(R.id.tvAttributes).visibility = View.GONE
        }
        var productionUnitName: String
        var productionNum: BigDecimal
        // a set production unit takes precedence over the item's own unit
        if (production.production_unit_id != null && production.production_unit_id!!.toInt() > 0) {
            productionUnitName = production.production_unit_name
            productionNum = production.production_quantity
        } else {
            productionUnitName = production.item.unit ?: ""
            productionNum = production.quantity
        }
        // The number is formatted with the configured quantity precision from
        // SystemConfigHelper.lengthOfQuantity, then the unit name is appended with no separator.
        itemView.findViewById<TextView>(R.id.tvProductionCount).text = DataFormatUtil.formatDecimal(productionNum, SystemConfigHelper.lengthOfQuantity) + productionUnitName
        itemView.findViewById<TextView>(R.id.prodctionCode).text = production.item?.code + " | " + production.item?.name
    }

    private var dataList = listOf<Production>()
    private var viewList = mutableListOf<View>()

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Only detaches the view; it stays in viewList for reuse when this position is
        // instantiated again.
        container.removeView(viewList[position])
    }
}

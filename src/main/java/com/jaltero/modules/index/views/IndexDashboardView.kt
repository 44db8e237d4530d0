/*
 * A custom dashboard panel inflates its own layout and fills a grid with clickable tiles built
 * from a list of DashboardEntity items, or shows an empty-state label instead. initDashboard swaps
 * the loading wheel and empty label for the grid and rebuilds every tile. showEmpty hides both the
 * wheel and the grid. Each tile click is passed to the onDashboardItemClick callback with the
 * tile's entity.
 */
package com.jaltero.modules.index.views

import android.content.Context
import android.support.v7.widget.GridLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.jaltero.modules.index.entitties.DashboardEntity
import com.jaltero.ncui.base.NCProgressWheel
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.index_dashboard_view.view.*

class IndexDashboardView : FrameLayout {

    // Every constructor inflates the same layout into this view, so gridLayout, gridLoading and
    // tvEmpty resolve whichever constructor the framework calls.
    constructor(context: Context?) : super(context){
        LayoutInflater.from(this.context).inflate(R.layout.index_dashboard_view , this)
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        LayoutInflater.from(this.context).inflate(R.layout.index_dashboard_view , this)
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ){
        LayoutInflater.from(this.context).inflate(R.layout.index_dashboard_view , this)
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes){
        LayoutInflater.from(this.context).inflate(R.layout.index_dashboard_view , this)
    }


    // The callback is read when a tile is clicked, not when the tile is built, so assigning it
    // after initDashboard still works; while it is null, clicks do nothing.
    var onDashboardItemClick : ((DashboardEntity) -> Unit)? = null

    fun initDashboard(items: List<DashboardEntity>){
        var count = 0

        // Clearing first makes repeated calls replace the tiles instead of appending to them.
        gridLayout.removeAllViews()

        gridLayout.visibility = View.VISIBLE
        (gridLoading as NCProgressWheel).visibility = View.GONE
        tvEmpty.visibility = View.GONE

        // map is used only for its side effects; the resulting list is discarded.
        items.map {
            val index = count++

            val view = LayoutInflater.from(context).inflate(R.layout.index_menu_item , null)
            view.findViewById<TextView>(R.id.itemText).text = it.name
            // Any alias not matched here keeps whatever icon the item layout sets by default.
            when(it.alias){
                "po_stat" -> { view.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_dashboard_procurement_2) }
                "inventory_analysis_stat" -> { view.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_dashboard_inventory_2) }
                "quality_report_stat" -> { view.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_dashboard_quality_2) }
                "daily_production_stat" -> { view.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_dashboard_dairy_2) }
                "order_stat" -> { view.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_dashboard_order_2) }
                "production_stat" -> { view.findViewById<ImageView>(R.id.itemIcon).setImageResource(R.mipmap.ic_dashboard_production_2) }
            }
            val entity = it
            view.setOnClickListener { onDashboardItemClick?.invoke(entity) }
            // Tiles fill four columns row by row: index 5 gives row 1, column 1. Weight 1f shares
            // the space equally.
            val rowSpec = GridLayout.spec(index / 4 , 1f)
            val columnSpec = GridLayout.spec(index % 4 , 1f)

            val layoutParams = GridLayout.LayoutParams(rowSpec , columnSpec)

            gridLayout.addView(view , layoutParams)
        }
    }

    // initDashboard undoes this state by showing the grid again and hiding tvEmpty.
    fun showEmpty(){
        (gridLoading as NCProgressWheel).visibility = View.GONE
        tvEmpty.visibility = View.VISIBLE
        gridLayout.visibility = View.GONE
    }
}

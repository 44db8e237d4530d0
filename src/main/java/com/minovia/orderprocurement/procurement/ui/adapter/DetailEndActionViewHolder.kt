/*
 * Row with a single action button whose label and target depend on the bound item's type. Type 26
 * opens the inventory host screen in stock-in mode, and type 27 opens the same screen in stock-out
 * mode, with the fragment_type extra choosing the mode. update stores the item and sets the label.
 * The click listener registered at construction reads that stored item, so update must run before
 * the button can be clicked.
 */
package com.minovia.orderprocurement.procurement.ui.adapter

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.procurement.model.ProcurementDetailDataItem
import com.minovia.orderprocurement.procurement.viewmodel.ProcurementDetailViewModel
import com.jaltero.ncui.utils.getActivityByContext
import kotlinx.android.synthetic.main.opt_detail_end_action.view.*

class DetailEndActionViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.opt_detail_end_action, parent, false)) {

    private val mViewModel = ViewModelProviders.of(parent.context.getActivityByContext() as FragmentActivity)
            .get(ProcurementDetailViewModel::class.java)
    // Set only by update; a click before the first update throws, because this lateinit is still
    // uninitialized.
    private lateinit var itemValue: ProcurementDetailDataItem
    init {
        itemView.btnAction.setOnClickListener {
            when(itemValue.type)
            {
                // procurement finished: open stock-in
                26->
                {
                    // Navigates through ARouter with the host activity as context; fragment_type 1
                    // selects the stock-in page.
                    ARouter.getInstance().build("/app/InventoryHostActivity")
                            .withInt("fragment_type", 1)
                            .navigation(itemView.context.getActivityByContext(), object :NavigationCallback{
                                override fun onArrival(postcard: Postcard?) {
                                }

                                override fun onFound(postcard: Postcard?) {
                                }

                                override fun onLost(postcard: Postcard?) {

                                }

                                override fun onInterrupt(postcard: Postcard?) {
                                }

                            })
                }
                // goods out: open stock-out
                27->{

                    // Same route as type 26, but fragment_type 6 selects the stock-out page.
                    ARouter.getInstance().build("/app/InventoryHostActivity")
                            .withInt("fragment_type", 6)
                            .navigation(itemView.context.getActivityByContext(), object :NavigationCallback{
                                override fun onArrival(postcard: Postcard?) {
                                }

                                override fun onFound(postcard: Postcard?) {
                                }

                                override fun onLost(postcard: Postcard?) {

                                }

                                override fun onInterrupt(postcard: Postcard?) {
                                }

                            })

                }
                else->{

                }
            }

        }
    }

    fun update(value: ProcurementDetailDataItem) {
        itemValue = value
        // Types other than 26 and 27 leave the button text unchanged, so a recycled holder keeps
        // its previous label while a click does nothing.
        when (itemValue.type) {
            26 ->
                itemView.btnAction.text = "入库"
            27 -> itemView.btnAction.text = "出库"
            else -> {
            }
        }
    }


}

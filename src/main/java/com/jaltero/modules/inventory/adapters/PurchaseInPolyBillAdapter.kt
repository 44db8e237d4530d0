/*
 * Shows bill entries in a RecyclerView, one billorder_item row per CustomTaskBean, and fills each
 * row only from the first record in its childsList. setData only swaps the list reference, so a
 * notify call is needed afterwards before rows change. isScanType is read at bind time to choose
 * between scan quantity and qualified quantity for the count.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaltero.AppConstants
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.utils.isUnitBeanEmpty
import com.jaltero.newcorepro.R

import kotlinx.android.synthetic.main.billorder_item.view.*

class PurchaseInPolyBillAdapter(val context:Context) : RecyclerView.Adapter<PurchaseInPolyBillAdapter.ViewHolder>() {

    private var dataList:List<CustomTaskBean<Record>> = mutableListOf()

    // This flag is read on every bind, but changing it does not rebind rows that are already
    // shown.
    var isScanType = false
        set(value) {
            field = value
        }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.update(position)
    }

    fun setData(taskBean:List<CustomTaskBean<Record>>){
        this.dataList = taskBean
    }

    inner class ViewHolder(parent:ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.billorder_item,parent,false)) {
        fun update(position: Int){
            val bean = dataList[position]
            //attributes
            val attributesStr = AppConstants.formatAttributes(bean.childsList.getOrNull(0)?.soreData?.item?.attributes)
            if(TextUtils.isEmpty(attributesStr)){
                itemView!!.tvArrt.visibility = View.GONE
            }else{
                itemView!!.tvArrt.visibility = View.VISIBLE
                itemView!!.tvArrt.text = attributesStr
            }

            //warehouse
            itemView!!.billwarehouseName.text=bean.childsList.getOrNull(0)?.qualifiedWarehouse?.name
            // When there are no records, the count, code, name, unit and batch views keep whatever
            // the recycled view last showed.
            if (bean.childsList.size > 0) {
                if (isScanType){
                    // A missing scanQuantity is shown as 0.0.
                    itemView!!.productionCount.text = (bean.childsList[0].scanQuantity?:0.0).toString()
                }else{
                    itemView!!.productionCount.text = bean.childsList[0].qualifiedQuantity.toString()
                }
                itemView!!.productionNum.text = bean.childsList[0].soreData?.item?.code
                itemView!!.tvproductionName.text=bean.childsList[0].soreData?.item?.name
                // The record's own unit name is preferred, and the item's base unit is used when
                // that unit bean is empty.
                if (!isUnitBeanEmpty(bean.childsList[0].soreData?.unit)) {
                    itemView!!.productionUnit.text=bean.childsList[0].soreData?.unit?.unitName
                }else{
                    itemView!!.productionUnit.text=bean.childsList[0].soreData?.item?.unit
                }

                bean.childsList[0].batchItem?.let {
                    itemView!!.billBatchNum.text = it.stockBatchItem.number
                    itemView!!.billBatchNum.visibility = View.VISIBLE
                }?:let {
                    // INVISIBLE rather than GONE keeps the batch slot's space in the layout.
                    itemView!!.billBatchNum.visibility = View.INVISIBLE
                }
            }
        }
    }
}

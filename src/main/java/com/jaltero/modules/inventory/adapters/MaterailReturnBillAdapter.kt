/*
 * A RecyclerView adapter that shows one bill row per child record of a task, with the item's
 * attributes, warehouse, quantity, code, name, unit and batch. setData picks the rows, and update
 * fills each recycled row from them. isScanType is read both when the list is picked and when a
 * row is drawn, so it should be set before setData. unitMap and taskType can replace the unit
 * label for production tasks.
 */
package com.jaltero.modules.inventory.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaltero.AppConstants
import com.jaltero.formatDecimal
import com.jaltero.toMultiUnit
import com.jaltero.modules.inventory.entities.CustomTaskBean
import com.jaltero.modules.inventory.entities.Record
import com.jaltero.modules.inventory.entities.TaskChildBean
import com.jaltero.modules.inventory.entities.UnitMapBean
import com.jaltero.modules.inventory.utils.isProductionUnitEmpty
import com.jaltero.modules.inventory.utils.isUnitBeanEmpty
import com.jaltero.newcorepro.R

import java.math.BigDecimal

class MaterailReturnBillAdapter(val context: Context, val isMaterialPrepare:Boolean=false, val taskType: String? = null) : RecyclerView.Adapter<MaterailReturnBillAdapter.ViewHolder>() {
    private var dataList: List<TaskChildBean<Record>> = mutableListOf()
     /**
      * Set this before setData, because it decides both the row filter there and which quantity
      * update shows.
      */
     var isScanType:Boolean = false
    /**
     * Map keyed by item id, looked up only when taskType is "PRODUCTION".
     */
    var unitMap: LinkedHashMap<String, UnitMapBean>? = null

    /**
     * Each bind finds its TextViews by id again and sets every field, so old values from a
     * recycled row do not linger.
     */
    inner class ViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.billorder_item, parent, false)) {

        fun update(position: Int) {
            val data = dataList[position]
            val sore = data.soreData
            var attributes =  sore?.item?.attributes
            val keyStr = AppConstants.formatAttributes(attributes)
            if (TextUtils.isEmpty(keyStr)){
                itemView.findViewById<TextView>(R.id.tvArrt).visibility=View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.tvArrt).visibility=View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvArrt).text =
                    keyStr
            }
            // The item's own unit is the default label, which the sore unit or a production unit
            // may replace below.
            var unitstr = sore?.item?.unit
            var qualifiedQuantity = data.qualifiedQuantity
            val qualifiedWarehouse = data.qualifiedWarehouse
            if (qualifiedWarehouse?.selectedWarehouseLocation!=null){
                itemView.findViewById<TextView>(R.id.billwarehouseName).text = qualifiedWarehouse.name+'|'+qualifiedWarehouse.selectedWarehouseLocation?.name
            }else{
                itemView.findViewById<TextView>(R.id.billwarehouseName).text =qualifiedWarehouse?.name
            }
            // Any type other than 0, including a null sore, switches to the unqualified quantity
            // and warehouse name. This overwrites the warehouse and location label set just above.
            if (sore?.type!=0){
                qualifiedQuantity=data.unQualifiedQuantity
                itemView.findViewById<TextView>(R.id.billwarehouseName).text = data?.unQualifiedWarehouse?.name
            }
            // Scan mode overrides the quantity chosen above, and a null scan quantity reads as
            // 0.0.
            if (isScanType){
                qualifiedQuantity =  BigDecimal.valueOf(data.scanQuantity?:0.0)
            }

            if (!isUnitBeanEmpty(sore?.unit)){
                val unit = sore?.unit
                unitstr= unit?.unitName
                // Only scan quantities are converted with the unit's ratios; qualified and
                // unqualified quantities are shown as stored.
                if (isScanType) {
                    qualifiedQuantity = qualifiedQuantity.toMultiUnit(unit?.unitToBaseRatio, unit?.baseToUnitRatio)
                }
            }
            itemView.findViewById<TextView>(R.id.productionCount).text = qualifiedQuantity.formatDecimal()
            itemView.findViewById<TextView>(R.id.productionNum).text = sore?.item?.code
            itemView.findViewById<TextView>(R.id.tvproductionName).text = sore?.item?.name
            itemView.findViewById<TextView>(R.id.productionUnit).text = unitstr
            // For production tasks, a non-empty production equivalent found for the item id
            // replaces the unit label set above.
            if (taskType == "PRODUCTION" && unitMap!=null){
                unitMap?.let {
                    val unitMapBean: Map<String, UnitMapBean> = it
                    if (unitMapBean[sore?.item?.id] != null) {
                        val mapBean = unitMapBean[sore?.item?.id]
                        mapBean?.let {
                            if (!isProductionUnitEmpty(mapBean)) {
                                itemView.findViewById<TextView>(R.id.productionUnit).text = mapBean.productionEquivalent?.unitName
                            }
                        }
                    }
                }
            }
            // With a batch, its number is shown. Without one, material-prepare rows show a fixed
            // default label, and other rows hide the batch field.
            data.batchItem?.let{
                itemView.findViewById<TextView>(R.id.billBatchNum).text = it.stockBatchItem.number
                itemView.findViewById<TextView>(R.id.billBatchNum).visibility = View.VISIBLE
            }?:let{
                if(isMaterialPrepare){
                    itemView.findViewById<TextView>(R.id.billBatchNum).text = "默认先进先出"
                }else{
                    itemView.findViewById<TextView>(R.id.billBatchNum).visibility = View.GONE
                }
            }
        }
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

    /**
     * In scan mode, only rows with a non-null, nonzero scan quantity are kept. For example, scan
     * quantities 2.0, null and 0.0 leave just the first row. Otherwise the child list is used as
     * it is.
     */
    fun setData(taskBean: CustomTaskBean<Record>) {
        dataList = if(isScanType){
            taskBean.childsList.filter {
               it.scanQuantity!=null && it.scanQuantity!=0.0
            }.toMutableList()
        }else{
            taskBean.childsList
        }
    }

}

/*
 * Shows a list of preceding procedures and materials, each group under a section header, and
 * collects the quantity entered for each row. setData flattens the inputs into listData, where
 * each entry's type picks the holder in onCreateViewHolder and onBindViewHolder. Each row's number
 * view listener stores an OutsourceOutParam in procedureParamsMap or materialParamsMap. update
 * reads the same map back, so a recycled row shows the stored quantity. getProcedureOutParams and
 * getMaterialOutParams return the entries collected so far.
 */
package com.jaltero.ncoutsourcing.module.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.jaltero.ncoutsourcing.R
import com.jaltero.ncoutsourcing.module.entities.OutSourceMaterial
import com.jaltero.ncoutsourcing.module.entities.OutSourceProcedure
import com.jaltero.ncoutsourcing.module.entities.OutsourceOutParam
import com.jaltero.ncoutsourcing.utils.formatAttributesNew
import com.jaltero.ncui.input.NCNumberView

import java.math.BigDecimal

class OutsourcingOutAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * type 0 is a procedure row, 1 a material row, 2 a section header; setData fills only the
     * field matching the type and leaves the others null.
     */
    data class OutsourceOutEntity(var type: Int, var name: String?, var procedure: OutSourceProcedure?, var material: OutSourceMaterial?)

    private val listData = ArrayList<OutsourceOutEntity>()
    private var productItemId: String? = null
    /**
     * Holds an entry only for procedures whose quantity was changed, keyed by the nested procedure
     * id.
     */
    private val procedureParamsMap = HashMap<Long, OutsourceOutParam>()
    /**
     * Holds an entry only for materials whose quantity was changed, keyed by itemId.
     */
    private val materialParamsMap = HashMap<String, OutsourceOutParam>()

    /**
     * Example: two procedures and no materials give three rows, a header and then the two
     * procedures. A null or empty list adds no header. The param maps are not cleared, so
     * quantities entered earlier stay for matching keys.
     */
    fun setData(itemId: String?, procedures: List<OutSourceProcedure>?, materials: List<OutSourceMaterial>?) {
        this.productItemId = itemId
        listData.clear()
        if (procedures?.isNotEmpty() == true) {
            listData.add(OutsourceOutEntity(2, "前置工序", null, null))
            procedures?.forEach {
                listData.add(OutsourceOutEntity(0, null, it, null))
            }
        }
        if (materials?.isNotEmpty() == true) {
            listData.add(OutsourceOutEntity(2, "用料名称", null, null))
            materials?.forEach {
                val material = OutsourceOutEntity(1, null, null, it)
                listData.add(material)
            }
        }
        notifyDataSetChanged()
    }

    fun getProcedureOutParams(): List<OutsourceOutParam> {
        // Copies the values into a new list, so later additions to the map don't show up in it;
        // rows never edited have no entry.
        return ArrayList(procedureParamsMap.values)
    }

    fun getMaterialOutParams(): List<OutsourceOutParam> {
        return ArrayList(materialParamsMap.values)
    }

    override fun getItemViewType(position: Int): Int {
        return listData[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> (holder as OutsourceProcedureViewHolder).update(position)
            1 -> (holder as MaterialItemViewHolder).update(position)
            else -> {
                // Any type other than 0 or 1 is a header, and setData always gives headers a name.
                holder as SectionViewHolder
                holder.update(listData[position].name!!)
            }
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> OutsourceProcedureViewHolder(parent)
            1 -> MaterialItemViewHolder(parent)
            else -> SectionViewHolder(parent)
        }
    }

    inner class SectionViewHolder(parent: ViewGroup?) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.nco_material_list_section, parent, false)) {

        fun update(name: String) {
            itemView.findViewById<TextView>(R.id.section_name_text).apply {
                text = name
            }
        }
    }

    // 用料列表 item
    inner class MaterialItemViewHolder(parent: ViewGroup?) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.nco_outsource_out_item2, parent, false)) {
        var itemValue: OutSourceMaterial? = null

        init {
            // The listener is set once per holder but reads itemValue when it fires, so it writes
            // to whichever material the holder was last bound to.
            itemView.findViewById<NCNumberView>(R.id.material_number_view)
                    .setOnChangeListener { value ->
                        val id = itemValue!!.itemId!!
                        val existItemOutParam = materialParamsMap[id]
                        if (existItemOutParam == null) {
                            // The first change for an item creates its param, with itemCode null
                            // and the quantity parsed from the value's string form.
                            materialParamsMap[id] = OutsourceOutParam().also {
                                it.itemId = id
                                it.itemCode = null
                                it.itemName = itemValue!!.item!!.name
                                it.quantity = BigDecimal(value.toString())
                            }
                        } else {
                            // apply already updates the stored param in place; the copy and putAll
                            // write that same object back under id.
                            val map = materialParamsMap.toMutableMap()
                            map[id] = existItemOutParam.apply {
                                quantity = BigDecimal(value.toString())
                            }
                            materialParamsMap.putAll(map)
                        }
                    }
        }

        fun update(position: Int) {
            itemValue = listData[position].material!!
            itemView.findViewById<TextView>(R.id.code_text).apply {
                text = itemValue!!.item!!.code
            }
            itemView.findViewById<TextView>(R.id.material_name_text).apply {
                text = itemValue!!.item!!.name
            }
            itemView.findViewById<TextView>(R.id.attributes_text).apply {
                text = formatAttributesNew(context, itemValue!!.item!!.attributes)
            }
            // The stored quantity is restored, or else 0.0 is shown, because a recycled view may
            // still show the previous row's number.
            val id = itemValue!!.itemId!!
            val existItemOutParam = materialParamsMap[id]
            if (existItemOutParam != null) {
                itemView.findViewById<NCNumberView>(R.id.material_number_view).also {
                    it.setNumber(existItemOutParam.quantity!!.toDouble())
                }
            } else {
                itemView.findViewById<NCNumberView>(R.id.material_number_view).also {
                    it.setNumber(0.0)
                }
            }
        }
    }

    // 前置工序 item
    inner class OutsourceProcedureViewHolder(parent: ViewGroup?) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.nco_outsource_out_item1, parent, false)) {
        var itemValue: OutSourceProcedure? = null

        init {
            itemView.findViewById<NCNumberView>(R.id.number_view)
                    .setOnChangeListener { value ->
                        val id = itemValue!!.procedure!!.id!!
                        val existOutParam = procedureParamsMap[id]
                        if (existOutParam == null) {
                            procedureParamsMap[id] = OutsourceOutParam().also {
                                it.processId = id
                                // Stores productItemId from the latest setData call, not the
                                // procedure's own data.
                                it.itemId = productItemId
                                it.quantity = BigDecimal(value.toString())
                            }
                        } else {
                            val map = procedureParamsMap.toMutableMap()
                            map[id] = existOutParam.apply {
                                quantity = BigDecimal(value.toString())
                            }
                            procedureParamsMap.putAll(map)
                        }
                    }
        }

        fun update(position: Int) {
            itemValue = listData[position].procedure!!
            itemView.findViewById<TextView>(R.id.name_text).apply {
                text = itemValue!!.procedure!!.procedureName
            }
            // Looks up with the same nested id the listener uses, then shows the stored quantity
            // or 0.0 as materials do.
            val existOutParam = procedureParamsMap[itemValue!!.procedure!!.id]
            if (existOutParam != null) {
                itemView.findViewById<NCNumberView>(R.id.number_view).also {
                    it.setNumber(existOutParam.quantity!!.toDouble())
                }
            } else {
                itemView.findViewById<NCNumberView>(R.id.number_view).also {
                    it.setNumber(0.0)
                }
            }
        }
    }
}

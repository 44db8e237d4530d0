/*
 * Shows a RecyclerView list of material rows and section headers, and collects the quantity the
 * user wants to use for each material. Rows come in through setData or addAll, which also seed
 * default quantities for type-0 rows from totalQuantity. Each material row's number field writes
 * into one of two maps keyed by itemId: set materials (materialType 1) go to setMaterialMap and
 * all others to bulkMaterialMap. getCostMaterialParams merges both maps into the result.
 * totalQuantity should be set before rows are added, or the defaults come out as zero.
 */
package com.jaltero.procedure.module.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.ncui.input.NCNumberView
import com.jaltero.procedure.R
import com.jaltero.procedure.formatAttributesNew
import com.jaltero.procedure.formatDouble
import com.jaltero.procedure.formatNumberText
import com.jaltero.procedure.module.entities.CostMaterialParam
import com.jaltero.procedure.module.entities.ListMaterialEntity
import com.jaltero.procedure.module.entities.RequireMaterialItem
import java.math.BigDecimal

/**
 * The adapter holds the rows and both quantity maps, and the inner view holders read and change
 * them directly.
 */
class ManualMaterialAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row type 0 or 1 is a material row; any other type is a section header that shows its name.
     */
    private val listData = arrayListOf<ListMaterialEntity>()
    private val setMaterialMap = hashMapOf<String, CostMaterialParam>()
    private val bulkMaterialMap = hashMapOf<String, CostMaterialParam>()
    /**
     * Replaces all rows and drops the bulk quantities. The set quantities are rebuilt inside
     * addAll.
     */
    fun setData(list: List<ListMaterialEntity>) {
        listData.clear()
        bulkMaterialMap.clear()
        addAll(list)
    }

    /**
     * Set quantities are rebuilt from every type-0 row in the list, not only the new ones, so any
     * edit the user made to a set quantity is replaced by its default.
     */
    fun addAll(list: List<ListMaterialEntity>) {
        listData.addAll(list)
        setMaterialMap.clear()
        listData.filter { it.type == 0 }.forEach {
            // The default is totalQuantity times bomNum (1 if bomNum is missing), capped at
            // qualifiedQuantity. For example, totalQuantity 10 and bomNum 2 give 20, which becomes
            // 15 if only 15 are qualified.
            var default = it.material?.bomNum ?: BigDecimal.ONE
            var value = (totalQuantity?.multiply(default) ?: BigDecimal.ZERO)
            if (value > it.material?.qualifiedQuantity) {
                value = it.material?.qualifiedQuantity
            }
            // A later row with the same itemId overwrites the earlier entry.
            setMaterialMap[it.material!!.itemId!!] = CostMaterialParam(it.material!!.itemId,
                    value, it.material!!.materialType)
        }
        notifyDataSetChanged()
    }

    var totalQuantity: BigDecimal? = null

    /**
     * Empties the rows and the bulk entries but leaves setMaterialMap untouched, and does not
     * refresh the view.
     */
    fun clear() {
        listData.clear()
        bulkMaterialMap.clear()
    }

    /**
     * Set entries come first, then bulk entries. Seeded defaults can have a zero qty, while user
     * edits never store a qty of zero or less.
     */
    fun getCostMaterialParams(): ArrayList<CostMaterialParam> {
        val list = arrayListOf<CostMaterialParam>()
        list.addAll(setMaterialMap.values)
        list.addAll(bulkMaterialMap.values)
        return list
    }

    /**
     * The row's own type field is used directly as the view type, so onCreateViewHolder and
     * onBindViewHolder must both map it the same way.
     */
    override fun getItemViewType(position: Int): Int = listData[position].type

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0, 1 -> (holder as ManualMaterialViewHolder).update(position)
            else -> (holder as SectionViewHolder).update(listData[position].name!!)
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0, 1 -> ManualMaterialViewHolder(parent)
            else -> SectionViewHolder(parent)
        }
    }

    inner class ManualMaterialViewHolder(parent: ViewGroup?)
        : RecyclerView.ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.pd_item_material, parent, false)) {

        private var itemMaterial: RequireMaterialItem? = null
        /**
         * The listener is attached once per holder. It acts on whichever material update() bound
         * last, because itemMaterial changes each time the holder is rebound.
         */
        init {
            // Store the entered quantity in the map matching the material type
            itemView.findViewById<NCNumberView>(R.id.number_view).setOnChangeListener { number ->
                val quantity = BigDecimal.valueOf(number)
                if (itemMaterial?.materialType == 1) {
                    updateMaterialSetQuantity(quantity)
                    checkBomNumber()
                } else {
                    updateMaterialBulkQuantity(quantity)
                }
            }
        }

        /**
         * Binds the texts and then restores the number field from the map for this material's
         * type. With no map entry, the field is reset.
         */
        fun update(position: Int) {
            itemMaterial = listData[position].material
            itemView.findViewById<TextView>(R.id.name_text).text = itemMaterial!!.item!!.name
            itemView.findViewById<TextView>(R.id.code_text).text = itemMaterial!!.item!!.code
            itemView.findViewById<TextView>(R.id.attributes_text).text =
                    formatAttributesNew(context, itemMaterial!!.item!!.itemAttribute)
            itemView.findViewById<TextView>(R.id.number_text).text =
                    formatNumberText(context, "余料数量：${itemMaterial!!.qualifiedQuantity}${itemMaterial!!.item!!.unit}",
                            itemMaterial!!.qualifiedQuantity!!)
            val param = if (itemMaterial!!.materialType == 1) {
                //套料的
                val setParam = setMaterialMap[itemMaterial!!.itemId]
                setParam
            } else {
                val bulkParam = bulkMaterialMap[itemMaterial!!.itemId]
                // Only set materials get the difference label, so it is hidden for all other rows.
                itemView.findViewById<TextView>(R.id.inc_text).visibility = View.GONE
                bulkParam
            }
            if (param != null) {
                itemView.findViewById<NCNumberView>(R.id.number_view).setNumber(param.qty!!.toDouble())
            } else {
                itemView.findViewById<NCNumberView>(R.id.number_view).reset()
            }
            // Runs again after the number is restored so the label matches the restored value.
            if (itemMaterial!!.materialType == 1) {
                checkBomNumber()
            }
        }

        /**
         * A positive quantity creates or updates the entry. A quantity of zero or less removes it,
         * and if there is no entry, nothing is stored.
         */
        private fun updateMaterialSetQuantity(quantity: BigDecimal) {
            val param = setMaterialMap[itemMaterial!!.itemId]
            if (param == null) {
                if (quantity.toDouble() > 0) {
                    val cp = CostMaterialParam(itemMaterial!!.itemId, quantity, itemMaterial!!.materialType)
                    setMaterialMap[itemMaterial!!.itemId!!] = cp
                }
            } else {
                if (quantity.toDouble() <= 0) {
                    setMaterialMap.remove(itemMaterial!!.itemId!!)
                } else {
                    param.qty = quantity
                }
            }
        }

        /**
         * Follows the same create, update and remove rules as updateMaterialSetQuantity, but works
         * on bulkMaterialMap.
         */
        private fun updateMaterialBulkQuantity(quantity: BigDecimal) {
            val param = bulkMaterialMap[itemMaterial!!.itemId]
            if (param == null) {
                if (quantity.toDouble() > 0) {
                    val cp = CostMaterialParam(itemMaterial!!.itemId, quantity, itemMaterial!!.materialType)
                    bulkMaterialMap[itemMaterial!!.itemId!!] = cp
                }
            } else {
                if (quantity.toDouble() <= 0) {
                    bulkMaterialMap.remove(itemMaterial!!.itemId!!)
                } else {
                    param.qty = quantity
                }
            }
        }

        private fun checkBomNumber() {
            // Without a bomNum there is no target, so the label is hidden.
            if (itemMaterial!!.bomNum == null) {
                itemView.findViewById<TextView>(R.id.inc_text).visibility = View.GONE
                return
            }
            // This target is not capped by qualifiedQuantity. With totalQuantity 10, bomNum 2 and
            // a default capped at 15, the label reads "-5".
            val totalValue = totalQuantity?.multiply(itemMaterial!!.bomNum!!) ?: BigDecimal.ZERO
            when {
                // When the entry is above the target, the label shows the excess. For example, 23
                // against a target of 20 shows "+3".
                BigDecimal.valueOf(itemView.findViewById<NCNumberView>(R.id.number_view).getNumber()) > totalValue -> {
                    itemView.findViewById<TextView>(R.id.inc_text).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.inc_text).text =
                            "+${formatDouble(itemView.findViewById<NCNumberView>(R.id.number_view).getNumber() -
                                    totalValue.toDouble())}"
                }
                // When the entry is below the target, the label shows the shortfall with a minus
                // sign.
                BigDecimal.valueOf(itemView.findViewById<NCNumberView>(R.id.number_view).getNumber()) < totalValue -> {
                    itemView.findViewById<TextView>(R.id.inc_text).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.inc_text).text =
                            "-${formatDouble(totalValue.toDouble() -
                                    itemView.findViewById<NCNumberView>(R.id.number_view).getNumber())}"
                }
                else -> {
                    // An exact match hides the label.
                    itemView.findViewById<TextView>(R.id.inc_text).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Header rows only show the row's name, so that name must not be null.
     */
    inner class SectionViewHolder(parent: ViewGroup?)
        : RecyclerView.ViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.pd_material_list_section, parent, false)) {

        fun update(name: String) {
            itemView.findViewById<TextView>(R.id.section_name_text).text = name
        }
    }
}

/*
 * Lists procedures and marks one as chosen by matching ids, showing its tick and selected state.
 * Each row holder subscribes to clicks once and reports the procedure bound to it at tap time. The
 * function-style setItemClickListener also stores the tapped procedure as selectedProcedure before
 * reporting it. addAll sets the rows and the selection together. clear only empties the list, so a
 * redraw needs a later addAll or reset.
 */
package com.jaltero.modules.dashboard.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.modules.dashboard.entities.ProcedureBean
import com.jaltero.newcorepro.R

class ProcedureFilterAdapter(val context: Context) : RecyclerView.Adapter<ProcedureFilterAdapter.ProductsFilterViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(value: ProcedureBean?)
    }

    private val listData = mutableListOf<ProcedureBean>()

    /**
     * This must be set before any row is tapped. The click subscription reads it, and an unset
     * lateinit throws.
     */
    private lateinit var listener: OnItemClickListener

    /**
     * Rows compare only ids with this. A procedure whose id is null is never shown as chosen.
     */
    var selectedProcedure: ProcedureBean? = null

    fun setItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /** What a tap on a row reports to a listener given as a function: the row's procedure. */
    class ProcedureItemSelected(val procedureBean: ProcedureBean?)

    /**
     * A tap makes the row the chosen one (its tick shows at the listener's next redraw) and
     * reports it as a ProcedureItemSelected.
     */
    fun setItemClickListener(listener: (Any) -> Unit) {
        setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(value: ProcedureBean?) {
                selectedProcedure = value
                listener(ProcedureItemSelected(value))
            }
        })
    }

    /**
     * For a null or empty list, nothing changes: the rows, the selection and the screen stay as
     * they were.
     */
    fun addAll(list: List<ProcedureBean>?, selectedProcedure: ProcedureBean?) {
        if (list?.isNotEmpty() == true) {
            listData.addAll(list)
            this.selectedProcedure = selectedProcedure
            notifyDataSetChanged()
        }
    }

    /**
     * This does not notify the RecyclerView, so the old rows stay on screen until addAll or reset
     * redraws.
     */
    fun clear() {
        listData.clear()
    }

    fun reset() {
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductsFilterViewHolder {
        return ProductsFilterViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ProductsFilterViewHolder, position: Int) {
        holder.update(position)
    }

    inner class ProductsFilterViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_selection_info, parent, false)) {
        var itemValue: ProcedureBean? = null

        init {
            // itemValue is read at tap time, so a recycled holder reports the row it was last
            // bound to.
            RxView.clicks(itemView).subscribe { listener.onItemClick(itemValue) }
        }

        fun update(position: Int) {
            itemValue = listData[position]
            itemView.findViewById<TextView>(R.id.item_title).text = itemValue!!.procedureName
            // The null check keeps a null id from matching when selectedProcedure is null or also
            // has a null id.
            if (itemValue?.id != null && itemValue?.id == selectedProcedure?.id) {
                itemView.isSelected = true
                itemView.findViewById<ImageView>(R.id.item_tick).visibility = View.VISIBLE
            } else {
                itemView.isSelected = false
                itemView.findViewById<ImageView>(R.id.item_tick).visibility = View.GONE
            }
        }
    }
}

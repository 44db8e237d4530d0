/*
 * Shows procedures as rows with a name and, when the quantity is positive, a formatted quantity.
 * setData replaces the list in mListData, and each holder binds the entry at its position. A tap
 * on a row passes its bound ProcedureEntity to the OnAdapterActionListener.
 */
package com.jaltero.modules.procedure.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaltero.formatDecimal
import com.jaltero.modules.procedure.entities.ProcedureEntity
import com.jaltero.newcorepro.R
import com.jaltero.ncui.utils.DelayClick

class ProcedureListAdapter(val context: Context) : RecyclerView.Adapter<ProcedureListAdapter.ProcedureListViewHolder>() {

    /**
     * Receives the entity of the tapped row.
     */
    interface OnAdapterActionListener {
        fun onItemClick(value: ProcedureEntity)
    }

    private var mActionListener: OnAdapterActionListener? = null

    private val mListData = mutableListOf<ProcedureEntity>()

    /**
     * The listener is taken from the context only if the context implements
     * OnAdapterActionListener; otherwise taps do nothing, since nothing else here sets it.
     */
    init {
        if(context is OnAdapterActionListener) {
            mActionListener = context
        }
    }

    fun setData(list: List<ProcedureEntity>?) {
        // A null list leaves the current rows untouched.
        list?: return
        mListData.clear()
        mListData.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProcedureListViewHolder {
        return ProcedureListViewHolder(parent)
    }

    override fun getItemCount(): Int = mListData.size

    override fun onBindViewHolder(holder: ProcedureListViewHolder, position: Int) {
        holder.update(position)
    }

    inner class ProcedureListViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.procedure_list_item, parent, false)
    ) {
        private var itemValue: ProcedureEntity? = null

        /**
         * The click handler is registered once per holder and reads itemValue at tap time, so a
         * recycled holder reports the entity it currently shows; before the first bind itemValue
         * is null and the tap is ignored.
         */
        init {
            DelayClick(itemView).onClick { _ ->
                itemValue?.let { value -> mActionListener?.onItemClick(value) }
            }
        }

        fun update(position: Int) {
            itemValue = mListData[position]

            val name: TextView = itemView.findViewById(R.id.nameTv)
            name.text = itemValue?.name

            // A null quantity counts as 0.0, so null or 0 hides the view while 2.5 shows it with
            // the formatDecimal text. The else branch resets recycled rows that were made visible
            // for an earlier item.
            if ((itemValue?.quantity?.toDouble() ?: 0.0) > 0) {
                itemView.findViewById<TextView>(R.id.quantityTv).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.quantityTv).text = formatDecimal(itemValue?.quantity)
            }
            else {
                itemView.findViewById<TextView>(R.id.quantityTv).visibility = View.GONE
            }
        }
    }
}

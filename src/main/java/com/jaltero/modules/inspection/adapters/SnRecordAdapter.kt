/*
 * Lists serial-number strings in a RecyclerView, one title-text row per string. Both setters
 * replace the whole list and refresh it, taking either plain strings or the sn field of serial
 * records.
 */
package com.jaltero.modules.inspection.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.jaltero.modules.procedure.entities.SnRecordsBean
import com.jaltero.newcorepro.R

class SnRecordAdapter(val context: Context) : RecyclerView.Adapter<SnRecordAdapter.SnRecordViewHolder>() {
    private val listData = ArrayList<String>()

    fun setData(list: List<String>) {
        listData.clear()
        listData.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * A null list is ignored and keeps the rows already shown, whereas an empty list clears them.
     */
    fun setSnData(list: List<SnRecordsBean>?) {
        if (list == null) return
        listData.clear()
        // Keeps the order of the beans, one row per bean.
        list.forEach {
            listData.add(it.sn)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SnRecordViewHolder {
        return SnRecordViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: SnRecordViewHolder, position: Int) {
        holder.update(position)
    }

    inner class SnRecordViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.title_text_view, parent, false)) {

        fun update(position: Int) {
            itemView.findViewById<TextView>(R.id.title_text).text = listData[position]
        }

    }
}

/*
 * Shows a production order's operation log in list order. setData replaces the rows, and addData
 * appends a further page; both redraw everything. A row tap hands its bean to the listener set
 * with setMOnClickLinkListener, and does nothing before one is set.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.modules.productiontask.entities.ProductOpLogBean
import com.jaltero.newcorepro.R

/**
 * The rows of a production order's operation log: operator, what was done, time.
 */
class ProductOpLogAdapter(val context: Context) : RecyclerView.Adapter<ProductOpLogAdapter.LogHolder>() {
    private val list = ArrayList<ProductOpLogBean>()
    private var onClickLink: ((ProductOpLogBean) -> Unit)? = null

    inner class LogHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.product_op_log_item, parent, false))

    fun setMOnClickLinkListener(listener: (ProductOpLogBean) -> Unit) {
        onClickLink = listener
    }

    /**
     * Clears first, so a null argument leaves the log empty.
     */
    fun setData(data: List<ProductOpLogBean>?) {
        list.clear()
        list.addAll(data ?: emptyList())
        notifyDataSetChanged()
    }

    fun addData(data: List<ProductOpLogBean>) {
        list.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LogHolder(parent)

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: LogHolder, position: Int) {
        val item = list[position]
        holder.itemView.findViewById<TextView>(R.id.tvOperator).text = item.operatorName
        holder.itemView.findViewById<TextView>(R.id.tvContent).text = item.content
        // createTime is shown as the text it already is, with no formatting.
        holder.itemView.findViewById<TextView>(R.id.tvTime).text = item.createTime
        holder.itemView.setOnClickListener { onClickLink?.invoke(item) }
    }
}

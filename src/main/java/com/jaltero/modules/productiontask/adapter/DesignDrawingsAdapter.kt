/*
 * Binds a list of AttachInfo attachments into a RecyclerView: each row shows the name, a thumbnail
 * (or a fixed PDF icon), and a label naming the procedures that can see the attachment. setData
 * replaces both the attachments and the ProcessTask list together and redraws every row. While
 * binding, each row matches its attachment's procedure ids against that task list to build the
 * label. Row clicks are handled by ItemClickListener, which receives the holder.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jaltero.bean.AttachInfo
import com.jaltero.bean.ProcessTask
import com.jaltero.newcorepro.R
import com.jaltero.util.ImageUtil
import com.squareup.picasso.Picasso

class DesignDrawingsAdapter(val context: Context) : RecyclerView.Adapter<DesignDrawingsAdapter.ItemViewHolder>() {

    /**
     * Empty until setData is called, so the list shows no rows.
     */
    private var dataList: List<AttachInfo> = emptyList()

    /**
     * Reading this before setOnItemClickListener has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: OnItemClickListener

    private var processingTask: List<ProcessTask>? = null

    inner class ItemViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.production_task_design_drawing_item, parent, false)) {
        var imageUrl: String? = null

        init {
            this.itemView.setOnClickListener(ItemClickListener(this))
        }

        fun update(position: Int) {

            val itemData = dataList[position]
            itemView.tag = position
            itemView.findViewById<TextView>(R.id.tv_phone_name).text = itemData.name

            val type = itemData.type
            val url = itemData.url

            if (type == "application/pdf") {
                imageUrl = url
                // A recycled view may still have a thumbnail request pending from an earlier bind;
                // cancelling it stops that image from replacing the PDF icon.
                Picasso.with(context).cancelRequest(itemView.findViewById<ImageView>(R.id.itemImage))
                itemView.findViewById<ImageView>(R.id.itemImage).setImageResource(R.drawable.ic_pdf)
            } else {
                imageUrl = url
                Picasso.with(context)
                        .load(ImageUtil.formatQiniuThumbnail(imageUrl, 80, 80))
                        .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                        .into(itemView.findViewById<View>(R.id.itemImage) as ImageView)
            }


            val size = itemData.procedures.size

            // Only the counts are compared: an attachment with 3 procedures and 3 tasks gets the
            // all-visible label whatever the ids are.
            if (processingTask != null && size == processingTask!!.size) {
                itemView.findViewById<TextView>(R.id.tvProcedureVisibility).text = "全部工序可见"
            } else {
                val builder = StringBuilder()

                // Each attachment procedure is matched by id against every task, and each match
                // adds its name plus "、"; ids [2,5] with tasks Cut(2) and Weld(5) give
                // "Cut、Weld、".
                itemData.procedures.forEach { procedure ->

                    processingTask?.forEach {
                        if (procedure.id == it.procedure.id) {
                            builder.append("${it.procedure.procedureName}、")
                        }
                    }
                }

                var procedureName = builder.toString()

                // Drops the trailing separator, so "Cut、Weld、" becomes "Cut、Weld"; with no match,
                // or a null task list, the label stays empty.
                if (procedureName.isNotEmpty()) {
                    procedureName = procedureName.substring(0, procedureName.length - 1)
                }

                itemView.findViewById<TextView>(R.id.tvProcedureVisibility).text = procedureName
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.update(position)
    }

    /**
     * Both lists are swapped in one call, so the visibility labels always match the task list
     * passed with the attachments.
     */
    fun setData(image: List<AttachInfo>, processingTask: List<ProcessTask>?) {
        dataList = image
        this.processingTask = processingTask
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }


    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}

package com.jaltero.modules.index.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jaltero.modules.index.entitties.MessageEntity
import com.jaltero.modules.index.entitties.MessageItemData
import com.jaltero.newcorepro.R

/**
 * Lists MessageItemData rows. The listener is taken from the context only when that context
 * implements OnMessageSelectListener; otherwise every callback is skipped.
 */
class MessageAdapter(val context : Context) : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    interface OnMessageSelectListener{
        fun onItemClick(value: MessageEntity)
        fun onItemLongClick(value: MessageEntity , v:View)
        fun onMessageSelect(select: Boolean , value: MessageEntity)
    }

    private var mOnSelectListener : OnMessageSelectListener? = null

    private val mListData = mutableListOf<MessageItemData>()
    var isEditable = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        if (context is OnMessageSelectListener){
            mOnSelectListener = context
        }
    }

    /**
     * A null list is ignored. Items are appended after existing rows, so call clear() first to
     * replace them.
     */
    fun addData(list: List<MessageItemData>?){
        if (list == null) return
        mListData.addAll(list)
        notifyDataSetChanged()
    }

    fun clear(){
        mListData.clear()
    }

    fun resetEditable(){
        mListData.forEach {
            it.isSelect = false
        }
        notifyDataSetChanged()
    }

    fun selectAll() {
        mListData.forEach {
            it.isSelect = true
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the messageItem of each selected row, in list order. A selected row whose
     * messageItem is null throws here.
     */
    val selectMessages : List<MessageEntity> get() {
        val list = mutableListOf<MessageEntity>()
        mListData.filter { it.isSelect }.forEach {
            list.add(it.messageItem!!)
        }
        return list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        return MessageViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.update(position)
    }
    inner class MessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(context).inflate(R.layout.message_item , parent , false)
    ){
        var itemValue : MessageItemData? = null
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A click arriving after the row was removed, or before layout, reports
                    // NO_POSITION and is ignored.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    // In edit mode a tap toggles this row's selection, rebinds only this row and
                    // reports the new state. Outside edit mode it opens the message.
                    if (isEditable){
                        itemValue!!.isSelect = !itemValue!!.isSelect
                        notifyItemChanged(adapterPosition)
                        mOnSelectListener?.onMessageSelect(itemValue!!.isSelect , itemValue!!.messageItem!!)
                    }else{
                        if (mOnSelectListener != null && itemValue != null){
                            mOnSelectListener!!.onItemClick(itemValue!!.messageItem!!)
                        }
                    }
                }
            })
            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    if (adapterPosition == RecyclerView.NO_POSITION) return false
                    if (isEditable){
                        // long clicks are ignored while editing
                    }else{
                        if (mOnSelectListener != null && itemValue != null){
                            mOnSelectListener!!.onItemLongClick(itemValue!!.messageItem!!, itemView)
                        }
                    }
                    // Returning true consumes the long press even while editing, so no click
                    // follows it.
                    return true
                }
            })
        }
        fun update(position: Int){

            mListData[position].also { data ->
                val value = data.messageItem!!
                // Refreshed on every bind, so the click handlers act on whichever row this
                // recycled holder now shows.
                this.itemValue = data

                itemView.findViewById<TextView>(R.id.nameTv).text = value.title
                itemView.findViewById<TextView>(R.id.infoTv).text = value.content
                itemView.findViewById<TextView>(R.id.timeTv).text = value.create_time

                if (isEditable){
                    itemView.findViewById<ImageView>(R.id.selectIcon).visibility = View.VISIBLE
                    // The selected state is applied only in edit mode.
                    itemView.isSelected = data.isSelect
                }else{
                    itemView.findViewById<ImageView>(R.id.selectIcon).visibility = View.GONE
                }

                // Only status 1 shows the read icon; null or any other value shows unread.
                if (value.status == null || value.status != 1){
                    itemView.findViewById<ImageView>(R.id.msgIcon).setImageResource(R.mipmap.ic_message_unread)
                }else{
                    itemView.findViewById<ImageView>(R.id.msgIcon).setImageResource(R.mipmap.ic_message_read)
                }
            }


        }
    }
}

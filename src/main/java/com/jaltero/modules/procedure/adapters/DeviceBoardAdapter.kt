/*
 * Shows an ordered list of MachineBean slots, numbering each row from 1 and drawing entries with
 * id 0 as empty dashed placeholders. The host registers callbacks through the setters. The move
 * icon and a long press hand the row's position to those callbacks. Dropping a drag onto a row
 * reads the dragged index from the drop's clip data, reports both beans to the swap callback,
 * swaps them in mListData and redraws every row. mListData is the one list that binding, drag
 * handling and the data methods all read and change.
 */
package com.jaltero.modules.procedure.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.modules.procedure.entities.MachineBean
import com.jaltero.newcorepro.R
import java.util.Collections

/**
 * 编辑工序adapter
 */
class DeviceBoardAdapter(val context: Context) : RecyclerView.Adapter<DeviceBoardAdapter.DeviceBoardAdapterViewHolder>() {
    /**
     * Called on drop with the dragged bean, then the target bean, then the target's 1-based
     * position, then the dragged row's 1-based position.
     */
    private var mOnSwapItemListener: ((m1: MachineBean, m2: MachineBean, pos1: Int, pos2: Int) -> Unit)? = null
    private var mOnLongClickListener: ((pos: Int, view: View) -> Unit)? = null

    private var mOnclickMoveListener: ((Int, MachineBean) -> Unit)? = null
    /**
     * Public and mutable, so any change made to it outside this class needs a notify call before
     * the rows reflect it.
     */
    val mListData: MutableList<MachineBean> = arrayListOf()

    inner class DeviceBoardAdapterViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device_board, parent, false)) {
        // Set to the row's position on long press; drag events compare it with the bound position
        // to find the pressed row. It starts at NO_POSITION, so no row matches before a long
        // press.
        var onLongpostion = RecyclerView.NO_POSITION

        @SuppressLint("SetTextI18n")
        fun update(position: Int) {
            val data = mListData[position]
            val tvPostion = itemView.findViewById<TextView>(R.id.tv_postion)
            tvPostion.text = "${position + 1}"
            // Id 0 marks an empty slot, shown with a dashed image, a blank grey name and no move
            // icon.
            if (data.id == 0) {
                itemView.findViewById<ImageView>(R.id.iv_dash).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_line).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_device_name).text = ""
                itemView.findViewById<TextView>(R.id.tv_device_name).setBackgroundColor(Color.parseColor("#FFF5F5F5"))
                itemView.findViewById<ImageView>(R.id.iv_move).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_move).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_dash).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.iv_line).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_device_name).text = data.machineName
                itemView.findViewById<TextView>(R.id.tv_device_name).setBackgroundColor(Color.WHITE)
            }

            // Reads adapterPosition when clicked rather than the bound position, so it still
            // reports the right row if the row has moved since binding.
            itemView.findViewById<ImageView>(R.id.iv_move).setOnClickListener {
                mOnclickMoveListener?.invoke(adapterPosition, data)
            }

            itemView.findViewById<FrameLayout>(R.id.fl_borad).setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    mOnLongClickListener?.invoke(this@DeviceBoardAdapterViewHolder.adapterPosition, itemView.findViewById<FrameLayout>(R.id.fl_borad))
                    onLongpostion = adapterPosition
                    return true
                }
            })
            // The drag listener keeps the position from this bind. notifyDataSetChanged after a
            // swap rebinds rows, which renews it.
            dragListener(adapterPosition)

        }

        private fun dragListener(position: Int) {
            itemView.findViewById<FrameLayout>(R.id.fl_borad).setOnDragListener { v, event ->

                when (event?.action) {
                    DragEvent.ACTION_DROP -> {
                        // The first clip item's text must hold the dragged row's index as a
                        // decimal number. Other text makes toInt throw.
                        val item = event.clipData.getItemAt(0)
                        val draggedIndexText = item.text
                        val draggedIndex = draggedIndexText.toString().toInt()
                        // For example, dragging index 4 onto index 1 reports (bean at 4, bean at
                        // 1, 2, 5), before the swap.
                        mOnSwapItemListener?.invoke(mListData[draggedIndex], mListData[position], position + 1, draggedIndex + 1)
                        Collections.swap(mListData, draggedIndexText.toString().toInt(), position)
                        // Both swapped rows and their shown numbers change, so every row is
                        // rebound.
                        notifyDataSetChanged()
                    }
                    DragEvent.ACTION_DRAG_LOCATION -> {
                        // Shows the mask only while the drag is over the row that was
                        // long-pressed.
                        if (onLongpostion == position) {
                            itemView.findViewById<FrameLayout>(R.id.fl_mask).visibility = View.VISIBLE
                        }
                    }
                    // Only the long-pressed row resets its mask, line image and name colours.
                    DragEvent.ACTION_DRAG_ENDED -> {
                        if (onLongpostion == position) {
                            itemView.findViewById<FrameLayout>(R.id.fl_mask).visibility = View.GONE
                            itemView.findViewById<ImageView>(R.id.iv_line).setImageResource(R.drawable.shape_line_2)
                            itemView.findViewById<TextView>(R.id.tv_device_name).setTextColor(Color.parseColor("#FF666666"))
                            itemView.findViewById<TextView>(R.id.tv_device_name).setBackgroundColor(Color.WHITE)
                        }
                    }

                }
                // Returning true for every action keeps this view receiving the later drag events,
                // including the drop.
                true
            }
        }


    }

    fun setData(list: List<MachineBean>?) {
        // A null list leaves the current data and rows as they are.
        if (list == null) return
        mListData.clear()
        mListData.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<MachineBean>) {
        mListData.addAll(list)
        notifyDataSetChanged()
    }

    fun setMoveListener(listener: (Int, MachineBean) -> Unit) {
        mOnclickMoveListener = listener
    }

    fun setSwapListener(listener: (MachineBean, MachineBean, pos1: Int, pos2: Int) -> Unit) {
        mOnSwapItemListener = listener
    }

    fun setOnLongClickListener(listener: (pos: Int, view: View) -> Unit) {
        mOnLongClickListener = listener
    }

    /**
     * Does not notify, so rows already on screen stay until the next notify call.
     */
    fun clear() {
        mListData.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceBoardAdapterViewHolder {
        return DeviceBoardAdapterViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    override fun onBindViewHolder(holder: DeviceBoardAdapterViewHolder, position: Int) {
        holder.update(position)
    }


}

/*
 * Every bind reads the row's bill from the order bean and writes its texts. It then decides each
 * action button's visibility from bill.state alone, re-setting every button and click each time,
 * so a reused row keeps nothing from the order it showed before. Clicks go to OnOperateBtnClick
 * with the bill id and its number. Voiding and opening also pass the bean's material and
 * processing flags. With no listener set, the taps do nothing.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jaltero.BILL_TASK_DISCARD
import com.jaltero.BILL_TASK_DOING
import com.jaltero.BILL_TASK_FINISHED
import com.jaltero.BILL_TASK_NOT_PREPARE_MATERIAL
import com.jaltero.BILL_TASK_PENDING
import com.jaltero.modules.productiontask.entities.CustomProductionOrderItemBean
import com.jaltero.newcorepro.R

/**
 * The production order list: a row per order (number, state, plan dates, products, tags) with the
 * actions its state allows: pending -> dispatch, delete; no materials / producing -> finish, void;
 * voided -> delete; finished -> none. setData appends a page, clear empties the list.
 */
class ProductionOrderAdapter(val context: Context) : RecyclerView.Adapter<ProductionOrderAdapter.ItemViewHolder>() {

    /**
     * Grows a page at a time through setData; only clear empties it.
     */
    private val dataList = mutableListOf<CustomProductionOrderItemBean>()
    private var listener: OnOperateBtnClick? = null

    fun setOperateClickListener(listener: OnOperateBtnClick) {
        this.listener = listener
    }

    /**
     * A null page adds nothing but still redraws.
     */
    fun setData(list: List<CustomProductionOrderItemBean>?) {
        dataList.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    fun clear() {
        dataList.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(parent)

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.update(dataList[position])

    inner class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.production_order_list_item, parent, false)) {

        fun update(item: CustomProductionOrderItemBean) {
            val bill = item.bill
            // A missing number becomes "", and that is what every callback receives.
            val number = bill.number ?: ""
            itemView.findViewById<TextView>(R.id.tvNumber).text = number
            // A state outside the five constants shows an empty label.
            itemView.findViewById<TextView>(R.id.tvState).text = when (bill.state) {
                BILL_TASK_PENDING -> "待派发"
                BILL_TASK_NOT_PREPARE_MATERIAL -> "未备料"
                BILL_TASK_DOING -> "生产中"
                BILL_TASK_FINISHED -> "已完成"
                BILL_TASK_DISCARD -> "已作废"
                else -> ""
            }
            itemView.findViewById<TextView>(R.id.tvDate).text = "${bill.startDate ?: ""} ~ ${bill.dueDate ?: ""}"
            itemView.findViewById<TextView>(R.id.tvProducts).text =
                    bill.productions.orEmpty().joinToString("，") { "${it.item.name ?: ""} ${it.quantity.toPlainString()}${it.item.unit ?: ""}" }
            itemView.findViewById<TextView>(R.id.tvTags).text = bill.tags.orEmpty().joinToString(" ") { it.name ?: "" }
            // Both of these states allow finishing and voiding.
            val working = bill.state == BILL_TASK_NOT_PREPARE_MATERIAL || bill.state == BILL_TASK_DOING
            button(R.id.btnPending, bill.state == BILL_TASK_PENDING) { listener?.onPendingBtnClick(bill.id, number) }
            // Deletion is offered only before dispatch or after voiding.
            button(R.id.btnDelete, bill.state == BILL_TASK_PENDING || bill.state == BILL_TASK_DISCARD) { listener?.onDeleteBtnClick(bill.id, number) }
            button(R.id.btnFinish, working) { listener?.onFinishBtnClick(bill, number) }
            button(R.id.btnDiscard, working) {
                listener?.onDiscardBtnClick(bill.id, number, item.is_material_prepared, item.is_processing)
            }
            // A finished order hides the whole action bar, on top of its buttons already being
            // hidden.
            itemView.findViewById<View>(R.id.operateLayout).visibility = if (bill.state == BILL_TASK_FINISHED) View.GONE else View.VISIBLE
            itemView.setOnClickListener {
                listener?.onItemClick(bill.id, number, item.is_material_prepared, item.is_processing)
            }
        }

        // Sets one button's visibility and click together, so no button keeps the state of an
        // earlier row.
        private fun button(id: Int, shown: Boolean, click: () -> Unit) {
            itemView.findViewById<Button>(id).apply {
                visibility = if (shown) View.VISIBLE else View.GONE
                setOnClickListener { click() }
            }
        }
    }

    /**
     * Only onFinishBtnClick gets the whole bill; the other callbacks get its id and number.
     */
    interface OnOperateBtnClick {
        fun onDeleteBtnClick(orderId: Long, number: String)
        fun onPendingBtnClick(orderId: Long, orderNumber: String)
        fun onDiscardBtnClick(orderId: Long, number: String, materialPrepared: Int, isProcessing: Int)
        fun onFinishBtnClick(itemBill: com.jaltero.modules.productiontask.entities.ItemBill, orderNumber: String)
        fun onItemClick(orderId: Long, orderNumber: String, is_material_prepared: Int, is_processing: Int)
    }
}

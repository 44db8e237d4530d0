/*
 * Binds a list of order records into recycler rows and reports row taps and action-button taps
 * back to a single listener. The owner feeds data through addAll and clear, and each call redraws
 * the whole list. onBindViewHolder hands each position to the holder's update, which reads the
 * record from the shared list and sets the text, color and visibility of every view in the row.
 * Because holders are reused across positions, update resets each view it may have changed for an
 * earlier record before applying the current one. Click streams are subscribed once per holder and
 * act on whichever record was last bound.
 */
package com.jaltero.modules.order.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.OrderItem
import com.jaltero.helper.CurrencyHelper
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.helper.orderActionMsg
import com.jaltero.modules.order.views.OrderPurchaseProgress
import com.jaltero.newcorepro.R

import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

class OrderAdapter(private val context: Context): RecyclerView.Adapter<OrderAdapter.OrderViewHolder>() {

    /**
     * Backing list shared by the adapter and all holders; addAll appends rather than replaces, so
     * a caller wanting a fresh list calls clear first.
     */
    private var listData = ArrayList<OrderItem>()

    /**
     * Receives both kinds of click; while it is null, clicks are dropped without effect.
     */
    var itemListener: OnAdapterItemListener? = null

    fun addAll(items: List<OrderItem>) {
        listData.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Empties the list and redraws the rows.
     */
    fun clear() {
        listData.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        return OrderViewHolder(parent)
    }

    override fun getItemCount() = listData.size

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        holder.update(position)
    }

    /**
     * Inner so it can read the adapter's listData, context and itemListener; the row is inflated
     * without attaching to the parent, since RecyclerView attaches it itself.
     */
    inner class OrderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order_list_item, parent, false)) {
        var itemValue: OrderItem? = null
        var itemPosition: Int? = null
        /**
         * The default title and number colors, captured at inflation so update can restore them
         * when a row greyed for status 6 is rebound to another record.
         */
        private val titleColors = itemView.findViewById<TextView>(R.id.item_title).textColors
        private val textColors = itemView.findViewById<TextView>(R.id.item_text).textColors

        /**
         * Subscribed once per holder, not per bind; throttleFirst passes the first click and drops
         * any further clicks within the following second.
         */
        init {
            // Throttled clicks: the whole item opens it, the action button triggers the order action
            RxView.clicks(itemView).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                // Read at click time, so the click acts on the record bound now; before the first
                // bind both values are null and the click does nothing.
                val value = itemValue
                val position = itemPosition
                if (value != null && position != null) {
                    itemListener?.onItemClickListener(value, position)
                }
            }
            RxView.clicks(itemView.findViewById<Button>(R.id.checkout_btn)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                val value = itemValue
                if (value != null) {
                    itemListener?.onActionClickListener(value)
                }
            }
        }

        /**
         * Runs on every bind and writes every view's state for this record; each condition sets
         * both outcomes, so no state carries over from a recycled row.
         */
        fun update(position: Int) {
            itemPosition = position
            itemValue = listData[position]
            val orderStatus = itemValue!!.orderStatus
            val isAllBatchAudit= itemValue!!.isAllBatchAudit
            val nodes=itemValue?.orderProcess?.nodes
            // The first value of this result becomes either the button text or the status label
            // below, depending on the status.
            val orderActionReturn= orderActionMsg(orderStatus,isAllBatchAudit,nodes)
            if(SystemConfigHelper.isMultiCurrency()){
                itemView.findViewById<TextView>(R.id.currency_tag).visibility = View.VISIBLE
                CurrencyHelper.setCurrencyDescTextView(context,itemValue!!.currency,itemView.findViewById(R.id.currency_tag))
            }else{
                itemView.findViewById<TextView>(R.id.currency_tag).visibility = View.GONE
                //如果不启用货币的描述的话则设置为不可见
            }
            if(itemValue!!.customerName!=null&&!itemValue!!.customerName.isNullOrBlank()){
                itemView.findViewById<TextView>(R.id.item_title).text = itemValue!!.customerName
            }else{
                itemView.findViewById<TextView>(R.id.item_title).text = ""
            }
            // The stored time is parsed with the full pattern and shown without year and seconds;
            // a createTime that does not match the parse pattern makes parse throw, and the bind
            // fails.
            val dateformat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val dateFormat = SimpleDateFormat("MM-dd HH:mm")

            if(itemValue!!.createTime!=null&&!itemValue!!.createTime.isNullOrBlank()){
                itemView.findViewById<TextView>(R.id.item_time).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.item_time).text = dateFormat.format(dateformat.parse(itemValue!!.createTime))
            }else{
                itemView.findViewById<TextView>(R.id.item_time).visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.item_text).text = itemValue!!.orderNumber
            // Restores the default colors and hides both tags before the status branch, because
            // only some statuses set them.
            itemView.findViewById<TextView>(R.id.item_title).setTextColor(titleColors)
            itemView.findViewById<TextView>(R.id.item_text).setTextColor(textColors)
            itemView.findViewById<ImageView>(R.id.success_tag).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.abandon_tag).visibility = View.GONE
            // Only a createClient value of 2 shows the origin flag with its fixed text.
            if(itemValue!!.createClient==2){
                itemView.findViewById<TextView>(R.id.from_flag).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.from_flag).text="客户下单"
            }else{
                itemView.findViewById<TextView>(R.id.from_flag).visibility = View.GONE
            }
            // Statuses up to 4 show the action button labelled from orderActionMsg; higher
            // statuses hide it and show the same label as plain status text.
            if(itemValue!!.orderStatus<=4){
                itemView.findViewById<Button>(R.id.checkout_btn).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.order_status).visibility = View.GONE
                itemView.findViewById<Button>(R.id.checkout_btn).text = orderActionReturn.first
            } else {
                itemView.findViewById<Button>(R.id.checkout_btn).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.order_status).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.order_status).text = orderActionReturn.first

                // Status 5 colors the label and shows the success tag; status 6 greys the title,
                // number and label and shows the abandon tag; any other value keeps the defaults
                // restored above.
                when(itemValue!!.orderStatus) {
                    4 -> {
                        itemView.findViewById<TextView>(R.id.order_status).setTextColor(ContextCompat.getColor(context, R.color.pendding_color))
                    }
                    5 -> {
                        itemView.findViewById<TextView>(R.id.order_status).setTextColor(ContextCompat.getColor(context, com.jaltero.inventory.R.color.text_green))
                        itemView.findViewById<ImageView>(R.id.success_tag).visibility = View.VISIBLE
                    }
                    6 -> {
                        itemView.findViewById<TextView>(R.id.item_title).setTextColor(ContextCompat.getColor(context, com.jaltero.ncui.R.color.secondary_text))
                        itemView.findViewById<TextView>(R.id.item_text).setTextColor(ContextCompat.getColor(context, com.jaltero.ncui.R.color.secondary_text))
                        itemView.findViewById<TextView>(R.id.order_status).setTextColor(ContextCompat.getColor(context, com.jaltero.ncui.R.color.secondary_text))
                        itemView.findViewById<ImageView>(R.id.abandon_tag).visibility = View.VISIBLE
                    }
                }
            }
            // Any non-zero returnStatus shows the return flag, and the same rule applies to
            // rejectStatus and its flag below.
            if(itemValue!!.returnStatus==0){
                itemView.findViewById<TextView>(R.id.return_flag).visibility = View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.return_flag).visibility = View.VISIBLE
            }
           if(itemValue!!.rejectStatus==0){
                itemView.findViewById<TextView>(R.id.reject_flag).visibility = View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.reject_flag).visibility = View.VISIBLE
            }
            // The customer order number is shown only when the system config enables its input.
            if(SystemConfigHelper.inputCustomerOrderNumber){
                itemView.findViewById<TextView>(R.id.item_customer_order_number).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.item_customer_order_number).text = itemValue!!.customerOrderNumber
            }else{
                itemView.findViewById<TextView>(R.id.item_customer_order_number).visibility = View.GONE
            }

            // Hidden first so a recycled row never keeps the bar from an earlier record; it is
            // shown and filled only for statuses up to 5 whose process has nodes, and a null
            // record counts as status 0 in this check.
            itemView.findViewById<OrderPurchaseProgress>(R.id.order_purchase_progress).visibility = View.GONE
            if((itemValue?.orderStatus ?: 0) <=5 && itemValue?.orderProcess != null && itemValue?.orderProcess?.nodes != null){
                itemView.findViewById<OrderPurchaseProgress>(R.id.order_purchase_progress).visibility = View.VISIBLE
                itemView.findViewById<OrderPurchaseProgress>(R.id.order_purchase_progress).addProgressItem(itemValue!!)
            }

        }
    }

    /**
     * Implemented by the owner and assigned to itemListener; the item callback receives the bound
     * position, while the action callback receives only the record.
     */
    interface OnAdapterItemListener {
        fun onItemClickListener(value: OrderItem, position: Int)
        fun onActionClickListener(value: OrderItem)
    }

}

/*
 * Shows one row per assignee with the name, the assignee's machine names joined into one line, and
 * an add-machine button. The list and the two flags that control the button come in together
 * through setData, which redraws every row. Each bind writes the row position into the button's
 * tag. The click handler, throttled to one event per second, reads that tag to find the row's
 * machines and passes them to the listener from setOnOperateClickListener. That listener is
 * lateinit, so it has to be set before the first click reaches it.
 */
package com.jaltero.modules.productiontask.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.BILL_TASK_DOING
import com.jaltero.bean.AssigneeInfoBean
import com.jaltero.bean.MachineItem
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.production_task_charge_person_item.view.*

import java.util.concurrent.TimeUnit

class ProcedureChargePersonAdapter(val context: Context) : RecyclerView.Adapter<ProcedureChargePersonAdapter.ItemViewHolder>() {
    /**
     * Publicly writable, but assigning it directly does not notify the RecyclerView; only setData
     * refreshes the rows.
     */
    var dataList = emptyList<AssigneeInfoBean>()
    /**
     * A value of 1 marks outsourced processing, which hides the add-machine button in every row.
     */
    private var outsourcing = 0
    /**
     * Compared against BILL_TASK_DOING; only that state enables the button.
     */
    private var state = 0
    private lateinit var listener: OnOperateButtonClickListener

    inner class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.production_task_charge_person_item, parent, false)) {

        init {
            RxView.clicks(itemView.tvAddMachine)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        // The tag is null until the first bind. The size check skips stale
                        // positions: with the tag at 3 and a list of 3 items, the click is
                        // ignored.
                        if (itemView.tvAddMachine.tag != null &&
                                dataList.size > itemView.tvAddMachine.tag as Int) {
                            listener.onAddMachineBtnClick(itemView.tvAddMachine.tag as Int, dataList[itemView.tvAddMachine.tag as Int].machineValues)
                        }
                    }
        }

        fun update(position: Int) {
            val itemBean = dataList[position]
            itemView.tvAddMachine.tag = position
            itemView.tvChargePersonName.text = itemBean.assigneeName
            val machineList = itemBean.machineValues
            if (!machineList.isNullOrEmpty()) {
                itemView.tvMachines.visibility = View.VISIBLE
                val machines = StringBuilder()
                // For machines A, B and C the text becomes A、B、C, because no separator is added
                // after the last index.
                machineList.forEachIndexed { index, it ->
                    machines.append(it.name)
                    if (index < machineList.size - 1) {
                        machines.append("、")
                    }
                }
                // The joined names are shown after a fixed label.
                itemView.tvMachines.text = "设备：$machines"
            } else {
                // A null or empty machine list removes the line from the layout completely.
                itemView.tvMachines.visibility = View.GONE
            }
            // outsourcing: 是否是外协加工；如果不是外协，就可以显示添加设备
            if (outsourcing == 1) {
                itemView.tvAddMachine.visibility = View.GONE
            } else {
                itemView.tvAddMachine.visibility = View.VISIBLE
            }
            // While the task is doing and it is not outsourced, the button is shown and enabled.
            // Otherwise it stays GONE when outsourced, or INVISIBLE hides it but keeps its space.
            if (outsourcing != 1 && state == BILL_TASK_DOING) {
                itemView.tvAddMachine.visibility = View.VISIBLE
                itemView.tvAddMachine.isEnabled = true
            } else {
                itemView.tvAddMachine.visibility = if (outsourcing == 1) View.GONE else View.INVISIBLE
                itemView.tvAddMachine.isEnabled = false
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ItemViewHolder {
        return ItemViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ProcedureChargePersonAdapter.ItemViewHolder, position: Int) {
        holder.update(position)
    }

    fun setData(data: List<AssigneeInfoBean>, outsourcing: Int, state: Int) {
        dataList = data
        this.outsourcing = outsourcing
        this.state = state
        notifyDataSetChanged()
    }

    interface OnOperateButtonClickListener {
        fun onAddMachineBtnClick(position: Int, machineValues: List<MachineItem>?)
    }

    fun setOnOperateClickListener(listener: OnOperateButtonClickListener) {
        this@ProcedureChargePersonAdapter.listener = listener
    }
}

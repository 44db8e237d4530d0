package com.jaltero.modules.order.views

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow

/**
 * The order-state filter under the order list's title: a popup of the states to tick; OK hands
 * the ticked codes and their labels (in the order shown) to the listener.
 */
class OrderStateFilterView(val context: Context) {
    private val states = listOf(0 to "待订单审核", 1 to "待我核", 2 to "已审核未发货", 3 to "发货中",
            10 to "待完成", 4 to "待确认收货", 5 to "已完成", 6 to "已废弃")
    private var listener: ((List<Int>, List<String>) -> Unit)? = null
    private val boxes = states.map { CheckBox(context).apply { text = it.second } }
    private val popup: PopupWindow

    init {
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        boxes.forEach { content.addView(it) }
        val ok = Button(context)
        ok.text = "确定"
        content.addView(ok)
        popup = PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        ok.setOnClickListener {
            val picked = states.filterIndexed { i, _ -> boxes[i].isChecked }
            listener?.invoke(picked.map { it.first }, picked.map { it.second })
            popup.dismiss()
        }
    }

    fun setOnStateSelectListener(listener: (List<Int>, List<String>) -> Unit) {
        this.listener = listener
    }

    fun show(anchor: View) = popup.showAsDropDown(anchor)
}

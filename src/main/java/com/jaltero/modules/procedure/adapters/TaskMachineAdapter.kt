/*
 * Shows a list of machines in a RecyclerView, where each row shows the machine's run state, its
 * usage status, an elapsed-time clock and up to five operation log rows. setData replaces the
 * backing list and redraws it, and each bind calls the holder's update, which resets and rebuilds
 * every widget from that item because holders are reused across positions. Button clicks in a row
 * do not change the data themselves; they pass the machine id and a target status code to the
 * external listener. A Handler loop, started with startTimer and ended with stopTimer, recomputes
 * every item's elapsed seconds once a minute and redraws the list.
 */
package com.jaltero.modules.procedure.adapters

import android.content.Context
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jaltero.bean.ProcedureMachineItem
import com.jaltero.bean.ProcedureMachineLogItem
import com.jaltero.procedure.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The context inflates rows and resolves colours; the adapter keeps its own list, so the caller's
 * list is never read after setData.
 */
class TaskMachineAdapter(val context: Context): RecyclerView.Adapter<TaskMachineAdapter.ProcedureMachineViewHolder>() {

    /**
     * Only setData changes which items are held; the timer only rewrites continueTime on the items
     * already in it.
     */
    private var listData = ArrayList<ProcedureMachineItem>()

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the timer
     * runnable runs on that thread (normally the main thread, where notifyDataSetChanged is
     * allowed).
     */
    private val handler = Handler()
    /**
     * When the list is empty, the runnable neither redraws nor reschedules itself, so the loop
     * ends until startTimer is called again.
     */
    private val timerRunnable = Runnable {
        if (listData.isNotEmpty()) {
            listData.forEach {
                // startDate is taken as epoch milliseconds, and integer division truncates: a
                // start 90500 ms ago gives continueTime 90, shown as 00:01:30.
                it.continueTime = ((System.currentTimeMillis() - it.startDate!!)) / 1000
            }
            notifyDataSetChanged()
            // The runnable reschedules itself, so ticks repeat every 60 s until stopTimer removes
            // it or the list becomes empty.
            startTimer()
        }
    }

    /**
     * Every row's click handler reads this field at click time, so setting it after rows are bound
     * still takes effect, and a null listener makes clicks do nothing.
     */
    var listener: OnAdapterItemActionListener? = null

    /**
     * A null argument just empties the list. The elements are added by reference, so later timer
     * ticks write continueTime into the caller's item objects.
     */
    fun setData(data: List<ProcedureMachineItem>?) {
        listData.clear()
        data?.let {
            listData.addAll(it)
        }
        notifyDataSetChanged()
    }

    /**
     * Removes every pending run of timerRunnable, however many startTimer has queued.
     */
    fun stopTimer() {
        handler.removeCallbacks(timerRunnable)
    }

    /**
     * Each call queues one more run after 60000 ms, so calling it twice without stopTimer gives
     * two ticks per minute.
     */
    fun startTimer() {
        handler.postDelayed(timerRunnable, 60000)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskMachineAdapter.ProcedureMachineViewHolder {
        return ProcedureMachineViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: TaskMachineAdapter.ProcedureMachineViewHolder, position: Int) {
        holder.update(position)
    }

    /**
     * Views are looked up with findViewById on each use rather than cached. Click subscriptions
     * are made once per holder and read itemValue, so they always act on the item most recently
     * bound to this holder.
     */
    inner class ProcedureMachineViewHolder(parent: ViewGroup): RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_procedure_device, parent, false)) {

        /**
         * Null only before the first bind; click handlers skip their action while it is null.
         */
        private var itemValue: ProcedureMachineItem? = null

        init {
            // Toggles the log panel open or closed and keeps the header's selected state in step
            // with it; update disables this header when there are no logs, so no clicks reach it
            // then.
            RxView.clicks(itemView.findViewById<RelativeLayout>(R.id.item_record)).subscribe {
                if (itemView.findViewById<LinearLayout>(R.id.record_view).visibility == View.VISIBLE) {
                    itemView.findViewById<LinearLayout>(R.id.record_view).visibility = View.GONE
                    itemView.findViewById<RelativeLayout>(R.id.item_record).isSelected = false
                } else {
                    itemView.findViewById<LinearLayout>(R.id.record_view).visibility = View.VISIBLE
                    itemView.findViewById<RelativeLayout>(R.id.item_record).isSelected = true
                }
            }

            // throttleFirst passes the first click and drops further clicks within one second,
            // which limits duplicate listener calls from rapid taps; the same throttle applies to
            // the other buttons below.
            RxView.clicks(itemView.findViewById<Button>(R.id.debug_btn)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                itemValue?.let { machine ->
                    listener?.onMachineActionClick(machine.machineId!!, 1)
                }
            }

            // The status sent to the listener is decided at click time from the bound item:
            // machineStatus 2 sends 3, and any other value sends 2.
            RxView.clicks(itemView.findViewById<Button>(R.id.production_btn)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                itemValue?.let { machine ->
                    // 生产中时按钮为暂停
                    val status = if (machine.machineStatus == 2) 3 else 2

                    listener?.onMachineActionClick(machine.machineId!!, status)
                }
            }

            // Sends status 0, the same code update treats as its first machineStatus case.
            RxView.clicks(itemView.findViewById<Button>(R.id.end_btn)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                itemValue?.let { machine ->
                    listener?.onMachineActionClick(machine.machineId!!, 0)
                }
            }

            // Sends status 4, the code that update and setRecordViewLog handle separately with the
            // red icon and red text.
            RxView.clicks(itemView.findViewById<Button>(R.id.exception_btn)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                itemValue?.let { machine ->
                    listener?.onMachineActionClick(machine.machineId!!, 4)
                }
            }

            // Only visible when logSize is above 5, so this asks the listener to show the full log
            // for the machine.
            RxView.clicks(itemView.findViewById<RelativeLayout>(R.id.more_record)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                itemValue?.let { machine ->
                    listener?.onMoreRecordClick(machine.machineId!!)
                }
            }

            // Passes procedureTaskId, productionOrderId and itemId in that order; this button is
            // only made visible for status 2 items with couldJump 1.
            RxView.clicks(itemView.findViewById<View>(R.id.another_task_btn)).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                itemValue?.let { machine ->
                    listener?.gotoProcedureTask(machine.procedureTaskId!!, machine.productionOrderId!!, machine.itemId!!)
                }
            }
        }

        /**
         * Each block first sets every widget it controls to a default and then applies the item's
         * state, so nothing from a previously bound item stays in a recycled row.
         */
        fun update(position: Int) {
            itemValue = listData[position]

            // 设置名称，启用按钮
            itemView.findViewById<TextView>(R.id.name_text).text = itemValue!!.machineName
            // All four buttons are re-enabled here because the status 2 branch further down
            // disables them, and a recycled row would otherwise keep them disabled.
            itemView.findViewById<Button>(R.id.debug_btn).isEnabled = true
            itemView.findViewById<Button>(R.id.production_btn).isEnabled = true
            itemView.findViewById<Button>(R.id.end_btn).isEnabled = true
            itemView.findViewById<Button>(R.id.exception_btn).isEnabled = true
            // Sets the state label, which buttons are shown, and the production button's label for
            // machineStatus 0 to 4; any other value leaves visibility and labels as the previous
            // bind left them.
            when (itemValue!!.machineStatus) {
                0 -> {
                    itemView.findViewById<TextView>(R.id.time_status_text).text = "停机中"
                    itemView.findViewById<Button>(R.id.debug_btn).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.production_btn).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.production_btn).text = "生产"
                    itemView.findViewById<Button>(R.id.end_btn).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.exception_btn).visibility = View.GONE
                }
                1 -> {
                    itemView.findViewById<TextView>(R.id.time_status_text).text = "调试中"
                    itemView.findViewById<Button>(R.id.debug_btn).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.production_btn).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.production_btn).text = "生产"
                    itemView.findViewById<Button>(R.id.end_btn).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.exception_btn).visibility = View.VISIBLE
                }
                2 -> {
                    itemView.findViewById<TextView>(R.id.time_status_text).text = "生产中"
                    itemView.findViewById<Button>(R.id.debug_btn).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.production_btn).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.production_btn).text = "暂停"
                    itemView.findViewById<Button>(R.id.end_btn).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.exception_btn).visibility = View.VISIBLE
                }
                3 -> {
                    itemView.findViewById<TextView>(R.id.time_status_text).text = "暂停中"
                    itemView.findViewById<Button>(R.id.debug_btn).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.production_btn).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.production_btn).text = "生产"
                    itemView.findViewById<Button>(R.id.end_btn).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.exception_btn).visibility = View.VISIBLE
                }
                4 -> {
                    itemView.findViewById<TextView>(R.id.time_status_text).text = "故障中"
                    itemView.findViewById<Button>(R.id.debug_btn).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.production_btn).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.production_btn).text = "生产"
                    itemView.findViewById<Button>(R.id.end_btn).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.exception_btn).visibility = View.GONE
                }
            }

            // Status values other than 0, 1 and 2 leave the previous text in place.
            when (itemValue!!.status) {
                0 -> itemView.findViewById<TextView>(R.id.status_text).text = "空闲"
                1 -> itemView.findViewById<TextView>(R.id.status_text).text = "正在使用"
                2 -> itemView.findViewById<TextView>(R.id.status_text).text = "已被占用"
            }

            // Resets the icon, text colour and jump button so that the branch below only has to
            // apply differences.
            itemView.findViewById<ImageView>(R.id.status_image).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.status_text).setTextColor(ContextCompat.getColor(context, com.jaltero.newcorepro.R.color.primary_text1))
            itemView.findViewById<View>(R.id.another_task_btn).visibility = View.GONE
            // Status 2 takes priority over machineStatus: the row gets the jump button or no icon,
            // and all action buttons are disabled. Otherwise a machineStatus of 4 shows the red
            // icon, and only then does status 1 or 0 choose green or grey.
            when (itemValue!!.status) {
                2 -> {
                    if (itemValue!!.couldJump == 1) {
                        itemView.findViewById<ImageView>(R.id.status_image).setImageResource(R.mipmap.ic_blue_right)
                        itemView.findViewById<TextView>(R.id.status_text).setTextColor(ContextCompat.getColor(context, R.color.blue_text_color))
                        itemView.findViewById<View>(R.id.another_task_btn).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<ImageView>(R.id.status_image).visibility =  View.GONE
                    }
                    itemView.findViewById<Button>(R.id.debug_btn).isEnabled = false
                    itemView.findViewById<Button>(R.id.production_btn).isEnabled = false
                    itemView.findViewById<Button>(R.id.end_btn).isEnabled = false
                    itemView.findViewById<Button>(R.id.exception_btn).isEnabled = false
                }
                else -> when (itemValue!!.machineStatus) {
                    4 -> itemView.findViewById<ImageView>(R.id.status_image).setImageResource(R.mipmap.ic_status_sign_red)
                    else -> when (itemValue!!.status) {
                        1 -> itemView.findViewById<ImageView>(R.id.status_image).setImageResource(R.mipmap.ic_status_sign_green)
                        0 -> itemView.findViewById<ImageView>(R.id.status_image).setImageResource(R.mipmap.ic_status_sign_grey)
                    }
                }
            }
            // continueTime is read as whole seconds, set by setData's data or by the last timer
            // tick.
            itemView.findViewById<TextView>(R.id.time_text).text = formatTimeDuration(itemValue!!.continueTime!!)

            // At most five log rows exist in the layout, so a logSize above 5 shows the
            // more-records link, e.g. logSize 7 shows the link and logSize 5 hides it.
            if (itemValue!!.logSize!! > 5) {
                itemView.findViewById<RelativeLayout>(R.id.more_record).visibility = View.VISIBLE
            } else {
                itemView.findViewById<RelativeLayout>(R.id.more_record).visibility = View.GONE
            }

            // A null log list disables the header and hides the arrow, the five rows and the
            // panel.
            if (itemValue!!.operateLogs == null) {
                itemView.findViewById<View>(R.id.record1).visibility = View.GONE
                itemView.findViewById<View>(R.id.record2).visibility = View.GONE
                itemView.findViewById<View>(R.id.record3).visibility = View.GONE
                itemView.findViewById<View>(R.id.record4).visibility = View.GONE
                itemView.findViewById<View>(R.id.record5).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.none_record).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.item_record).isEnabled = false
                itemView.findViewById<ImageView>(R.id.record_right).visibility = View.GONE
                // The toggle is disabled, so a view left expanded by a recycled item is collapsed.
                itemView.findViewById<LinearLayout>(R.id.record_view).visibility = View.GONE
                itemView.findViewById<RelativeLayout>(R.id.item_record).isSelected = false
            } else {
                // All five rows are hidden first, so each branch below only shows as many as there
                // are entries.
                itemView.findViewById<View>(R.id.record1).visibility = View.GONE
                itemView.findViewById<View>(R.id.record2).visibility = View.GONE
                itemView.findViewById<View>(R.id.record3).visibility = View.GONE
                itemView.findViewById<View>(R.id.record4).visibility = View.GONE
                itemView.findViewById<View>(R.id.record5).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.none_record).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.record_right).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.item_record).isEnabled = true
                // Entries are shown in list order, with entry i filling row i+1; an empty list is
                // treated like a null one, with the panel collapsed and the header disabled.
                when (itemValue!!.operateLogs!!.size) {
                    0 -> {
                        itemView.findViewById<TextView>(R.id.none_record).visibility = View.VISIBLE
                        itemView.findViewById<RelativeLayout>(R.id.item_record).isEnabled = false
                        itemView.findViewById<ImageView>(R.id.record_right).visibility = View.GONE
                        itemView.findViewById<LinearLayout>(R.id.record_view).visibility = View.GONE
                        itemView.findViewById<RelativeLayout>(R.id.item_record).isSelected = false
                    }
                    1 -> {
                        itemView.findViewById<View>(R.id.record1).visibility = View.VISIBLE
                        setRecordViewLog(itemView.findViewById<View>(R.id.record1), itemValue!!.operateLogs!![0])
                    }
                    2 -> {
                        itemView.findViewById<View>(R.id.record1).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.record2).visibility = View.VISIBLE
                        setRecordViewLog(itemView.findViewById<View>(R.id.record1), itemValue!!.operateLogs!![0])
                        setRecordViewLog(itemView.findViewById<View>(R.id.record2), itemValue!!.operateLogs!![1])
                    }
                    3 -> {
                        itemView.findViewById<View>(R.id.record1).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.record2).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.record3).visibility = View.VISIBLE
                        setRecordViewLog(itemView.findViewById<View>(R.id.record1), itemValue!!.operateLogs!![0])
                        setRecordViewLog(itemView.findViewById<View>(R.id.record2), itemValue!!.operateLogs!![1])
                        setRecordViewLog(itemView.findViewById<View>(R.id.record3), itemValue!!.operateLogs!![2])
                    }
                    4 -> {
                        itemView.findViewById<View>(R.id.record1).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.record2).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.record3).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.record4).visibility = View.VISIBLE
                        setRecordViewLog(itemView.findViewById<View>(R.id.record1), itemValue!!.operateLogs!![0])
                        setRecordViewLog(itemView.findViewById<View>(R.id.record2), itemValue!!.operateLogs!![1])
                        setRecordViewLog(itemView.findViewById<View>(R.id.record3), itemValue!!.operateLogs!![2])
                        setRecordViewLog(itemView.findViewById<View>(R.id.record4), itemValue!!.operateLogs!![3])
                    }
                    5 -> {
                        itemView.findViewById<View>(R.id.record1).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.record2).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.record3).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.record4).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.record5).visibility = View.VISIBLE
                        setRecordViewLog(itemView.findViewById<View>(R.id.record1), itemValue!!.operateLogs!![0])
                        setRecordViewLog(itemView.findViewById<View>(R.id.record2), itemValue!!.operateLogs!![1])
                        setRecordViewLog(itemView.findViewById<View>(R.id.record3), itemValue!!.operateLogs!![2])
                        setRecordViewLog(itemView.findViewById<View>(R.id.record4), itemValue!!.operateLogs!![3])
                        setRecordViewLog(itemView.findViewById<View>(R.id.record5), itemValue!!.operateLogs!![4])
                    }
                }
            }
        }

        /**
         * Splits whole seconds into hours, minutes and seconds, e.g. 3725 gives 1 h, 2 min, 5 s
         * and "01:02:05". Hours are not wrapped at 24, so 360000 s gives "100:00:00".
         */
        private fun formatTimeDuration(duration: Long): String {
            val second = duration % 60
            val min = (duration / 60) % 60
            val hour = duration / 3600

            // Each part under 10 gets a leading zero so that the fields stay two digits wide.
            return (if (hour < 10) "0$hour" else hour.toString()) +
                    ":" +
                    (if (min < 10) "0$min" else min.toString()) +
                    ":" +
                    (if (second < 10) "0$second" else second.toString())
        }

        /**
         * Fills one log row with the status label, time, operator and an optional comment; the
         * status colour is set in both branches, so a recycled row never keeps red text.
         */
        private fun setRecordViewLog(recordView: View, log: ProcedureMachineLogItem) {
            recordView.findViewById<TextView>(R.id.record_status_text).text = logStatusText(log.machineStatus!!)
            // Only machineStatus 4 is shown in red, matching the red icon that update uses for the
            // same code.
            if (log.machineStatus == 4) {
                recordView.findViewById<TextView>(R.id.record_status_text).setTextColor(ContextCompat.getColor(context, com.jaltero.inventory.R.color.text_red))
            } else {
                recordView.findViewById<TextView>(R.id.record_status_text).setTextColor(ContextCompat.getColor(context, com.jaltero.newcorepro.R.color.primary_text1))
            }
            // operateDate is read as epoch milliseconds and formatted in the device's default time
            // zone to minute precision.
            recordView.findViewById<TextView>(R.id.record_time_text).text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(log.operateDate!!))
            recordView.findViewById<TextView>(R.id.record_operator_text).text = log.staffName
            // Null, empty and whitespace-only comments all hide the info line, and the visibility
            // is set in both branches for recycled rows.
            if (log.comment.isNullOrBlank()) {
                recordView.findViewById<TextView>(R.id.record_info_text).visibility = View.GONE
            } else {
                recordView.findViewById<TextView>(R.id.record_info_text).visibility = View.VISIBLE
                recordView.findViewById<TextView>(R.id.record_info_text).text = log.comment
            }
        }

        /**
         * Maps the same 0 to 4 codes that update uses for machineStatus to short labels; any other
         * code gives an empty string, so the row shows no status text.
         */
        private fun logStatusText(status: Int): String {
            return when (status) {
                0 -> "停机"
                1 -> "调机"
                2 -> "生产"
                3 -> "暂停"
                4 -> "故障"
                else -> ""
            }
        }
    }

    /**
     * Implemented by the screen hosting the list; the adapter only reports clicks and leaves all
     * data changes to it.
     */
    interface OnAdapterItemActionListener {
        /**
         * status is the target code chosen by the clicked button: 1, 2 or 3, 0, or 4.
         */
        fun onMachineActionClick(machineId: Long, status: Int)
        fun onMoreRecordClick(machineId: Long)
        /**
         * Receives the item's procedureTaskId as its first argument.
         */
        fun gotoProcedureTask(procedurePSectionId: Long, productionOrderId: Long, itemId: String)
    }
}

/*
 * Callback for a machine lookup that only toggles the row's machine status text. The text is shown
 * when the returned list is null or empty and hidden otherwise; the success flag and error message
 * are not used.
 */
package com.jaltero.modules.productiontask.adapter

import android.view.View
import android.widget.TextView
import com.jaltero.bean.MachineItem
import com.jaltero.newcorepro.R

internal class MachineStatusCallback(val holder: ProcedureAdapter.ProcedureHolder) : Function3<Boolean, String, List<MachineItem>?, Unit> {


    override fun invoke(success: Boolean, errMsg: String, result: List<MachineItem>?) {
        if (result == null || result.isEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.tvSelectMachineStatus).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvSelectMachineStatus).visibility = View.GONE
        }
    }

}

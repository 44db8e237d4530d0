/*
 * Reuses MaterialPrepareOutFragment for work-in-progress tasks, with task type "1", a WIP-flagged
 * adapter, list loading through getWipTaskList and a hidden bottom bar.
 */
package com.jaltero.modules.inventory

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.jaltero.newcorepro.R

class WipOutFragment : MaterialPrepareOutFragment() {
    override fun setTaskType() {
        // super runs first so that this value overrides whatever the parent sets.
        super.setTaskType()
        taskType = "1"
    }

    override fun setWipType() {
        normalAdapter.wipType = true
    }

    override fun loadInfoList() {
        worker.getWipTaskList(0, itemCode, "", billNumber, procedureIds, taskType)
    }

    override fun showButton() {
        // view!! requires the fragment's view to exist when this is called.
        view!!.findViewById<RelativeLayout>(R.id.rl_bottom_bar).visibility = View.GONE
    }

    override fun isWip(): Boolean {
        return true
    }

    companion object {
        fun newInstance(): WipOutFragment {
            return WipOutFragment().apply {
                arguments = Bundle()
            }
        }
    }

}
